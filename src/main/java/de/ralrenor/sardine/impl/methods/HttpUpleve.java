/*
 * Defines a bodiless request with the custom verb UPLEVELSTAT. Both constructors only set the URI,
 * the String form after URI.create parsing.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class
HttpUpleve extends HttpRequestBase
{
    public final static String METHOD_NAME = "UPLEVELSTAT";

    public HttpUpleve(final URI uri)
    {
        setURI(uri);
    }
    public HttpUpleve(final String uri)
    {
        this(URI.create(uri));
    }
    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

/*
 * Defines a bodiless request with the custom verb RMTFUNCGET and no extra headers. The String
 * constructor delegates after URI.create, which throws IllegalArgumentException on bad syntax.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpGetRemote extends HttpRequestBase
{
    public final static String METHOD_NAME = "RMTFUNCGET";

    public HttpGetRemote(final URI uri)
    {
        setURI(uri);
    }
    public HttpGetRemote(final String uri)
    {
        this(URI.create(uri));
    }
    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

/*
 * Defines a bodiless request with the custom verb DEVINFOGET and no headers. Both constructors end
 * in setURI, the String form after URI.create parsing.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpDevInfo extends HttpRequestBase
{
    public final static String METHOD_NAME = "DEVINFOGET";

    public HttpDevInfo(final URI uri)
    {
        setURI(uri);
    }
    public HttpDevInfo(final String uri)
    {
        this(URI.create(uri));
    }
    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

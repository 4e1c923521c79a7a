/*
 * Defines a bodiless request with the custom verb SSIDSCAN and no extra headers. HttpClient sends
 * it to whatever URI the constructor was given.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class
HttpSsidScan extends HttpRequestBase
{
    public final static String METHOD_NAME = "SSIDSCAN";

    public HttpSsidScan(final URI uri)
    {
        setURI(uri);
    }

    public HttpSsidScan(final String uri)
    {
        this(URI.create(uri));
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

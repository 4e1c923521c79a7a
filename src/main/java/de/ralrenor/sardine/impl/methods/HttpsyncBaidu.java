/*
 * Defines a bodiless request with the custom verb NETDKRESTORE, sent to the given URI. getMethod
 * implements the abstract HttpRequestBase method to name the verb.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpsyncBaidu extends HttpRequestBase
{
    public final static String METHOD_NAME = "NETDKRESTORE";

    public HttpsyncBaidu(final URI uri)
    {
        setURI(uri);
    }

    public HttpsyncBaidu(final String uri)
    {
        this(URI.create(uri));
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

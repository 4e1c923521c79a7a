/*
 * Defines a bodiless request with the custom verb PCSINFOINQ, aimed at the given URI. HttpClient
 * executes it like any request, taking the verb from getMethod.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpGetBaiduCloudMsg extends HttpRequestBase {
    public final static String METHOD_NAME = "PCSINFOINQ";

    public HttpGetBaiduCloudMsg(final URI uri)
    {
        setURI(uri);
    }

    public HttpGetBaiduCloudMsg(final String uri)
    {
        this(URI.create(uri));
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

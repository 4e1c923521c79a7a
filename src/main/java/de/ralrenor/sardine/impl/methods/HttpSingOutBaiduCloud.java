/*
 * Defines a bodiless request with the custom verb PCSLOG_OUT and no headers of its own. The String
 * constructor converts the URI via URI.create before delegating.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpSingOutBaiduCloud extends HttpRequestBase {
    public final static String METHOD_NAME = "PCSLOG_OUT";

    public HttpSingOutBaiduCloud(final URI uri)
    {
        setURI(uri);
    }

    public HttpSingOutBaiduCloud(final String uri)
    {
        this(URI.create(uri));
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

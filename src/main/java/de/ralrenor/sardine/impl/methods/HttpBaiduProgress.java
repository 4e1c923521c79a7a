/*
 * Defines a bodiless request with the custom verb NETDKSYNCINQ. HttpClient sends whatever
 * getMethod returns as the method, so only the verb and URI are set.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpBaiduProgress  extends HttpRequestBase {
    public final static String METHOD_NAME = "NETDKSYNCINQ";

    public HttpBaiduProgress(final URI uri)
    {
        setURI(uri);
    }
    public HttpBaiduProgress(final String uri)
    {
        this(URI.create(uri));
    }
    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

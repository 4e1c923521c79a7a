/*
 * Builds a bodiless HttpClient request with the custom verb AUTHREQ. The given password travels in
 * the PassWD header. The String constructor parses the URI with URI.create first.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpAutheq extends HttpRequestBase
{
    public final static String METHOD_NAME = "AUTHREQ";

    public HttpAutheq(final URI uri, final String passwd) {
        setHeader("PassWD", passwd);
        setURI(uri);
    }

    public HttpAutheq(final String uri, final String passwd) {
        this(URI.create(uri), passwd);
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

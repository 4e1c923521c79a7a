/*
 * Defines a bodiless request with the verb RMTFUNCSET. The verb is held in a constant named after
 * its own value rather than METHOD_NAME. The switchStatus argument is sent in the Switch header.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpSetRemoto extends HttpRequestBase
{
    public final static String RMTFUNCSET = "RMTFUNCSET";

    public HttpSetRemoto(final URI uri, final String switchStatus) {
        setHeader("Switch", switchStatus);
        setURI(uri);
    }

    public HttpSetRemoto(final String uri, final String switchStatus) {
        this(URI.create(uri), switchStatus);
    }

    @Override
    public String getMethod()
    {
        return RMTFUNCSET;
    }
}

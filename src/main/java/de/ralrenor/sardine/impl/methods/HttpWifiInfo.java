/*
 * Defines a bodiless request with the custom verb WIFIINFOGET and no headers of its own. The
 * String constructor parses the URI through URI.create, which throws on malformed input.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpWifiInfo extends HttpRequestBase
{
    public final static String METHOD_NAME = "WIFIINFOGET";

    public HttpWifiInfo(final URI uri)
    {
        setURI(uri);
    }
    public HttpWifiInfo(final String uri)
    {
        this(URI.create(uri));
    }
    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

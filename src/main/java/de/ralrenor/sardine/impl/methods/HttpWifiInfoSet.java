/*
 * Defines a bodiless WIFIINFOSET request whose single argument travels in the SSID header.
 * setHeader replaces any header of the same name, so the constructor leaves exactly one SSID
 * header.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpWifiInfoSet extends HttpRequestBase
{
    public final static String METHOD_NAME = "WIFIINFOSET";

    public HttpWifiInfoSet(final URI uri, final String SSID) {
        setHeader("SSID", SSID);
        setURI(uri);
    }
    public HttpWifiInfoSet(final String uri, final String SSID) {
        this(URI.create(uri), SSID);
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

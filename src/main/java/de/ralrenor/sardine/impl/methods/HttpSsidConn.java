/*
 * Defines a bodiless SSIDCONN request that carries a network name in the SSID-Conn header and a
 * password in the PassWD header. The String constructor parses the URI, then delegates to set
 * both.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpSsidConn extends HttpRequestBase
{
    public final static String METHOD_NAME = "SSIDCONN";

    public HttpSsidConn(final URI uri, final String ssid,final String passwd) {
        setHeader("SSID-Conn", ssid);
        setHeader("PassWD", passwd);
        setURI(uri);
    }

    public HttpSsidConn(final String uri, final String ssid, String passwd) {
        this(URI.create(uri), ssid,passwd);
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

/*
 * Defines a bodiless WANIPSET request that sends an address, a subnet mask and a default gateway
 * in three headers named after its parameters. The values are plain strings, and nothing here
 * checks their format before sending.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpWanIpSet extends HttpRequestBase
{
    public final static String METHOD_NAME = "WANIPSET";

    public HttpWanIpSet(final URI uri,final  String WANIP,final String SubnetMask,final String DefaultGW) {
        setHeader("WANIP", WANIP);
        setHeader("SubnetMask", SubnetMask);
        setHeader("DefaultGW", DefaultGW);
        setURI(uri);
    }

    public HttpWanIpSet(final String uri, final String WANIP, final String SubnetMask, final String DefaultGW) {
        this(URI.create(uri), WANIP, SubnetMask, DefaultGW);
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

/*
 * Defines a bodiless request with the custom verb NETDKSYNCSTOP, sent to the given URI with no
 * extra headers. getMethod supplies the verb that HttpClient writes.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpSingoutSyncBackup extends HttpRequestBase {
    public final static String METHOD_NAME = "NETDKSYNCSTOP";

    public HttpSingoutSyncBackup(final URI uri)
    {
        setURI(uri);
    }
    public HttpSingoutSyncBackup(final String uri)
    {
        this(URI.create(uri));
    }
    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

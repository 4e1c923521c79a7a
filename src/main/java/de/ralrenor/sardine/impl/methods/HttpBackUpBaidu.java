/*
 * Defines a bodiless request sent with the custom verb NETDKBACKUP to the given URI. The String
 * constructor parses through URI.create, which throws on malformed syntax.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpBackUpBaidu  extends HttpRequestBase {
    public final static String METHOD_NAME = "NETDKBACKUP";

    public HttpBackUpBaidu(final URI uri)
    {
        setURI(uri);
    }
    public HttpBackUpBaidu(final String uri)
    {
        this(URI.create(uri));
    }
    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }


}

/*
 * Defines a bodiless REBOOTREQ request. Both constructors pass through the URI form, which sets a
 * fixed Delay-Time header of 20, so callers cannot choose another value here.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpRebootreq extends HttpRequestBase {
    public final static String METHOD_NAME = "REBOOTREQ";

    public HttpRebootreq(final URI uri){
        setHeader("Delay-Time", "20");
        setURI(uri);
    }

    public HttpRebootreq(final  String uri){
        this(URI.create(uri));
    }
    @Override
    public String getMethod() {
        return METHOD_NAME;
    }


}

/*
 * Defines a bodiless PASSWDREQ request whose only argument travels in the PassWDType header.
 * setHeader replaces any earlier header of that name, so the constructor leaves one value.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpPasswdGet extends HttpRequestBase
{
    public final static String METHOD_NAME = "PASSWDREQ";

    public HttpPasswdGet(final URI uri, final String passwdType) {
        setHeader("PassWDType", passwdType);
        setURI(uri);
    }

    public HttpPasswdGet(final String uri, final String passwdType) {
        this(URI.create(uri), passwdType);
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

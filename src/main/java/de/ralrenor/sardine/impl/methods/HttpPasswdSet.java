/*
 * Defines a bodiless PASSWDSET request that carries its two arguments as PassWDType and PassWD
 * headers rather than in a body. The String constructor parses the URI first, then delegates.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public
class HttpPasswdSet extends HttpRequestBase
{
    public final static String METHOD_NAME = "PASSWDSET";

    public HttpPasswdSet(final URI uri, final String passwdType, final String passwd) {

        setHeader("PassWDType", passwdType);
        setHeader("PassWD", passwd);
        setURI(uri);
    }

    public HttpPasswdSet(final String uri, final String passwdType, final String passwd) {
        this(URI.create(uri), passwdType, passwd);
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

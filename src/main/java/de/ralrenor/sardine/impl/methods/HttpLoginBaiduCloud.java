package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Body-less request sent with the verb PCSLOG_IN: the box logs in to the cloud account named by the
 * UserName and PassWD headers (the counterpart of PCSLOG_OUT).
 */
public class HttpLoginBaiduCloud extends HttpRequestBase {
    public final static String METHOD_NAME = "PCSLOG_IN";

    public HttpLoginBaiduCloud(final URI uri, final String userName, final String passwd)
    {
        setHeader("UserName", userName);
        setHeader("PassWD", passwd);
        setURI(uri);
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

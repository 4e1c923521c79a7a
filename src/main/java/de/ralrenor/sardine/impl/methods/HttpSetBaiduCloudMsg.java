/*
 * Defines a bodiless NETDISKINFOSET request that passes a local directory and a remote directory
 * in the LocalDir and NetDiskDir headers. This class sets both strings as header values unchanged,
 * and it sends no body.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpSetBaiduCloudMsg extends HttpRequestBase {
    public final static String METHOD_NAME = "NETDISKINFOSET";

    public HttpSetBaiduCloudMsg(final URI uri, final String localDir, final String netDiskDir)
    {
        setHeader("LocalDir", localDir);
        setHeader("NetDiskDir", netDiskDir);
        setURI(uri);
    }

    public HttpSetBaiduCloudMsg(final String uri, final String localDir, final String netDiskDir)
    {
        this(URI.create(uri), localDir, netDiskDir);
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}

/*
 * Implements the WebDAV client and the box's verbs on one pooled DefaultHttpClient. Every call
 * first turns its URL string into a URI with uri(). File operations go through execute or run,
 * which reject statuses outside 2xx. Box verbs go through headers, which accepts any status and
 * returns the response headers. list sends a PROPFIND, reports the status line, and parse turns
 * the multistatus XML into DavResource entries without the folder's own entry. Each path releases
 * the response body so the pooled connection can be reused.
 */
package de.ralrenor.sardine.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.GetResourceListen;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.UploadProgress;
import de.ralrenor.sardine.impl.methods.*;

/** Sardine on Apache HttpClient's DefaultHttpClient (the client era that runs on Android). */
public class SardineImpl implements Sardine {
	private static final String DAV = "DAV:";
	/**
	 * allprop asks for every property, including the href, collection marker, content length and
	 * creation date that parse reads.
	 */
	private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";
	private final DefaultHttpClient client;

	public SardineImpl() {
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
		// Allows up to 8 parallel connections to one host. A response whose body is never consumed
		// keeps its connection out of the pool.
		cm.setDefaultMaxPerRoute(8);
		client = new DefaultHttpClient(cm);
	}

	/** A request with any verb, for the WebDAV verbs HttpClient has no class for. */
	static class DavRequest extends HttpEntityEnclosingRequestBase {
		/**
		 * Returned by getMethod, so HttpClient writes this verb (PROPFIND, MOVE, MKCOL) on the
		 * request line.
		 */
		private final String method;

		DavRequest(String method, URI uri) {
			this.method = method;
			setURI(uri);
		}

		@Override
		public String getMethod() {
			return method;
		}
	}

	/** The URL as a URI; callers mix encoded and plain names, so spaces and non-ASCII are encoded here and %XX kept. */
	static URI uri(String url) throws IOException {
		StringBuilder b = new StringBuilder();
		// Works on UTF-8 bytes, so a non-ASCII character becomes one escape per byte. A space
		// becomes %20 and "|" becomes %7C, while "%" itself is kept, so already encoded names stay
		// as they are.
		for (byte x : url.getBytes("UTF-8")) {
			// Masks the sign so bytes above 0x7F compare as 128..255 instead of negative values.
			int c = x & 0xff;
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
				b.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			else
				b.append((char) c);
		}
		try {
			// URI.create rejects text such as a "%" not followed by two hex digits, and that is
			// rethrown as an IOException.
			return URI.create(b.toString());
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad URL " + url, e);
		}
	}

	/** Executes r and throws on a status outside 2xx (consuming the body). */
	private HttpResponse execute(HttpRequestBase r) throws IOException {
		HttpResponse resp = client.execute(r);
		int code = resp.getStatusLine().getStatusCode();
		if (code < 200 || code > 299) {
			// Consumes the body before throwing so the connection goes back to the pool.
			EntityUtils.consume(resp.getEntity());
			throw new HttpResponseException(code, "Unexpected response (" + code + " " + resp.getStatusLine().getReasonPhrase() + ")");
		}
		return resp;
	}

	private void run(HttpRequestBase r) throws IOException {
		// Discards the body of a successful response for the same reason.
		EntityUtils.consume(execute(r).getEntity());
	}

	/** Sends a box verb and returns the response headers whatever the status. */
	private Header[] headers(HttpRequestBase r) throws IOException {
		// No status check here: a 4xx or 5xx from the box still returns its headers, and only an
		// I/O failure throws.
		HttpResponse resp = client.execute(r);
		EntityUtils.consume(resp.getEntity());
		return resp.getAllHeaders();
	}

	public List<DavResource> list(GetResourceListen listener, String url) throws IOException {
		URI base = uri(url);
		DavRequest r = new DavRequest("PROPFIND", base);
		// Depth 1 returns the folder plus its direct children; parse then drops the folder's own
		// entry.
		r.setHeader("Depth", "1");
		StringEntity body = new StringEntity(PROPFIND_BODY, "UTF-8");
		body.setContentType("text/xml; charset=utf-8");
		r.setEntity(body);
		HttpResponse resp = client.execute(r);
		try {
			if (listener != null)
				listener.getResponse(resp.getStatusLine());
			int code = resp.getStatusLine().getStatusCode();
			// A listing must answer 207 Multi-Status, so even 200 is treated as an error, but only
			// after the listener has seen the status line.
			if (code != 207)
				throw new HttpResponseException(code, "Unexpected response (" + code + " " + resp.getStatusLine().getReasonPhrase() + ")");
			byte[] xml = EntityUtils.toByteArray(resp.getEntity());
			return parse(base, xml);
		} finally {
			// Runs on every path, including the throw above, so the connection is always released.
			EntityUtils.consume(resp.getEntity());
		}
	}

	private static List<DavResource> parse(URI base, byte[] xml) throws IOException {
		List<DavResource> list = new ArrayList<DavResource>();
		NodeList responses;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Needed so getElementsByTagNameNS matches the DAV: namespace whatever prefix the
			// server uses.
			f.setNamespaceAware(true);
			responses = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagNameNS(DAV, "response");
		} catch (Exception e) {
			throw new IOException("Bad multistatus", e);
		}
		// Paths are compared with repeated slashes collapsed and any trailing slash removed, so
		// /a/b/ and /a//b both match the folder /a/b.
		String self = trim(base.getPath());
		for (int i = 0; i < responses.getLength(); i++) {
			Element e = (Element) responses.item(i);
			String href = text(e, "href");
			if (href == null)
				continue;
			boolean dir = e.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
			// A folder's href gets a trailing slash, matching the DavResource convention that
			// folder hrefs end with "/".
			if (dir && !href.endsWith("/"))
				href += "/";
			// A relative href such as /dav/x.txt is resolved against the request URL. It is passed
			// through uri() first so raw spaces from the server are encoded.
			URI u = base.resolve(uri(href));
			if (trim(u.getPath()).equals(self))
				continue;
			String len = text(e, "getcontentlength");
			// A missing or empty getcontentlength becomes 0, as it usually is for folders.
			// Surrounding whitespace is trimmed before parsing.
			list.add(new DavResource(u, dir, len == null || len.isEmpty() ? Long.valueOf(0) : Long.valueOf(len.trim()), date(text(e, "creationdate"))));
		}
		return list;
	}

	private static String trim(String path) {
		// A null path counts as empty, and runs of slashes collapse to one.
		path = path == null ? "" : path.replaceAll("/+", "/");
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	private static String text(Element e, String name) {
		NodeList l = e.getElementsByTagNameNS(DAV, name);
		// Reads the text of the first matching element only, or null when there is none.
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	private static Date date(String s) {
		if (s == null)
			return null;
		// Patterns are tried in order: ISO form without milliseconds, with milliseconds, then the
		// HTTP date form with weekday and zone. The first that parses wins, and if none does the
		// result is null.
		for (String p : new String[] { "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEE, dd MMM yyyy HH:mm:ss zzz" }) {
			// A new formatter is made per attempt because SimpleDateFormat keeps state. Locale.US
			// keeps day and month names in English.
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			// The quoted 'Z' is a literal, so the zone must be set to GMT for the time to be read
			// as UTC.
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return f.parse(s.trim());
			} catch (Exception e) {
			}
		}
		return null;
	}

	public InputStream get(String url) throws IOException {
		HttpEntity e = execute(new HttpGet(uri(url))).getEntity();
		// A response with no entity gives an empty stream instead of null.
		return e == null ? new ByteArrayInputStream(new byte[0]) : e.getContent();
	}

	public void put(String url, final InputStream in, String contentType, boolean expectContinue, final long contentLength,
			final UploadProgress progress) throws IOException {
		HttpPut put = new HttpPut(uri(url));
		// Streams straight from in without buffering the file. Because it is not repeatable,
		// HttpClient can't resend it after a failed attempt or a challenge.
		AbstractHttpEntity entity = new AbstractHttpEntity() {
			public boolean isRepeatable() {
				return false;
			}

			public long getContentLength() {
				return contentLength;
			}

			public InputStream getContent() {
				return in;
			}

			public boolean isStreaming() {
				return true;
			}

			public void writeTo(OutputStream out) throws IOException {
				byte[] buf = new byte[8192];
				long sent = 0;
				int n;
				// With a known length, at most contentLength bytes are read even if in holds more.
				// With contentLength 10000 the reads are 8192 then 1808, then the loop stops. A
				// negative length sends until end of stream.
				while ((contentLength < 0 || sent < contentLength)
						&& (n = in.read(buf, 0, contentLength < 0 ? buf.length : (int) Math.min(buf.length, contentLength - sent))) != -1) {
					out.write(buf, 0, n);
					sent += n;
					if (progress != null)
						progress.getProgress(sent);
				}
				// An empty upload still gets one progress call with 0.
				if (progress != null && contentLength == 0)
					progress.getProgress(0);
				out.flush();
			}
		};
		entity.setContentType(contentType);
		put.setEntity(entity);
		if (expectContinue)
			put.addHeader("Expect", "100-continue");
		run(put);
	}

	public void delete(String url) throws IOException {
		run(new HttpDelete(uri(url)));
	}

	public void move(String sourceUrl, String destinationUrl) throws IOException {
		DavRequest r = new DavRequest("MOVE", uri(sourceUrl));
		// The Destination header carries the encoded absolute target, and Overwrite T replaces a
		// file already there.
		r.setHeader("Destination", uri(destinationUrl).toString());
		r.setHeader("Overwrite", "T");
		run(r);
	}

	public boolean exists(String url) throws IOException {
		HttpResponse resp = client.execute(new HttpHead(uri(url)));
		EntityUtils.consume(resp.getEntity());
		int code = resp.getStatusLine().getStatusCode();
		// 404 means absent and any 2xx means present. Every other status throws.
		if (code == 404)
			return false;
		if (code < 200 || code > 299)
			throw new HttpResponseException(code, "Unexpected response (" + code + " " + resp.getStatusLine().getReasonPhrase() + ")");
		return true;
	}

	public void createDirectory(String url) throws IOException {
		run(new DavRequest("MKCOL", uri(url)));
	}

	public Header[] getAuth(String url, String password) throws IOException {
		return headers(new HttpAutheq(uri(url), password));
	}

	public Header[] getPasswd(String url, String passwdType) throws IOException {
		return headers(new HttpPasswdGet(uri(url), passwdType));
	}

	public Header[] setPasswd(String url, String passwdType, String passwd) throws IOException {
		return headers(new HttpPasswdSet(uri(url), passwdType, passwd));
	}

	public Header[] restart(String url) throws IOException {
		return headers(new HttpRebootreq(uri(url)));
	}

	public Header[] getDevinformation(String url) throws IOException {
		return headers(new HttpDevInfo(uri(url)));
	}

	public Header[] getWifiInformation(String url) throws IOException {
		return headers(new HttpWifiInfo(uri(url)));
	}

	public Header[] setWifiInfo(String url, String ssid) throws IOException {
		return headers(new HttpWifiInfoSet(uri(url), ssid));
	}

	public Header[] getUplevestate(String url) throws IOException {
		return headers(new HttpUpleve(uri(url)));
	}

	public Header[] setWanIp(String url, String wanIp, String subnetMask, String defaultGw) throws IOException {
		return headers(new HttpWanIpSet(uri(url), wanIp, subnetMask, defaultGw));
	}

	public String ssidScan(String url) throws IOException {
		HttpResponse resp = client.execute(new HttpSsidScan(uri(url)));
		// The status is not checked. The whole body is read as UTF-8 text, and no entity gives an
		// empty string.
		return resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), "UTF-8");
	}

	public Header[] ssidConn(String url, String ssid, String passwd) throws IOException {
		return headers(new HttpSsidConn(uri(url), ssid, passwd));
	}

	public Header[] getRemotoSwitch(String url) throws IOException {
		return headers(new HttpGetRemote(uri(url)));
	}

	public Header[] setRemotoSwitch(String url, String switchStatus) throws IOException {
		return headers(new HttpSetRemoto(uri(url), switchStatus));
	}

	public Header[] LoginBaidu(String url, String userName, String password) throws IOException {
		return headers(new HttpLoginBaiduCloud(uri(url), userName, password));
	}

	public Header[] SignOutBaidu(String url) throws IOException {
		return headers(new HttpSingOutBaiduCloud(uri(url)));
	}

	public Header[] getBaiduCloudMsg(String url) throws IOException {
		return headers(new HttpGetBaiduCloudMsg(uri(url)));
	}

	public Header[] setBaiduCloudMsg(String url, String localDir, String netDiskDir) {
		try {
			// Unlike the other verbs, this one catches the IOException, prints it and returns
			// null, so callers must check for null.
			return headers(new HttpSetBaiduCloudMsg(uri(url), localDir, netDiskDir));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Header[] BackupBaidu(String url) throws IOException {
		return headers(new HttpBackUpBaidu(uri(url)));
	}

	public Header[] syncBaidu(String url) throws IOException {
		return headers(new HttpsyncBaidu(uri(url)));
	}

	public Header[] BaiduProgress(String url) throws IOException {
		return headers(new HttpBaiduProgress(uri(url)));
	}

	public Header[] SingoutSyncBackUp(String url) throws IOException {
		return headers(new HttpSingoutSyncBackup(uri(url)));
	}
}

// Stand-in for the Wi-Fi storage box (a device): a small HTTP server on 127.0.0.1 that serves a folder over WebDAV
// at /webdav/ and answers the box's own verbs (DEVINFOGET, PASSWDSET, SSIDSCAN, PCSINFOINQ, ...) from the state
// below, which tests read and set. It writes its responses itself so header names and order stay as sent.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves HTTP on the loopback address at the given port, starting with start() and ending with
 * stop(), which closes the socket and waits for the accepting thread. Each accepted connection
 * gets its own daemon thread, which reads one request, answers it with Connection: close and then
 * closes the socket. PUT bodies go to a temporary file that is moved into place only when the full
 * body arrived. Other requests have their bodies skipped, then go through SSIDSCAN, the
 * synchronized device-verb table working on the public fields, and finally WebDAV under root.
 * Every parsed request is appended to requests.
 */
public class BoxServer {
	public final File root;
	public final int port;
	// Settings
	public volatile String adminPassword = "admin";
	public volatile String wifiPassword = "12345678";
	public volatile String ssid = "StorageBox";
	/** Networks SSIDSCAN reports, name to password (SSIDCONN succeeds with the right password). */
	public final Map<String, String> scanList = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** "Hotspot" (uplink over Wi-Fi to connectedSsid, UPLEVELSTAT gives UP_SSID) or "Cable" (fixed WAN IP, gives WANIP). */
	public volatile String wanMode = "Hotspot";
	public volatile String connectedSsid = "";
	public volatile String wanIp = "", subnetMask = "", defaultGw = "";
	public volatile String remoteSwitch = "OFF";
	public volatile int reboots;
	// Device info (DEVINFOGET answers MAC, FirmwareVer, DiskInfo, UID, DEVIP in this order)
	public volatile String mac = "00:0C:43:28:80:A1";
	public volatile String firmware = "V1.0.3";
	public volatile String diskInfo = "29.8G 12.4G";
	public volatile String uid = "BX7KD2M9PQ4TW8YH3NC1";
	public volatile String devIp = "127.0.0.1";
	// Cloud backup
	/** Accounts the cloud accepts, name to password; empty: any non-empty name and password. */
	public final Map<String, String> cloudAccounts = Collections.synchronizedMap(new HashMap<String, String>());
	public volatile String cloudUser = "";
	/** UNLOG, IDLE, BACKUPING or RESTOREING. */
	public volatile String cloudState = "UNLOG";
	public volatile String localDir = "", netDiskDir = "";
	/** Percent done of the running job; each NETDKSYNCINQ advances it by progressStep, at 100 the job ends (IDLE). */
	public volatile int cloudProgress;
	public volatile int progressStep = 25;
	/** "VERB path" of every request, in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private ServerSocket server;
	private Thread acceptor;

	public BoxServer(File root, int port) {
		this.root = root;
		this.port = port;
		scanList.put("HomeNet", "homepass1");
		scanList.put("Office-5G", "office123");
	}

	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		acceptor = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread c = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "box-conn");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "box-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Closes the port; it is free once the accepting thread has left accept(). */
	public void stop() throws IOException {
		if (server != null)
			server.close();
		try {
			if (acceptor != null)
				acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		String s = b.toString("ISO-8859-1");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String line = readLine(in);
			if (line == null || line.isEmpty())
				return;
			String[] rl = line.split(" ");
			String verb = rl[0], path = rl.length > 1 ? rl[1].split("\\?")[0] : "/";
			Map<String, String> h = new HashMap<String, String>();
			for (String l; (l = readLine(in)) != null && !l.isEmpty();) {
				int c = l.indexOf(':');
				if (c > 0)
					h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
			}
			long len = h.containsKey("content-length") ? Long.parseLong(h.get("content-length")) : 0;
			requests.add(verb + " " + path);
			if ("PUT".equals(verb))
				put(out, path, in, len);
			else {
				for (long left = len; left > 0 && in.read() != -1; left--)
					;
				handle(out, verb, path, h);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Status line, the given header pairs in order, Content-Length (and Content-Type), Connection: close. */
	private static void head(OutputStream out, String status, long length, String type, String... pairs) throws IOException {
		StringBuilder b = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		for (int i = 0; i + 1 < pairs.length; i += 2)
			b.append(pairs[i]).append(": ").append(pairs[i + 1] == null ? "" : pairs[i + 1]).append("\r\n");
		if (type != null)
			b.append("Content-Type: ").append(type).append("\r\n");
		b.append("Content-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
		out.write(b.toString().getBytes("ISO-8859-1"));
	}

	private static void reply(OutputStream out, String status) throws IOException {
		head(out, status, 0, null);
	}

	/** The file for a /webdav/ path, or null outside the served folder. */
	private File file(String rawPath) throws IOException {
		if (!rawPath.equals("/webdav") && !rawPath.startsWith("/webdav/"))
			return null;
		String rel = URLDecoder.decode(rawPath.substring(7).replace("+", "%2B"), "UTF-8");
		File f = new File(root, rel);
		String r = root.getCanonicalPath();
		String c = f.getCanonicalPath();
		return c.equals(r) || c.startsWith(r + File.separator) ? f : null;
	}

	private void handle(OutputStream out, String verb, String path, Map<String, String> h) throws IOException {
		if (verb.equals("SSIDSCAN")) {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><multistatus>");
			synchronized (scanList) {
				for (String n : scanList.keySet())
					b.append("<response><SSID>").append(xml(n)).append("</SSID></response>");
			}
			byte[] body = b.append("</multistatus>").toString().getBytes("UTF-8");
			head(out, "200 OK", body.length, "text/xml; charset=utf-8");
			out.write(body);
			return;
		}
		String[] pairs = box(verb, h);
		if (pairs != null) {
			head(out, "200 OK", 0, null, pairs);
			return;
		}
		File f = file(path);
		if (f == null) {
			reply(out, Arrays.asList("PROPFIND", "GET", "HEAD", "DELETE", "MKCOL", "MOVE").contains(verb) ? "404 Not Found" : "501 Not Implemented");
			return;
		}
		if (verb.equals("PROPFIND")) {
			if (!f.exists()) {
				reply(out, "404 Not Found");
				return;
			}
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
			entry(b, f);
			File[] kids = f.isDirectory() && !"0".equals(h.get("depth")) ? f.listFiles() : null;
			if (kids != null) {
				Arrays.sort(kids);
				for (File k : kids)
					entry(b, k);
			}
			byte[] body = b.append("</D:multistatus>").toString().getBytes("UTF-8");
			head(out, "207 Multi-Status", body.length, "text/xml; charset=utf-8");
			out.write(body);
		} else if (verb.equals("GET") || verb.equals("HEAD")) {
			if (!f.exists()) {
				reply(out, "404 Not Found");
			} else if (f.isDirectory()) {
				if (verb.equals("HEAD"))
					reply(out, "200 OK");
				else
					reply(out, "405 Method Not Allowed");
			} else {
				long from = 0, to = f.length() - 1;
				String range = h.get("range");
				boolean partial = range != null && range.startsWith("bytes=") && f.length() > 0;
				if (partial) {
					String[] r = range.substring(6).split("-", -1);
					from = Long.parseLong(r[0].trim());
					if (r.length > 1 && !r[1].trim().isEmpty())
						to = Math.min(to, Long.parseLong(r[1].trim()));
					if (from > to) {
						head(out, "416 Range Not Satisfiable", 0, null, "Content-Range", "bytes */" + f.length());
						return;
					}
				}
				String type = URLConnection.guessContentTypeFromName(f.getName());
				type = type == null ? "application/octet-stream" : type;
				if (partial)
					head(out, "206 Partial Content", to - from + 1, type, "Content-Range", "bytes " + from + "-" + to + "/" + f.length());
				else
					head(out, "200 OK", f.length(), type, "Last-Modified", http(new Date(f.lastModified())));
				if (verb.equals("GET")) {
					InputStream in = new FileInputStream(f);
					try {
						in.skip(from);
						copy(in, out, to - from + 1);
					} finally {
						in.close();
					}
				}
			}
		} else if (verb.equals("DELETE")) {
			if (!f.exists())
				reply(out, "404 Not Found");
			else
				reply(out, remove(f) ? "204 No Content" : "500 Internal Server Error");
		} else if (verb.equals("MKCOL")) {
			if (f.exists())
				reply(out, "405 Method Not Allowed");
			else if (!f.getParentFile().isDirectory())
				reply(out, "409 Conflict");
			else
				reply(out, f.mkdir() ? "201 Created" : "500 Internal Server Error");
		} else if (verb.equals("MOVE")) {
			String dest = h.get("destination");
			if (dest != null && dest.matches("(?i)https?://.*"))
				dest = dest.indexOf('/', dest.indexOf("//") + 2) < 0 ? "/" : dest.substring(dest.indexOf('/', dest.indexOf("//") + 2));
			File d = dest == null ? null : file(dest.split("\\?")[0]);
			if (!f.exists())
				reply(out, "404 Not Found");
			else if (d == null || !d.getParentFile().isDirectory())
				reply(out, "409 Conflict");
			else if (d.exists() && "F".equals(h.get("overwrite")))
				reply(out, "412 Precondition Failed");
			else {
				boolean existed = d.exists();
				if (existed && !d.getCanonicalFile().equals(f.getCanonicalFile()))
					remove(d);
				Files.move(f.toPath(), d.toPath(), StandardCopyOption.REPLACE_EXISTING);
				reply(out, existed ? "204 No Content" : "201 Created");
			}
		} else {
			reply(out, "501 Not Implemented");
		}
	}

	private void put(OutputStream out, String path, InputStream in, long len) throws IOException {
		File f = file(path);
		if (f == null || f.isDirectory() || !f.getParentFile().isDirectory()) {
			for (long left = len; left > 0 && in.read() != -1; left--)
				;
			reply(out, f == null ? "404 Not Found" : f.isDirectory() ? "405 Method Not Allowed" : "409 Conflict");
			return;
		}
		boolean existed = f.exists();
		File part = File.createTempFile("put", null);// a body cut short keeps no file (the earlier one stays)
		try {
			OutputStream o = new FileOutputStream(part);
			try {
				if (copy(in, o, len) > 0)
					return;
			} finally {
				o.close();
			}
			Files.move(part.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			part.delete();
		}
		reply(out, existed ? "204 No Content" : "201 Created");
	}

	/** Copies len bytes or up to the end of in; returns how many were missing. */
	private static long copy(InputStream in, OutputStream out, long len) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while (len > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, len))) != -1) {
			out.write(buf, 0, n);
			len -= n;
		}
		return len;
	}

	private static boolean remove(File f) {
		File[] kids = f.listFiles();
		if (kids != null)
			for (File k : kids)
				remove(k);
		return f.delete();
	}

	private void entry(StringBuilder b, File f) throws IOException {
		String rel = f.getCanonicalPath().substring(root.getCanonicalPath().length()).replace(File.separatorChar, '/');
		String href = "/webdav" + encode(rel) + (f.isDirectory() && !rel.endsWith("/") ? "/" : "");
		Date m = new Date(f.lastModified());
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("GMT"));
		b.append("<D:response><D:href>").append(xml(href)).append("</D:href><D:propstat><D:prop><D:displayname>")
				.append(xml(f.getName())).append("</D:displayname><D:creationdate>").append(iso.format(m))
				.append("</D:creationdate><D:getlastmodified>").append(http(m)).append("</D:getlastmodified>");
		if (f.isDirectory())
			b.append("<D:resourcetype><D:collection/></D:resourcetype>");
		else {
			String type = URLConnection.guessContentTypeFromName(f.getName());
			b.append("<D:resourcetype/><D:getcontentlength>").append(f.length()).append("</D:getcontentlength><D:getcontenttype>")
					.append(type == null ? "application/octet-stream" : type).append("</D:getcontenttype>");
		}
		b.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
	}

	private static String http(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	/** Percent-encodes a path, keeping '/' and the unreserved characters. */
	private static String encode(String path) throws IOException {
		StringBuilder b = new StringBuilder();
		for (byte x : path.getBytes("UTF-8")) {
			int c = x & 0xff;
			if (c < 0x80 && (Character.isLetterOrDigit(c) || "/-._~".indexOf(c) >= 0))
				b.append((char) c);
			else
				b.append(String.format("%%%02X", c));
		}
		return b.toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String[] status(boolean ok) {
		return new String[] { "Status", ok ? "Success" : "Failed" };
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	/** The response headers of a box verb, or null when verb is not one. */
	private synchronized String[] box(String verb, Map<String, String> h) throws IOException {
		if (verb.equals("DEVINFOGET"))
			return new String[] { "MAC", mac, "FirmwareVer", firmware, "DiskInfo", diskInfo, "UID", uid, "DEVIP", devIp };
		if (verb.equals("WIFIINFOGET"))
			return new String[] { "SSID", ssid };
		if (verb.equals("WIFIINFOSET")) {
			if (blank(h.get("ssid")))
				return status(false);
			ssid = URLDecoder.decode(h.get("ssid"), "UTF-8");
			return status(true);
		}
		if (verb.equals("UPLEVELSTAT"))
			return "Cable".equals(wanMode) ? new String[] { "WANIP", wanIp, "SubnetMask", subnetMask, "DefaultGW", defaultGw }
					: new String[] { "UP_SSID", connectedSsid };
		if (verb.equals("WANIPSET")) {
			if (blank(h.get("wanip")))
				return status(false);
			wanIp = h.get("wanip");
			subnetMask = h.get("subnetmask");
			defaultGw = h.get("defaultgw");
			wanMode = "Cable";
			return status(true);
		}
		if (verb.equals("SSIDCONN")) {
			String name = h.get("ssid-conn"), pw = scanList.get(name);
			boolean ok = pw != null && pw.equals(h.get("passwd"));
			if (ok) {
				connectedSsid = name;
				wanMode = "Hotspot";
			}
			return status(ok);
		}
		if (verb.equals("PASSWDREQ"))
			return new String[] { "PassWD", "WIFI".equals(h.get("passwdtype")) ? wifiPassword : adminPassword };
		if (verb.equals("PASSWDSET")) {
			String type = h.get("passwdtype"), pw = h.get("passwd");
			if (blank(pw) || !("WIFI".equals(type) || "MANAGE".equals(type)))
				return status(false);
			if ("WIFI".equals(type))
				wifiPassword = pw;
			else
				adminPassword = pw;
			return status(true);
		}
		if (verb.equals("AUTHREQ"))
			return status(adminPassword.equals(h.get("passwd")));
		if (verb.equals("REBOOTREQ")) {
			reboots++;
			return status(true);
		}
		if (verb.equals("RMTFUNCGET"))
			return new String[] { "Switch", remoteSwitch };
		if (verb.equals("RMTFUNCSET")) {
			String v = h.get("switch");
			boolean ok = "ON".equals(v) || "OFF".equals(v);
			if (ok)
				remoteSwitch = v;
			return status(ok);
		}
		if (verb.equals("PCSINFOINQ"))
			return new String[] { "PCS_Status", cloudState, "LocalDir", localDir, "NetDiskDir", netDiskDir, "UserName", cloudUser };
		if (verb.equals("PCSLOG_IN")) {
			String user = h.get("username"), pw = h.get("passwd");
			boolean ok = !blank(user) && !blank(pw) && (cloudAccounts.isEmpty() || pw.equals(cloudAccounts.get(user)));
			if (ok) {
				cloudUser = user;
				cloudState = "IDLE";
			}
			return status(ok);
		}
		if (verb.equals("PCSLOG_OUT")) {
			cloudUser = "";
			cloudState = "UNLOG";
			cloudProgress = 0;
			return status(true);
		}
		if (verb.equals("NETDISKINFOSET")) {
			localDir = h.containsKey("localdir") ? h.get("localdir") : "";
			netDiskDir = h.containsKey("netdiskdir") ? h.get("netdiskdir") : "";
			return status(true);
		}
		if (verb.equals("NETDKBACKUP") || verb.equals("NETDKRESTORE")) {
			if (!"IDLE".equals(cloudState))
				return status(false);
			cloudState = verb.equals("NETDKBACKUP") ? "BACKUPING" : "RESTOREING";
			cloudProgress = 0;
			return status(true);
		}
		if (verb.equals("NETDKSYNCINQ")) {
			if (!"BACKUPING".equals(cloudState) && !"RESTOREING".equals(cloudState))
				return status(false);
			cloudProgress = Math.min(100, cloudProgress + progressStep);
			int total = 20, done = total * cloudProgress / 100;
			String[] r = { "Status", "Success", "ComplPercn", String.valueOf(cloudProgress), "Stats", "total:" + total + " done:" + done };
			if (cloudProgress >= 100)
				cloudState = "IDLE";
			return r;
		}
		if (verb.equals("NETDKSYNCSTOP")) {
			if ("BACKUPING".equals(cloudState) || "RESTOREING".equals(cloudState))
				cloudState = "IDLE";
			return status(true);
		}
		return null;
	}
}

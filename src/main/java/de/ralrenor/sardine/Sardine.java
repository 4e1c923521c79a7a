package de.ralrenor.sardine;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;

/**
 * WebDAV client for the box (files at url) plus the box's own verbs. Each verb method sends its
 * impl/methods request to url (ConstantUtils.host) and returns the response headers whatever the
 * status code; only a failed connection throws.
 */
public interface Sardine {
	/** PROPFIND depth 1: the folder's content (not the folder itself); the listener gets the status line first. */
	List<DavResource> list(GetResourceListen listener, String url) throws IOException;

	/** The file's content; close it to free the connection. */
	InputStream get(String url) throws IOException;

	void put(String url, InputStream in, String contentType, boolean expectContinue, long contentLength,
			UploadProgress progress) throws IOException;

	void delete(String url) throws IOException;

	void move(String sourceUrl, String destinationUrl) throws IOException;

	boolean exists(String url) throws IOException;

	void createDirectory(String url) throws IOException;

	/** AUTHREQ */
	Header[] getAuth(String url, String password) throws IOException;

	/** PASSWDREQ: PassWD */
	Header[] getPasswd(String url, String passwdType) throws IOException;

	/** PASSWDSET: Status */
	Header[] setPasswd(String url, String passwdType, String passwd) throws IOException;

	/** REBOOTREQ */
	Header[] restart(String url) throws IOException;

	/** DEVINFOGET: MAC, FirmwareVer, DiskInfo, UID (the fourth), DEVIP */
	Header[] getDevinformation(String url) throws IOException;

	/** WIFIINFOGET: SSID */
	Header[] getWifiInformation(String url) throws IOException;

	/** WIFIINFOSET: Status */
	Header[] setWifiInfo(String url, String ssid) throws IOException;

	/** UPLEVELSTAT: UP_SSID, or WANIP with a fixed WAN address */
	Header[] getUplevestate(String url) throws IOException;

	/** WANIPSET: Status */
	Header[] setWanIp(String url, String wanIp, String subnetMask, String defaultGw) throws IOException;

	/** SSIDSCAN: the body, XML with one SSID element per network */
	String ssidScan(String url) throws IOException;

	/** SSIDCONN: Status */
	Header[] ssidConn(String url, String ssid, String passwd) throws IOException;

	/** RMTFUNCGET: Switch */
	Header[] getRemotoSwitch(String url) throws IOException;

	/** RMTFUNCSET: Status */
	Header[] setRemotoSwitch(String url, String switchStatus) throws IOException;

	/** PCSLOG_IN: Status */
	Header[] LoginBaidu(String url, String userName, String password) throws IOException;

	/** PCSLOG_OUT: Status */
	Header[] SignOutBaidu(String url) throws IOException;

	/** PCSINFOINQ: PCS_Status, LocalDir, NetDiskDir, UserName */
	Header[] getBaiduCloudMsg(String url) throws IOException;

	/** NETDISKINFOSET: Status; null when the box cannot be reached */
	Header[] setBaiduCloudMsg(String url, String localDir, String netDiskDir);

	/** NETDKBACKUP: Status */
	Header[] BackupBaidu(String url) throws IOException;

	/** NETDKRESTORE: Status */
	Header[] syncBaidu(String url) throws IOException;

	/** NETDKSYNCINQ: Status, ComplPercn, Stats */
	Header[] BaiduProgress(String url) throws IOException;

	/** NETDKSYNCSTOP: Status */
	Header[] SingoutSyncBackUp(String url) throws IOException;
}

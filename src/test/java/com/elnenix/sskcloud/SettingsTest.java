/*
 * Drives MainActivity's settings screen and the screens it opens in Robolectric, through clicks,
 * dialogs and list taps. Each test then checks both the views and the box's recorded state:
 * passwords, WAN addresses, the connected SSID and the request log. openSettings stores the
 * activity in field a, which openVideo and most tests share. click and fill reset ShadowToast
 * before acting, so a following toast() wait can only match a toast raised by that action. Screens
 * opened from settings are built from the Intent MainActivity recorded, fetched with next, so each
 * click must come before its matching next call. The last tests cover the upload folder picker and
 * AutoUploadService uploading only the local files the box lacks.
 */
package com.elnenix.sskcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.*;
import com.elnenix.sskcloud.service.AutoUploadService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.ShareParam;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 7: the box's settings (SetFragment and the screens it opens) against the box stand-in. */
public class SettingsTest extends AppTest {
	/**
	 * The activity under test; openSettings or startApp sets it, and openVideo and the assertions
	 * read it.
	 */
	private MainActivity a;

	@Test // job 1
	public void openShowsWanTypeAndUpstreamSsid() {
		box.connectedSsid = "HomeNet";
		openSettings();
		assertEquals("Hotspot", txt(a, R.id.tv_wanid));
		// The upstream SSID arrives after the screen opens, so it is polled. The WAN type can be
		// read at once because openSettings already waited for it to be non-empty.
		waitFor("upstream SSID", () -> "HomeNet".equals(txt(a, R.id.tv_ssidconnid)));
		// In Hotspot mode the fixed-IP row is hidden. fixedWanIpReachesBox checks that Cable mode
		// shows it.
		assertEquals(View.GONE, a.findViewById(R.id.linear_setwanipid).getVisibility());
	}

	@Test // job 2
	public void adminPasswordCheckedAndSet() {
		openSettings();
		click(a, R.id.relative_set_adminPwd);
		// The dialog's visible fields are filled in order: first the current admin password, then
		// the new one.
		fill("admin", "newadmin1");
		toast(a.getString(R.string.setfrag_setpwd_successs));
		assertEquals("newadmin1", box.adminPassword);
	}

	@Test // job 3
	public void wifiPasswordSet() {
		openSettings();
		click(a, R.id.relative_devic__setid);
		fill("admin", "wifipass99");
		toast(a.getString(R.string.setfrag_setpwd_successs));
		assertEquals("wifipass99", box.wifiPassword);
	}

	@Test // jobs 2 and 3: wrong current password, the box's Status: Failed, short or blank Wi-Fi password
	public void passwordRulesAndFailures() {
		openSettings();
		click(a, R.id.relative_set_adminPwd);
		// A wrong current password gives the password-error toast. An empty new password then
		// gives the failure toast, and the box keeps "admin".
		fill("wrong", "newadmin1");
		toast(a.getString(R.string.setfrag_pwderror));
		click(a, R.id.relative_set_adminPwd);
		fill("admin", "");
		toast(a.getString(R.string.setfrag_setpwd_failure));
		assertEquals("admin", box.adminPassword);
		// Both values are refused with the same length toast: "short12" has only seven characters,
		// and the ten spaces are blank once trimmed.
		for (String pw : new String[] { "short12", "          " }) {
			click(a, R.id.relative_devic__setid);
			fill("admin", pw);
			toast(a.getString(R.string.setfrag_wifi_trim_length));
		}
		click(a, R.id.relative_devic__setid);
		fill("wrong", "wifipass99");
		toast(a.getString(R.string.setfrag_pwderror));
		// None of the rejected attempts changed the box's starting Wi-Fi password.
		assertEquals("12345678", box.wifiPassword);
		assertFalse(box.requests.toString().contains("PASSWDREQ")); // the box checks the admin password (AUTHREQ)
	}

	@Test // job 4
	public void fixedWanIpReachesBox() {
		box.wanMode = "Cable";
		box.wanIp = "10.0.0.2";
		openSettings();
		assertEquals("Cable", txt(a, R.id.tv_wanid));
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_setwanipid).getVisibility());
		// The fixed-IP icon only exists in Cable mode. Its dialog takes the address, mask and
		// gateway in that order.
		click(a, R.id.set_ico_fixdipid);
		fill("192.168.5.20", "255.255.255.0", "192.168.5.1");
		toast(a.getString(R.string.setfrag_fixip_success));
		assertEquals("192.168.5.20 255.255.255.0 192.168.5.1", box.wanIp + " " + box.subnetMask + " " + box.defaultGw);
		click(a, R.id.set_ico_fixdipid);
		// A blank address must fail and leave the address set just before it unchanged.
		fill("", "255.255.255.0", "192.168.5.1");
		toast(a.getString(R.string.setfrag_fixip_failure));
		assertEquals("192.168.5.20", box.wanIp);
	}

	@Test // job 5
	public void playerChoiceDecidesHowVideosOpen() throws Exception {
		// clip.mp4 is put on the box so openVideo can find it in the cloud listing.
		boxFile("clip.mp4", "video");
		openSettings();
		// The second check box stores "otherPlayer" under "setPlay". A video then opens as an
		// ACTION_VIEW on its WebDAV URL instead of inside the app.
		click(a, R.id.img_check2id);
		assertEquals("otherPlayer", ShareParam.getStringParam(a, "setPlay"));
		Intent other = openVideo();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("http://127.0.0.1/webdav/clip.mp4", other.getDataString());
		// openVideo left the settings screen, so the menu entry is clicked again to return to it.
		click(a, R.id.left_setid);
		click(a, R.id.img_check1id);
		assertEquals("myPlayer", ShareParam.getStringParam(a, "setPlay"));
		assertEquals(VideoViewPlayingActivity.class.getName(), openVideo().getComponent().getClassName());
		// Changing the player must not touch the Wi-Fi settings: the password is unchanged and no
		// PASSWDSET request was sent.
		assertEquals("12345678", box.wifiPassword);
		assertFalse(box.requests.toString().contains("PASSWDSET"));
	}

	@Test // job 6
	public void hotspotScanListsSsidsAndConnects() {
		openSettings();
		click(a, R.id.relative_hotspotscan);
		// SsidActivity is built from the Intent MainActivity started, so any extras it carries
		// reach the activity.
		SsidActivity s = Robolectric.buildActivity(SsidActivity.class, next(a, SsidActivity.class)).setup().get();
		tap(s, "Office-5G");
		fill("office123");
		toast(s.getString(R.string.ssidconnsuccess));
		assertEquals("Office-5G", box.connectedSsid);
		// A failed connect keeps the SSID from the earlier successful one.
		tap(s, "HomeNet");
		fill("badpass");
		toast(s.getString(R.string.ssidconnfail));
		assertEquals("Office-5G", box.connectedSsid);
	}

	@Test // job 7
	public void stateQueryShowsBoxState() {
		box.wanMode = "Cable";
		box.wanIp = "10.1.2.3";
		openSettings();
		click(a, R.id.relative_state_queryid);
		StateQueryActivity q = Robolectric.buildActivity(StateQueryActivity.class, next(a, StateQueryActivity.class)).setup().get();
		// The order of these ids matches the order of the expected values asserted below.
		int[] ids = { R.id.state_ssid_nameid, R.id.state_firmwareid, R.id.state_diskSizeid, R.id.state_lanipid, R.id.state_wanipid, R.id.tv_wan_type };
		List<String> shown = new ArrayList<String>();
		// The fields fill in asynchronously. Each poll re-reads all six and stops once none is
		// empty, leaving shown as the final snapshot for the assertion.
		waitFor("the state", () -> {
			shown.clear();
			for (int id : ids) shown.add(txt(q, id));
			return !shown.contains("");
		});
		// The WAN type is shown in lower case ("cable"), although box.wanMode is "Cable".
		assertEquals(Arrays.asList("StorageBox", "V1.0.3", "29.8G 12.4G", "127.0.0.1", "10.1.2.3", "cable"), shown);
	}

	@Test // job 7: a box that answers every query with a bare status line, no headers
	public void stateQueryWithoutHeaders() throws Exception {
		// The activity is built directly here, without startApp, so the host is set by hand.
		// box.stop frees port 80 for the bare server.
		ConstantUtils.host = "http://127.0.0.1/webdav/";
		box.stop();
		ServerSocket bare = new ServerSocket(80);
		new Thread(() -> {
			// For each connection the server reads request lines up to the blank line, then sends
			// only a status line. Errors are swallowed so the loop keeps accepting until the
			// socket is closed.
			while (!bare.isClosed()) try (Socket c = bare.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
				while (!in.readLine().isEmpty());
				c.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
			} catch (Exception e) {
			}
		}).start();
		try {
			StateQueryActivity q = Robolectric.buildActivity(StateQueryActivity.class).setup().get();
			// Even with header-less answers, the WAN type field still ends up showing "Hotspot".
			waitFor("the WAN type", () -> "Hotspot".equals(txt(q, R.id.tv_wan_type)));
		} finally {
			// Closing the socket makes accept throw and isClosed return true, which ends the
			// server thread.
			bare.close();
		}
	}

	@Test // job 8
	public void autoUploadSettingsChooseFoldersAndApply() throws Exception {
		boxFile("Photos/old.jpg", "x");
		boxFile("Docs/readme.txt", "x");
		openSettings();
		click(a, R.id.relative_set_auto_upload);
		// The controller is kept so choose can pause and resume the activity after each picker,
		// making it show the newly stored paths.
		ActivityController<SetAutoUploadActivity> c = Robolectric.buildActivity(SetAutoUploadActivity.class, next(a, SetAutoUploadActivity.class)).setup();
		SetAutoUploadActivity s = c.get();
		// The upload options stay hidden until auto-upload is switched on. The first check box
		// stores 0, the "on" value.
		assertEquals(View.GONE, s.findViewById(R.id.linear_set_uploadid).getVisibility());
		click(s, R.id.img_upload_check1id);
		assertEquals(0, ShareParam.getIntParam(s, "autoUpload"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.linear_set_uploadid).getVisibility());
		File ext = Environment.getExternalStorageDirectory();
		// Photos gets a new box folder Auto. Docs is picked as it is. On the local side, the
		// external storage folder gets a new AutoUp folder.
		choose(c, R.id.relative_set_photo_pathid, "Photos", "Auto");
		choose(c, R.id.relative_set_upload_path1id, "Docs", null);
		choose(c, R.id.relative_set_upload_localpathid, ext.getName(), "AutoUp");
		assertTrue(new File(boxRoot, "Photos/Auto").isDirectory());
		assertTrue(new File(ext, "AutoUp").isDirectory());
		// The stored path keeps the /webdav prefix, while the label below shows it without.
		assertEquals("/webdav/Photos/Auto/", ShareParam.getStringParam(s, "uploadPath"));
		assertEquals(Arrays.asList("/Photos/Auto/", "/Docs/", new File(ext, "AutoUp").getPath()), Arrays.asList(
				txt(s, R.id.tv_upload_photo_pathid), txt(s, R.id.tv_upload_path1), txt(s, R.id.tv_upload_localpathid)));
		// Services started earlier are discarded, so the next getNextStartedService returns only
		// what Apply starts.
		drainServices(s);
		click(s, R.id.btn_actionid); // no box recorded yet ("mac" is "0"): this one is recorded and the upload starts
		toast(s.getString(R.string.set_apply));
		// Apply records the box's MAC, which it learned through the DEVINFOGET request checked at
		// the end.
		assertEquals(box.mac, ShareParam.getStringParam(s, "mac"));
		assertEquals(AutoUploadService.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
		assertTrue(box.requests.contains("DEVINFOGET /webdav/"));
	}

	@Test // job 8: Apply on another box than the recorded one (confirm records it), on the recorded box, without the box, turning it off
	public void applyBranchesAndOff() throws Exception {
		openSettings();
		click(a, R.id.relative_set_auto_upload);
		SetAutoUploadActivity s = Robolectric.buildActivity(SetAutoUploadActivity.class, next(a, SetAutoUploadActivity.class)).setup().get();
		// The recorded MAC differs from box.mac, so Apply has to ask before taking this box.
		ShareParam.putStringParam(s, "mac", "00:0C:43:28:80:B2");
		drainServices(s);
		click(s, R.id.btn_actionid);
		waitFor("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// With no values, fill only presses the dialog's positive button.
		fill();
		assertEquals(box.mac, ShareParam.getStringParam(s, "mac"));
		assertEquals(AutoUploadService.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
		// Confirming records the box, starts the service and closes the screen.
		assertTrue(s.isFinishing());
		// The recorded MAC now matches, so Apply shows the toast and starts the service without a
		// dialog.
		click(s, R.id.btn_actionid);
		toast(s.getString(R.string.set_apply));
		assertEquals(AutoUploadService.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
		// With the box stopped, Apply shows the connect-to-Wi-Fi toast and starts no service.
		box.stop();
		click(s, R.id.btn_actionid);
		toast(s.getString(R.string.conn_wifi));
		assertNull(shadowOf(s).getNextStartedService());
		// The second check box stores 1 and hides the options again.
		click(s, R.id.img_upload_check2id);
		assertEquals(1, ShareParam.getIntParam(s, "autoUpload"));
		assertEquals(View.GONE, s.findViewById(R.id.linear_set_uploadid).getVisibility());
	}

	@Test // job 8's folder picker: a folder tapped before the last tap's listing shows is the one kept; mode 5 stores the folder
	public void uploadPathPickerKeepsLastTapAndFolder() throws Exception {
		boxFile("A/x.txt", "x");
		boxFile("B/y.txt", "y");
		ConstantUtils.host = "http://127.0.0.1/webdav/";
		// intflag 4 makes the picker store its folder as "uploadPath1"; intflag 5, below, stores
		// "downLocalPath".
		SetUploadPathActivity p = Robolectric.buildActivity(SetUploadPathActivity.class, new Intent().putExtra("intflag", 4)).setup().get();
		AdapterView<?> list = (AdapterView<?>) p.findViewById(R.id.move_listviewid);
		waitFor("A and B", () -> list.getChildCount() == 2);
		// Tap A, then spin while the main looper is idle until A's listing has been posted. B is
		// tapped before that listing is processed.
		list.performItemClick(list.getChildAt(0), 0, 0);
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10); // A's listing is posted, not yet shown
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Confirm must keep B, the last folder tapped, not A, whose listing was still pending.
		click(p, R.id.move_confirm);
		assertEquals("/webdav/B/", ShareParam.getStringParam(p, "uploadPath1"));
		SetUploadPathActivity d = Robolectric.buildActivity(SetUploadPathActivity.class, new Intent().putExtra("intflag", 5)).setup().get();
		// Confirming at once stores the folder the picker opens in: the parent of external
		// storage.
		click(d, R.id.move_confirm);
		assertEquals(Environment.getExternalStorageDirectory().getParent(), ShareParam.getStringParam(d, "downLocalPath"));
	}

	@Test // job 9
	public void autoUploadServiceUploadsWhatTheBoxLacks() throws Exception {
		// b.txt already exists on the box with other content, so only a.txt may be sent to Docs.
		boxFile("Docs/b.txt", "box copy");
		a = startApp();
		File local = new File(Environment.getExternalStorageDirectory(), "AutoUp");
		// The photo sits in a nested folder under DCIM. It must still reach the folder stored as
		// uploadPath.
		File cam = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/2024");
		write(new File(local, "a.txt"), "local a");
		write(new File(local, "b.txt"), "local b");
		write(new File(cam, "p1.jpg"), "jpeg");
		ShareParam.putStringParam(a, "uploadPath1", "/webdav/Docs");
		ShareParam.putStringParam(a, "uploadPath", "/webdav/Pics");
		ShareParam.putStringParam(a, "uploadLocalPath", local.getPath());
		// Creating the service is enough to start the uploads; no start command is sent.
		Robolectric.buildService(AutoUploadService.class).create();
		File up = new File(boxRoot, "Docs/a.txt"), photo = new File(boxRoot, "Pics/p1.jpg");
		// 7 is the byte length of "local a" and 4 that of "jpeg", so the wait ends only when both
		// files are complete.
		waitFor("the uploads", () -> up.length() == 7 && photo.length() == 4);
		assertEquals("local a", read(up));
		assertEquals("box copy", read(new File(boxRoot, "Docs/b.txt")));
		// Pics did not exist, so it is created with MKCOL. b.txt is never PUT.
		assertTrue(box.requests.contains("MKCOL /webdav/Pics"));
		assertFalse(box.requests.contains("PUT /webdav/Docs/b.txt"));
	}

	/**
	 * Waiting until the WAN type is non-empty marks that the box has answered the settings query.
	 */
	private void openSettings() {
		a = startApp();
		click(a, R.id.left_setid);
		waitFor("the WAN type", () -> txt(a, R.id.tv_wanid).length() > 0);
	}

	private Intent openVideo() {
		// Switches to the personal cloud screen, taps clip.mp4 and returns whatever activity
		// Intent that started.
		click(a, R.id.left_person_cloudid);
		tap(a, "clip.mp4");
		return shadowOf(a).getNextStartedActivity();
	}

	/** SetUploadPathActivity from row: into folder (if any), a new folder made and entered (if any), confirm. */
	private static void choose(ActivityController<SetAutoUploadActivity> c, int row, String folder, String newFolder) {
		// The row opens SetUploadPathActivity, which is built from the recorded Intent. A null
		// folder or newFolder skips that step.
		click(c.get(), row);
		SetUploadPathActivity p = Robolectric.buildActivity(SetUploadPathActivity.class, next(c.get(), SetUploadPathActivity.class)).setup().get();
		if (folder != null) tap(p, folder);
		if (newFolder != null) {
			click(p, R.id.move_new_folderid);
			fill(newFolder);
			tap(p, newFolder);
		}
		// Confirm must finish the picker. Pausing and resuming the settings activity then makes it
		// show the stored path.
		click(p, R.id.move_confirm);
		assertTrue(p.isFinishing());
		c.pause().resume();
	}

	private static Intent next(Activity from, Class<?> c) {
		// This consumes the recorded Intent, so the next call sees the following start. It fails
		// if the click opened some other activity.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void drainServices(Activity s) {
		while (shadowOf(s).getNextStartedService() != null);
	}

	private static String txt(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void click(Activity act, int id) {
		// The reset comes first so toast() cannot match a toast from an earlier step.
		ShadowToast.reset();
		// performClick returns true only when a click listener handled the click, so a dead view
		// fails here.
		assertTrue(act.findViewById(id).performClick());
		idle();
	}

	private static void toast(String s) {
		waitFor("toast " + s, () -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types into the shown fields of the latest dialog, in order, and confirms it. */
	private static void fill(String... values) {
		// EditTexts are collected depth-first, visible ones only. Passing more values than the
		// dialog has fields throws IndexOutOfBoundsException.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<View> eds = new ArrayList<View>();
		find(d.getWindow().getDecorView(), EditText.class, null, eds);
		for (int i = 0; i < values.length; i++) ((EditText) eds.get(i)).setText(values[i]);
		ShadowToast.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for a list row showing name and taps it as the user would. */
	private static void tap(Activity act, String name) {
		List<View> found = new ArrayList<View>();
		// Polls until a visible TextView with exactly this text exists. The first match is used
		// and climbed until its parent is an AdapterView, giving the row to tap by position and
		// id.
		waitFor(name, () -> {
			found.clear();
			find(act.getWindow().getDecorView(), TextView.class, name, found);
			return !found.isEmpty();
		});
		View row = found.get(0);
		while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	private static void find(View v, Class<?> type, String text, List<View> out) {
		// Hidden or gone subtrees are skipped, so fields in hidden layouts are not filled and text
		// in hidden rows is not matched.
		if (v.getVisibility() != View.VISIBLE) return;
		// Text must match the whole text of the view, not part of it.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, text, out);
	}

	private static void write(File f, String s) throws Exception {
		// The parent folders are created first so that nested paths such as the one under DCIM
		// exist.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}

/*
 * Drives MainActivity under Robolectric through the cloud backup screen and the remote access
 * screen, against the test's `box` server: each test sets box fields first, opens a side-menu
 * entry, then checks both the screen and what the box recorded (requests, state, switch). Before
 * each test the DBHelper singleton is dropped so the UID book starts empty. After each test,
 * tunnel and camera system properties, the P2p tunnel in ConstantUtils and any second server are
 * torn down. Remote tests map a UID to an address through a "tunnel.<UID>" system property and
 * serve a second box on port 81.
 */
package com.elnenix.sskcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.DBHelper;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.download.UidInfo;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.DialogUtil;
import com.elnenix.sskcloud.utils.RemoteConnectDialog;
import com.elnenix.sskcloud.utils.RoundProgressBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import standin.BoxServer;
import standin.CameraStandIn;

/** Issue 8: cloud backup (BaiduCloudFragment) and remote access (RemoteAccessFragment). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteBackupTest extends AppTest {
	/**
	 * Second server for the tunnel tests, serving boxRoot/far; it stays null in the other tests,
	 * which is why clearTunnel checks it before stopping it.
	 */
	private BoxServer far;

	@Before
	public void freshDatabase() throws Exception { // DBHelper's singleton would keep the last test's rows
		// Setting the static field to null (the null target is allowed because the field is
		// static) makes the helper be built again on its next use, with a fresh database.
		Field f = DBHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void clearTunnel() throws Exception {
		// stringPropertyNames returns a set that is not backed by the properties, so clearing keys
		// inside the loop does not disturb the iteration.
		for (String k : System.getProperties().stringPropertyNames())
			if (k.startsWith("tunnel.")) System.clearProperty(k);
		System.clearProperty(CameraStandIn.PICTURE);
		// The tunnel is stopped before the field is nulled, so no tunnel outlives its test;
		// connectFailureAndEmptyPassword relies on m_P2p starting as null.
		if (ConstantUtils.m_P2p != null) ConstantUtils.m_P2p.P2pTunnelStop();
		ConstantUtils.m_P2p = null;
		ConstantUtils.isFirst = true;
		if (far != null) far.stop();
	}

	/**
	 * Clicks a side-menu entry on a freshly started app, then idles so the posted fragment switch
	 * has run before the caller looks up views.
	 */
	private MainActivity open(int entry) {
		MainActivity a = startApp();
		a.findViewById(entry).performClick();
		idle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view's text equals s exactly; waitFor gets s as the message it reports.
	 */
	private static void waitText(Activity a, int id, String s) {
		waitFor(s, () -> s.equals(text(a, id)));
	}

	/**
	 * Only the latest toast is compared, so an identical toast left from an earlier step satisfies
	 * this at once; the second connect in connectThroughTunnelListsRemoteBox resets the toasts for
	 * that reason.
	 */
	private static void waitToast(Activity a, int res) {
		waitFor(a.getString(res), () -> a.getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Reads RoundProgressBar's progress field by reflection and rethrows reflective failures
	 * unchecked, so the method can be called inside waitFor lambdas.
	 */
	private static int ring(Activity a, int id) {
		try {
			Field f = RoundProgressBar.class.getDeclaredField("progress");
			f.setAccessible(true);
			return f.getInt(a.findViewById(id));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The login and connect screens are popup windows, so their views are reached through the
	 * application's latest popup rather than the activity.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	/**
	 * Puts the box in a signed-in, idle state with both backup folders set, so the backup screen
	 * opens as bound.
	 */
	private void bound() {
		box.cloudState = "IDLE";
		box.cloudUser = "alice";
		box.localDir = "/tmp/run/mountd/sda1/baidu";
		box.netDiskDir = "/aircloud";
	}

	/**
	 * Only the state and user are preset here, so the final wait checks that opening the screen
	 * itself writes both folders to the box.
	 */
	@Test // job 1
	public void backupScreenShowsBoundUserAndSignOut() {
		box.cloudState = "IDLE";
		box.cloudUser = "alice";
		MainActivity a = open(R.id.left_baidu_cloud);
		waitText(a, R.id.tv_use_name, "alice");
		assertEquals(a.getString(R.string.singout), text(a, R.id.tv_singout));
		waitFor("folders set", () -> "/aircloud".equals(box.netDiskDir) && "/tmp/run/mountd/sda1/baidu".equals(box.localDir));
	}

	@Test // job 2
	public void loginPopupSendsNameAndPassword() {
		box.cloudAccounts.put("alice", "secret");
		MainActivity a = open(R.id.left_baidu_cloud);
		waitFor("state read", () -> box.requests.contains("PCSINFOINQ /webdav/"));
		a.findViewById(R.id.tv_singout).performClick();
		View p = popup();
		type(p, R.id.edt_baidu_name, "alice");
		type(p, R.id.edt_baidu_password, "wrong");
		p.findViewById(R.id.btn_login).performClick();
		waitToast(a, R.string.loginfail);
		assertEquals("", ((EditText) p.findViewById(R.id.edt_baidu_name)).getText().toString());
		assertEquals("", ((EditText) p.findViewById(R.id.edt_baidu_password)).getText().toString());
		assertEquals("UNLOG", box.cloudState);
		a.findViewById(R.id.baiduyunid).performClick();
		type(p, R.id.edt_baidu_name, "alice");
		type(p, R.id.edt_baidu_password, "secret");
		p.findViewById(R.id.btn_login).performClick();
		waitText(a, R.id.tv_use_name, "alice");
		assertEquals("alice", box.cloudUser);
		assertEquals(a.getString(R.string.singout), text(a, R.id.tv_singout));
	}

	/**
	 * The box is stopped only after the screen has shown the login label, so it is the login
	 * request itself that fails.
	 */
	@Test // job 2 with the box gone: the failure is shown and the loading dialog closes
	public void loginWithoutTheBoxFails() throws Exception {
		MainActivity a = open(R.id.left_baidu_cloud);
		waitText(a, R.id.tv_singout, a.getString(R.string.login));
		box.stop();
		a.findViewById(R.id.tv_singout).performClick();
		View p = popup();
		type(p, R.id.edt_baidu_name, "alice");
		type(p, R.id.edt_baidu_password, "secret");
		p.findViewById(R.id.btn_login).performClick();
		waitToast(a, R.string.loginfail);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test // job 3
	public void signOutGoesBackToUnbound() {
		bound();
		MainActivity a = open(R.id.left_baidu_cloud);
		waitText(a, R.id.tv_use_name, "alice");
		a.findViewById(R.id.tv_singout).performClick();
		waitText(a, R.id.tv_use_name, a.getString(R.string.unbind));
		assertEquals(a.getString(R.string.login), text(a, R.id.tv_singout));
		assertEquals("UNLOG", box.cloudState);
		assertTrue(box.requests.contains("PCSLOG_OUT /webdav/"));
	}

	/**
	 * While a backup runs, the restore row is not clickable; a second tap on backup stops the job,
	 * resets the ring to 0 and re-enables restore. progressStep is raised to 50 before the restore
	 * so its ring reaches 10.
	 */
	@Test // job 4
	public void backupAndRestoreFollowProgressAndStop() {
		bound();
		MainActivity a = open(R.id.left_baidu_cloud);
		waitText(a, R.id.tv_use_name, "alice");
		View backup = a.findViewById(R.id.rl_baidu_backup), sync = a.findViewById(R.id.rl_syns);
		backup.performClick();
		waitToast(a, R.string.backuping);
		assertEquals("BACKUPING", box.cloudState);
		assertFalse(sync.isClickable());
		waitFor("backup ring at 25%", () -> ring(a, R.id.roundProgressBar1) == 2);
		backup.performClick();
		waitToast(a, R.string.backupsuccess); // NETDKSYNCSTOP answered
		assertTrue(box.requests.contains("NETDKSYNCSTOP /webdav/"));
		assertEquals("IDLE", box.cloudState);
		assertEquals(0, ring(a, R.id.roundProgressBar1));
		assertTrue(sync.isClickable());
		box.progressStep = 50;
		sync.performClick();
		waitToast(a, R.string.synchronousing);
		assertTrue(box.requests.contains("NETDKRESTORE /webdav/"));
		waitFor("restore ring full", () -> ring(a, R.id.roundProgressBar2) == 10);
		assertEquals("IDLE", box.cloudState);
	}

	/**
	 * The box reports a running restore at open, so the screen resumes following it. Switching the
	 * box to BACKUPING then makes it refuse the new backup, and the restore row stays clickable.
	 */
	@Test // job 1 and 4: a job running at open is resumed; a busy box refuses a new one
	public void runningJobResumedAndRefusedJobReported() {
		bound();
		box.cloudState = "RESTOREING";
		box.progressStep = 50;
		MainActivity a = open(R.id.left_baidu_cloud);
		waitText(a, R.id.tv_use_name, "alice");
		waitFor("restore ring full", () -> ring(a, R.id.roundProgressBar2) == 10);
		box.cloudState = "BACKUPING";
		a.findViewById(R.id.rl_baidu_backup).performClick();
		waitToast(a, R.string.backrequestfail);
		assertTrue(a.findViewById(R.id.rl_syns).isClickable());
	}

	/**
	 * Opening the screen twice must store the box's own UID only once, with one list row.
	 */
	@Test // job 5
	public void remoteAccessShowsUidOnceAndSwitchState() {
		box.remoteSwitch = "ON";
		MainActivity a = open(R.id.left_remote_accessid);
		waitText(a, R.id.uid, box.uid);
		ImageView sw = a.findViewById(R.id.img_switch_remote);
		waitFor("switch on", () -> shadowOf(sw.getBackground()).getCreatedFromResId() == R.drawable.ico_open);
		assertEquals(1, count(box.uid));
		MainActivity b = open(R.id.left_remote_accessid);
		waitText(b, R.id.uid, box.uid);
		assertEquals(1, count(box.uid));
		assertEquals(1, ((ListView) b.findViewById(R.id.remote_listviewid)).getAdapter().getCount());
	}

	/**
	 * Counts the book rows whose UID equals uid, through a Dao on the application context.
	 */
	private static int count(String uid) {
		int n = 0;
		for (UidInfo i : new Dao(RuntimeEnvironment.getApplication()).getUidInfos())
			if (uid.equals(i.getUid())) n++;
		return n;
	}

	@Test // job 6
	public void remoteSwitchSetsTheBox() throws Exception {
		MainActivity a = open(R.id.left_remote_accessid);
		ImageView sw = a.findViewById(R.id.img_switch_remote);
		waitFor("switch off", () -> sw.getBackground() != null && shadowOf(sw.getBackground()).getCreatedFromResId() == R.drawable.ico_close);
		sw.performClick();
		waitFor("box switch on", () -> "ON".equals(box.remoteSwitch));
		sw.performClick();
		waitFor("box switch off", () -> "OFF".equals(box.remoteSwitch));
		assertTrue(box.requests.contains("RMTFUNCSET /webdav/"));
		box.stop(); // the request fails: the switch goes back
		sw.performClick();
		waitFor("switch off again", () -> shadowOf(sw.getBackground()).getCreatedFromResId() == R.drawable.ico_close);
	}

	@Test // job 7
	public void qrCodeOfUidAndLongPressCopy() throws Exception {
		MainActivity a = open(R.id.left_remote_accessid);
		waitText(a, R.id.uid, box.uid);
		a.findViewById(R.id.remote_uidid).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(box.uid, ((TextView) d.findViewById(R.id.dialog_code_uidid)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.dialog_code_imageid)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals(box.uid, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
		d.findViewById(R.id.dialog_code_uidid).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(box.uid, cb.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(a.getString(R.string.copyed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * populateItems lays out the rows so getChildAt(row) is not null. The context menu shows as an
	 * alert dialog whose item at index item is clicked.
	 */
	private static void contextItem(MainActivity a, int row, int item) {
		ListView l = a.findViewById(R.id.remote_listviewid);
		shadowOf(l).populateItems();
		assertTrue(l.showContextMenuForChild(l.getChildAt(row)));
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * Row 0 is the box's own UID, so an empty add leaves one row. HAND1 becomes row 1 and the
	 * scanned SCAN2 row 2. Rename is menu item 0 on row 1; delete is item 1 on row 2, followed by
	 * its confirm.
	 */
	@Test // job 8
	public void uidBookAddScanRenameDelete() throws Exception {
		MainActivity a = open(R.id.left_remote_accessid);
		waitText(a, R.id.uid, box.uid);
		ListView l = a.findViewById(R.id.remote_listviewid);
		a.findViewById(R.id.addUidRl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_rename_confirmid).performClick();
		assertEquals(a.getString(R.string.uid_not_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(1, l.getAdapter().getCount());
		a.findViewById(R.id.addUidRl).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_rename_edittextid)).setText("HAND1");
		d.findViewById(R.id.dialog_rename_confirmid).performClick();
		assertEquals(1, count("HAND1"));
		assertEquals("HAND1", ((UidInfo) l.getAdapter().getItem(1)).getUid());
		// scan: the camera's picture is a QR code of SCAN2
		File png = new File(boxRoot, "qr.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The PNG is a QR code of SCAN2, and the CameraStandIn.PICTURE property points the
			// camera at it. The capture activity built from the scan intent finishes at once, and
			// its result is fed back into MainActivity.
			EncodingHandler.createQRCode("SCAN2", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty(CameraStandIn.PICTURE, png.getPath());
		a.findViewById(R.id.remote_scanid).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		assertTrue(c.isFinishing());
		shadowOf(a).receiveResult(scan.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		idle();
		assertEquals(1, count("SCAN2"));
		assertEquals(3, l.getAdapter().getCount());
		contextItem(a, 1, 0);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_rename_edittextid)).setText("Kitchen");
		d.findViewById(R.id.dialog_rename_confirmid).performClick();
		assertEquals("Kitchen", ((UidInfo) l.getAdapter().getItem(1)).getUidName());
		contextItem(a, 2, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmid).performClick();
		assertEquals(0, count("SCAN2"));
		assertEquals(2, l.getAdapter().getCount());
		shadowOf(l).populateItems();
		assertTrue(texts(l).contains("Kitchen"));
	}

	/**
	 * The UID is added to the book before the screen opens, so it is already in the list when the
	 * screen loads.
	 */
	private MainActivity remote(String uid) {
		new Dao(RuntimeEnvironment.getApplication()).addUid(uid, "Uid");
		MainActivity a = open(R.id.left_remote_accessid);
		waitText(a, R.id.uid, box.uid);
		return a;
	}

	/** Taps uid's row and types the password into the connect popup. */
	private static View tap(MainActivity a, String uid, String password) {
		ListView l = a.findViewById(R.id.remote_listviewid);
		// Scans the adapter from row 0 and stops at the first row holding uid.
		int row = 0;
		while (!uid.equals(((UidInfo) l.getAdapter().getItem(row)).getUid())) row++;
		shadowOf(l).populateItems();
		l.performItemClick(l.getChildAt(row), row, row);
		View p = popup();
		assertEquals(uid, ((TextView) p.findViewById(R.id.dialog_connect_suid)).getText().toString());
		// A null password leaves the field as the popup filled it, so callers can check the
		// remembered password.
		if (password != null) type(p, R.id.dialog_connect_edittextid, password);
		return p;
	}

	/**
	 * "tunnel.FAR123" points the tunnel at far on port 81. 145 is TYPE_CLASS_TEXT (1) plus
	 * TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144); after the second tap, 129 is 1 plus
	 * TYPE_TEXT_VARIATION_PASSWORD (128). The listing must come from far's PROPFIND, and the typed
	 * password is stored.
	 */
	@Test // job 9
	public void connectThroughTunnelListsRemoteBox() throws Exception {
		boxFile("far/far-away.txt", "remote box");
		far = new BoxServer(new File(boxRoot, "far"), 81);
		far.start();
		System.setProperty("tunnel.FAR123", "127.0.0.1:81");
		MainActivity a = remote("FAR123");
		View p = tap(a, "FAR123", "boxpw");
		EditText pw = p.findViewById(R.id.dialog_connect_edittextid);
		p.findViewById(R.id.dialog_right_checkid).performClick();
		assertEquals(145, pw.getInputType()); // a text field that shows the password
		p.findViewById(R.id.dialog_right_checkid).performClick();
		assertEquals(129, pw.getInputType());
		p.findViewById(R.id.dialog_connect_confirmid).performClick();
		waitToast(a, R.string.remote_connectsuccess);
		assertEquals("http://127.0.0.1:8088/webdav/", ConstantUtils.host);
		View root = a.getWindow().getDecorView();
		waitFor("remote listing", () -> texts(root).contains("far-away.txt"));
		assertTrue(far.requests.contains("PROPFIND /webdav/"));
		assertEquals("boxpw", new Dao(a).getPasswordUid("FAR123"));
		// again, remembered password filled in; remember unchecked forgets it
		ShadowToast.reset();
		// pw is still the field taken from the first popup. With the remember box unchecked, a
		// successful connect stores an empty password.
		p = tap(a, "FAR123", null);
		assertEquals("boxpw", pw.getText().toString());
		p.findViewById(R.id.dialog_left_checkid).performClick();
		p.findViewById(R.id.dialog_connect_confirmid).performClick();
		waitToast(a, R.string.remote_connectsuccess);
		assertEquals("", new Dao(a).getPasswordUid("FAR123"));
	}

	/**
	 * Builds RemoteConnectDialog directly instead of tapping a row; idling after confirm lets the
	 * tunnel start before host and the stored password are checked.
	 */
	@Test // job 9 through the connect dialog: confirm starts the tunnel with the typed password and keeps it
	public void connectDialogStartsTunnel() throws Exception {
		boxFile("far/far-away.txt", "remote box");
		far = new BoxServer(new File(boxRoot, "far"), 81);
		far.start();
		System.setProperty("tunnel.FAR123", "127.0.0.1:81");
		new Dao(RuntimeEnvironment.getApplication()).addUid("FAR123", "Uid");
		MainActivity a = open(R.id.left_remote_accessid);
		RemoteConnectDialog d = new RemoteConnectDialog(a, "FAR123");
		d.show();
		((EditText) d.findViewById(R.id.dialog_connect_edittextid)).setText("boxpw");
		d.findViewById(R.id.dialog_connect_confirmid).performClick();
		idle();
		assertEquals("http://127.0.0.1:8088/webdav/", ConstantUtils.host);
		assertEquals("boxpw", new Dao(a).getPasswordUid("FAR123"));
		waitFor("remote listing", () -> texts(a.getWindow().getDecorView()).contains("far-away.txt"));
	}

	@Test // the loading dialog builds, with its message and its icon's animation
	public void loadingDialogBuilds() {
		// The dialog is built on a plain activity, so it does not depend on MainActivity's
		// layouts.
		Dialog d = DialogUtil.getInstance().createLoadingDialog(Robolectric.buildActivity(Activity.class).setup().get(), "Wait");
		d.show();
		assertEquals("Wait", ((TextView) d.findViewById(R.id.tv_tip_message)).getText().toString());
		assertNotNull(d.findViewById(R.id.iv_loading).getAnimation());
	}

	/**
	 * An empty password is refused with a toast before any tunnel is made. NOBODY has no tunnel
	 * property, so the connect fails; the loading view is hidden, the list is usable again and
	 * host keeps its local value.
	 */
	@Test // job 9: an empty password; no box answers the UID
	public void connectFailureAndEmptyPassword() {
		MainActivity a = remote("NOBODY");
		tap(a, "NOBODY", "").findViewById(R.id.dialog_connect_confirmid).performClick();
		assertEquals(a.getString(R.string.remote_pwdnotnull), ShadowToast.getTextOfLatestToast());
		assertNull(ConstantUtils.m_P2p);
		tap(a, "NOBODY", "pw").findViewById(R.id.dialog_connect_confirmid).performClick();
		waitToast(a, R.string.remote_connectfailure);
		assertEquals(View.GONE, a.findViewById(R.id.rl_loading).getVisibility());
		assertTrue(a.findViewById(R.id.remote_listviewid).isEnabled());
		assertEquals("http://127.0.0.1/webdav/", ConstantUtils.host);
	}
}

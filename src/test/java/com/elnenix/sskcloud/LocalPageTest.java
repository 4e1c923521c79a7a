/*
 * Tests the phone-storage page of MainActivity under Robolectric, and uploads from that page to
 * the box. Each test writes files under external storage's "run" folder and opens that folder
 * through the UI with openLocal. It then acts on rows through the helpers: list and shown read
 * whichever view is visible, tap, select, bar and confirm act on it, and picker and confirmPick go
 * through FileMoveActivity. MainActivity is paused while the picker runs and resumed after it
 * closes. Before each test, fresh clears the static singletons. After each test, openGate frees
 * any throttled relay and closes it.
 */
package com.elnenix.sskcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.FileMoveActivity;
import com.elnenix.sskcloud.activity.ImageShowActivity;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.DBHelper;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.fragment.LocalFragment;
import com.elnenix.sskcloud.music.MusicPlayerActivity;
import com.elnenix.sskcloud.upload.UploadInfo;
import com.elnenix.sskcloud.upload.UploadManager;
import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

import standin.BoxServer;

/** Issue 5: the local page (phone storage) and uploading from it to the box. */
public class LocalPageTest extends AppTest {
	/**
	 * Kept so picker can pause MainActivity and confirmPick can resume it around FileMoveActivity.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity a;
	private File ext, home;
	private ServerSocket gate;
	/**
	 * Starts with no permits. In slowLink the relay takes one permit per byte of a PUT, so an
	 * upload stalls until the test releases bytes.
	 */
	private final Semaphore link = new Semaphore(0);

	@Before
	public void fresh() throws Exception {
		Field f = UploadService.class.getDeclaredField("UPLOAD_MANAGER"); // one per app; each test has a new app
		f.setAccessible(true);
		// With the field null, the next getUploadManager call builds a manager for this test's
		// app.
		f.set(null, null);
		f = DBHelper.class.getDeclaredField("mInstance"); // so is the database helper (it keeps the first app's files)
		f.setAccessible(true);
		f.set(null, null);
		// ConstantUtils is static and outlives a test, so the filter type is set to the same value
		// before each one.
		ConstantUtils.FILTERTYP = 4;
		ext = Environment.getExternalStorageDirectory();
		// Nothing is created here; local makes home and any subfolders the first time a file is
		// written.
		home = new File(ext, "run"); // beside the app's own AirCloud folder
	}

	@After
	public void openGate() throws Exception {
		// Releases 1 << 28 (268,435,456) permits, enough for any relay thread still waiting on a
		// PUT to finish before the gate closes.
		link.release(1 << 28);
		if (gate != null) gate.close();
	}

	/**
	 * The path may contain "/" (as in "zeta/inner.txt"); the missing parent folders are made
	 * first.
	 */
	private void local(String path, byte[] content) throws Exception {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** Starts the app, shows the local page and opens external storage's "run" in it. */
	private void openLocal() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		a = main.get();
		a.findViewById(R.id.title_localid).performClick();
		// Each wait lets the listing change before the next tap. The last wait only ends once
		// "run" is gone, which means run's contents have replaced the parent listing.
		waitFor("the storage root", () -> shown().contains(ext.getName()));
		tap(ext.getName());
		waitFor("external storage", () -> shown().contains("run"));
		tap("run");
		waitFor("run", () -> !shown().contains("run"));
	}

	private AbsListView list() {
		View v = LocalFragment.instanc.getView();
		PullToRefreshBase<?> p = v.findViewById(R.id.gridviewid);
		// The grid is used until list mode hides it, so visibility tells which of the two views is
		// current.
		if (p.getVisibility() != View.VISIBLE) p = v.findViewById(R.id.listviewid);
		return (AbsListView) p.getRefreshableView();
	}

	/** Names shown on the local page, in order. */
	private List<String> shown() {
		// Grid rows and list rows use different name ids. Each row adds whichever of the two it
		// has, and only rows that are laid out are read.
		return names(list(), R.id.file_nameid, R.id.list_file_nameid);
	}

	private static List<String> names(AbsListView l, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getChildCount(); i++)
			for (int id : ids) {
				TextView t = l.getChildAt(i).findViewById(id);
				if (t != null) out.add(t.getText().toString());
			}
		return out;
	}

	private static void click(AbsListView l, String name, int id) {
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = l.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(name)) {
				// The child index counts from the first visible row, so it is offset by
				// getFirstVisiblePosition to get the adapter position.
				l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
				idle();
				return;
			}
		}
		fail(name + " not shown");
	}

	private void tap(String name) {
		// The id to match follows the current mode: ListView rows use list_file_nameid, and grid
		// cells use file_nameid.
		click(list(), name, list() instanceof ListView ? R.id.list_file_nameid : R.id.file_nameid);
	}

	private void select(String... names) {
		for (String n : names) {
			AbsListView l = list();
			// Only grid ids are searched, so selection works in grid mode. The view is fetched
			// again for each name because a long click can rebuild its rows.
			int i = names(l, R.id.file_nameid).indexOf(n);
			l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
		}
		idle();
	}

	private void back() {
		// The key goes straight to the activity's onKeyDown, which is where the page handles going
		// up one folder.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private void bar(int id) {
		LocalFragment.instanc.getView().findViewById(id).performClick();
	}

	private static void confirm(String text) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A null text just presses OK, as for the delete prompt. Otherwise the dialog's own view
		// is an EditText, and the name is typed into it first, as for a new folder.
		if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Follows the next Intent the app started into FileMoveActivity; MainActivity pauses meanwhile. */
	private FileMoveActivity picker(int mode) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FileMoveActivity.class.getName(), i.getComponent().getClassName());
		// The mode extra is 3 for a multi-selection move, 2 for one row's move and 5 for an
		// upload, as the tests below use it.
		assertEquals(mode, i.getIntExtra("intflag", -1));
		// The pause comes before the picker is built, matching the order Android uses when one
		// activity starts another.
		main.pause();
		return Robolectric.buildActivity(FileMoveActivity.class, i).setup().get();
	}

	private static List<String> rows(FileMoveActivity m) {
		return names(m.findViewById(R.id.move_listviewid), R.id.move_list_file_nameid);
	}

	private static void pick(FileMoveActivity m, String... path) {
		for (String name : path) {
			waitFor(name + " in the picker", () -> rows(m).contains(name));
			click(m.findViewById(R.id.move_listviewid), name, R.id.move_list_file_nameid);
			// The tapped name disappearing shows the picker has gone into that folder before the
			// next name is sought.
			waitFor("inside " + name, () -> !rows(m).contains(name));
		}
	}

	/** Confirms in the picker, which closes; MainActivity comes back. */
	private void confirmPick(FileMoveActivity m) {
		m.findViewById(R.id.ll_move_confirm).performClick();
		idle();
		// The picker must close itself on confirm. Only then is MainActivity resumed, and it
		// refreshes from there.
		assertTrue(m.isFinishing());
		main.resume();
		idle();
	}

	@Test
	public void browseFoldersBackListAndFilter() throws Exception { // issue 5 job 1
		local("zeta/inner.txt", "in".getBytes());
		local("b.txt", "b".getBytes());
		local("a.mp3", "ID3".getBytes());
		openLocal();
		// Folders come before files, and each group is sorted by name, so "zeta" comes ahead of
		// "a.mp3".
		assertEquals(Arrays.asList("zeta", "a.mp3", "b.txt"), shown());
		tap("zeta");
		waitFor("zeta's listing", () -> shown().equals(Arrays.asList("inner.txt")));
		back();
		waitFor("back up", () -> shown().equals(Arrays.asList("zeta", "a.mp3", "b.txt")));
		a.findViewById(R.id.array_typeid).performClick();
		// array_typeid switches the page to list mode, after which list() returns the ListView.
		waitFor("list mode", () -> list() instanceof ListView && shown().size() == 3);
		a.findViewById(R.id.filter_musicid).performClick();
		waitFor("music only", () -> shown().equals(Arrays.asList("a.mp3")));
		a.findViewById(R.id.filter_allid).performClick();
		waitFor("all again", () -> shown().size() == 3);
		tap("zeta");
		waitFor("zeta in list mode", () -> shown().equals(Arrays.asList("inner.txt")));
		back();
		waitFor("run again", () -> shown().contains("zeta"));
		back();
		waitFor("external storage", () -> shown().contains("run"));
		back();
		waitFor("the storage root", () -> shown().contains(ext.getName()));
		assertTrue(ConstantUtils.END);
	}

	@Test
	public void goneFolderRefreshesEmpty() throws Exception { // a folder that cannot be listed any more
		local("zeta/inner.txt", "in".getBytes());
		openLocal();
		tap("zeta");
		waitFor("zeta's listing", () -> shown().equals(Arrays.asList("inner.txt")));
		// The file goes first because a folder that still holds a file cannot be deleted.
		// initfresh then lists a folder that no longer exists and should show no rows.
		new File(home, "zeta/inner.txt").delete();
		new File(home, "zeta").delete();
		LocalFragment.instanc.initfresh();
		waitFor("zeta shown empty", () -> shown().isEmpty());
	}

	@Test
	public void openLocalFileByType() throws Exception { // issue 5 job 2
		for (String n : new String[] { "p1.jpg", "p2.png", "s.mp3", "v.mp4", "doc.pdf" })
			local(n, n.getBytes());
		openLocal();
		tap("p2.png");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), i.getComponent().getClassName());
		// The viewer gets the full path, and aList holds only the folder's pictures in order. The
		// mp3, mp4 and pdf are left out.
		assertEquals(home + "/p2.png", i.getStringExtra("url"));
		assertEquals(Arrays.asList(home + "/p1.jpg", home + "/p2.png"), i.getStringArrayListExtra("aList"));
		tap("s.mp3");
		assertEquals(MusicPlayerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Music takes no extras: the path and a one-track list are placed in ConstantUtils' static
		// fields.
		assertEquals(home + "/s.mp3", ConstantUtils.curl);
		assertEquals(1, ConstantUtils.musicList.size());
		tap("v.mp4");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(home + "/v.mp4", i.getData().toString());
		tap("doc.pdf");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("file://" + home + "/doc.pdf", i.getData().toString());
		assertEquals("application/pdf", i.getType());
	}

	@Test
	public void newFolderAndDeleteSelected() throws Exception { // issue 5 job 3
		local("old/x.txt", "x".getBytes());
		local("b.txt", "b".getBytes());
		local("c.txt", "c".getBytes());
		openLocal();
		select("c.txt");
		bar(R.id.gridview_linear_addid);
		confirm("Trip");
		waitFor("the new folder", () -> shown().contains("Trip"));
		// c.txt was selected before the folder was made, but the delete below removes only old and
		// b.txt. Making the folder must therefore have cleared that selection.
		assertTrue(new File(home, "Trip").isDirectory());
		select("old", "b.txt");
		bar(R.id.gridview_linear_deleteid);
		confirm(null);
		waitFor("deleted", () -> shown().equals(Arrays.asList("Trip", "c.txt")));
		// The disk is checked as well as the page. The names are sorted because File.list gives no
		// fixed order.
		assertEquals(Arrays.asList("Trip", "c.txt"), Arrays.asList(home.list()).stream().sorted().toList());
	}

	@Test
	public void moveOneAndSelected() throws Exception { // issue 5 job 4
		local("dir/x.txt", "x".getBytes());
		local("b.txt", "bb".getBytes());
		local("c.txt", "cc".getBytes());
		openLocal();
		select("b.txt", "c.txt");
		bar(R.id.gridview_linear_moveid);
		FileMoveActivity m = picker(3);
		// The picker starts above external storage, so it is walked down to run, where the new
		// folder Dest is made and entered.
		pick(m, ext.getName(), "run");
		m.findViewById(R.id.move_new_folderid).performClick();
		confirm("Dest");
		pick(m, "Dest");
		confirmPick(m);
		assertEquals(a.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// Both files arrive intact: "bb" + "cc" read back as "bbcc".
		assertEquals("bb" + "cc", read(new File(home, "Dest/b.txt")) + read(new File(home, "Dest/c.txt")));
		waitFor("refreshed", () -> shown().equals(Arrays.asList("Dest", "dir")));
		// one item: the row's own move, in list mode (mode 2)
		a.findViewById(R.id.array_typeid).performClick();
		waitFor("list mode", () -> list() instanceof ListView && shown().size() == 2);
		list().getChildAt(2).findViewById(R.id.linear_moveid).performClick(); // header, Dest, dir
		// peek leaves the Intent queued, so picker can still take it. oldPath is the row's own
		// file.
		assertEquals(home + "/dir", shadowOf(a).peekNextStartedActivity().getStringExtra("oldPath"));
		m = picker(2);
		// The folder itself is moved, so x.txt ends up at Dest/dir/x.txt.
		pick(m, ext.getName(), "run", "Dest");
		confirmPick(m);
		assertEquals("x", read(new File(home, "Dest/dir/x.txt")));
		waitFor("refreshed", () -> shown().equals(Arrays.asList("Dest")));
	}

	@Test
	public void folderInSelectionAndPickerBack() throws Exception { // rules of jobs 4 and 5
		local("dir/x.txt", "x".getBytes());
		local("b.txt", "b".getBytes());
		openLocal();
		select("dir", "b.txt");
		bar(R.id.gridview_linear_uploadid);
		// With a folder in the selection, upload and move each refuse with a toast, and neither
		// starts the picker.
		assertEquals(a.getString(R.string.cloud_uploadfile), ShadowToast.getTextOfLatestToast());
		bar(R.id.gridview_linear_moveid);
		assertEquals(a.getString(R.string.cannotmovefile), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A second long press on dir deselects it, leaving b.txt. Move now opens the picker in
		// mode 3.
		select("dir");
		bar(R.id.gridview_linear_moveid);
		FileMoveActivity m = picker(3);
		pick(m, ext.getName(), "run");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Each back goes up one folder. Back at the picker's top closes it without moving
		// anything, so b.txt stays where it was.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitFor("up in the picker", () -> rows(m).contains("run"));
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitFor("the picker's top", () -> rows(m).contains(ext.getName()));
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(m.isFinishing());
		assertTrue(new File(home, "b.txt").exists());
	}

	@Test // issue 20 find 10: a row that showed an uploading file's name in yellow, recycled for another file
	public void recycledRowDropsUploadYellow() throws Exception {
		local("a.txt", "a".getBytes());
		local("b.txt", "b".getBytes());
		openLocal();
		UploadInfo u = new UploadInfo();
		u.setFileName("a.txt");
		u.setUploadState(UploadManager.UPLOAD_STATE_UPLOADING);
		// An entry in the UPLOADING state with a matching file name is what makes the adapter
		// color that row's name.
		UploadService.getUploadManager(a).getUpLoadInfoList().add(u);
		Adapter ad = list().getAdapter();
		// A null convertView makes the adapter inflate a new row; 0xffffff00 is opaque yellow.
		View v = ad.getView(0, null, null);
		TextView name = v.findViewById(R.id.file_nameid);
		assertEquals(0xffffff00, name.getCurrentTextColor());
		// The same view is passed back as convertView for position 1, so the yellow must be reset
		// to text_dark along with the new name.
		ad.getView(1, v, null);
		assertEquals("b.txt", name.getText().toString());
		assertEquals(a.getResources().getColor(R.color.text_dark), name.getCurrentTextColor());
	}

	/** Selects names, picks the box folder in FileMoveActivity mode 5 and confirms. */
	private void upload(String folder, String... names) {
		select(names);
		bar(R.id.gridview_linear_uploadid);
		FileMoveActivity m = picker(5);
		pick(m, folder);
		confirmPick(m);
	}

	private List<String> history() {
		List<String> out = new ArrayList<String>();
		// Names of finished uploads, in the order the Dao returns them.
		for (UploadInfo u : new Dao(a).getUploadedListInfo()) out.add(u.getFileName());
		return out;
	}

	/** A slow link: the box moves to port 8080; a relay on port 80 lets a PUT's bytes through as link permits. */
	private void slowLink() throws Exception {
		box.stop();
		// The box is moved so that port 80, the one the app talks to, can be taken by the relay in
		// front of it.
		box = new BoxServer(boxRoot, 8080);
		box.start();
		// Binding is retried because port 80 may still be held by the old box socket. SO_REUSEADDR
		// is set before bind, since it only takes effect then.
		waitFor("port 80 free", () -> { // the box's socket closes once its accept returns
			try {
				gate = new ServerSocket();
				gate.setReuseAddress(true);
				gate.bind(new InetSocketAddress("127.0.0.1", 80));
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		new Thread(() -> {
			try {
				while (true) {
					// Each app connection gets its own connection to the box. Closing gate in
					// openGate makes accept throw, which ends this loop.
					Socket c = gate.accept(), b = new Socket("127.0.0.1", 8080);
					relay(b, c, null);
					// Replies from the box flow freely. Only the app-to-box direction is throttled
					// by link.
					relay(c, b, link);
				}
			} catch (IOException e) { // closed
			}
		}).start();
	}

	private static void relay(Socket from, Socket to, Semaphore s) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[65536];
			boolean put = false;
			try {
				for (int n; (n = from.getInputStream().read(buf)) > 0; to.getOutputStream().write(buf, 0, n))
					if (put |= s != null && new String(buf, 0, 3).equals("PUT")) s.acquireUninterruptibly(n);
				// Once one side reaches end of stream both sockets close, which also ends the
				// relay running the other way.
				from.close();
				to.close();
			} catch (IOException e) {
			}
		});
		// Daemon threads, so a relay still blocked on read or on permits cannot keep the JVM
		// alive.
		t.setDaemon(true);
		t.start();
	}

	private static String row(View r) {
		// Example: "big.bin 3.00MB SUCCESS 100", which is the row's texts plus the progress bar's
		// value.
		return String.join(" ", texts(r)) + " " + ((ProgressBar) r.findViewById(R.id.upload_pb)).getProgress();
	}

	@Test
	public void uploadSelectedToBox() throws Exception { // issue 5 job 5
		// 3 << 20 is 3,145,728 bytes, shown as 3.00MB, and 24 << 20 is 25,165,824 bytes, shown as
		// 24.00MB. The fixed seeds give the same bytes on every run.
		byte[] big = new byte[3 << 20], big2 = new byte[24 << 20];
		new Random(5).nextBytes(big);
		new Random(6).nextBytes(big2);
		local("big.bin", big);
		local("u 2.txt", "second".getBytes());
		local("big2.bin", big2);
		boxFile("Inbox/keep.txt", "k");
		openLocal();
		// The upload tab is opened first so that its ListView exists and the listener can be
		// attached before any upload starts.
		a.findViewById(R.id.left_transportenumid).performClick();
		idle();
		a.findViewById(R.id.title_up).performClick();
		idle();
		ListView up = a.findViewById(R.id.upload_list);
		List<String> seen = new ArrayList<String>(); // every row of the upload list after each layout
		// Finished rows leave the list, so every layout is recorded. That way a state shown only
		// briefly, such as SUCCESS 100, can still be checked afterwards.
		up.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			for (int i = 0; i < up.getChildCount(); i++) seen.add(row(up.getChildAt(i)));
		});
		a.findViewById(R.id.left_person_cloudid).performClick();
		waitFor("the local page", () -> shown().contains("big.bin"));
		upload("Inbox", "big.bin", "u 2.txt"); // together
		a.findViewById(R.id.left_transportenumid).performClick();
		waitFor("both in the uploaded history", () -> history().size() == 2 && up.getChildCount() == 0
				&& new File(boxRoot, "Inbox/big.bin").length() == big.length);
		assertTrue(seen.toString(), seen.contains("big.bin 3.00MB SUCCESS 100") && seen.contains("u 2.txt 6B SUCCESS 100"));
		assertArrayEquals(big, Files.readAllBytes(new File(boxRoot, "Inbox/big.bin").toPath()));
		assertEquals("second", read(new File(boxRoot, "Inbox/u 2.txt")));
		// then another, over a slow link: the list follows it while it runs
		a.findViewById(R.id.left_person_cloudid).performClick();
		waitFor("the local page", () -> shown().contains("big2.bin"));
		slowLink();
		upload("Inbox", "big2.bin");
		a.findViewById(R.id.left_transportenumid).performClick();
		// No permits are free yet, so the PUT stalls and the row stays at UPLOADING.
		waitFor("the running upload", () -> up.getChildCount() == 1 && row(up.getChildAt(0)).startsWith("big2.bin 24.00MB UPLOADING"));
		int p = ((ProgressBar) up.getChildAt(0).findViewById(R.id.upload_pb)).getProgress();
		// 8 MiB of the 24 are let through, and the bar must move past its earlier value p.
		link.release(8 << 20);
		waitFor("progress", () -> ((ProgressBar) up.getChildAt(0).findViewById(R.id.upload_pb)).getProgress() > p);
		// The rest is released so the upload can finish.
		link.release(1 << 28);
		waitFor("the third in the history", () -> history().size() == 3 && up.getChildCount() == 0
				&& new File(boxRoot, "Inbox/big2.bin").length() == big2.length);
		assertEquals(Arrays.asList("big.bin", "u 2.txt", "big2.bin"), history());
		assertArrayEquals(big2, Files.readAllBytes(new File(boxRoot, "Inbox/big2.bin").toPath()));
	}
}

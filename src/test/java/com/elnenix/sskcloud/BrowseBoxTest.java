/*
 * Tests browsing the box's /webdav/ folder and the phone's folder on the main screen. It covers
 * listing order, folder navigation and Back, pull-to-refresh, the list/grid toggle and type
 * filters, check mode, thumbnails, and the offline dialog. Helpers find the pull-to-refresh grid
 * or list by id and find rows by the text in their name view. They act on rows by item click, by
 * calling the long-press listener or by synthetic touch events, each followed by idle so that
 * posted work runs. Effects on the box side are checked through box.requests, which is counted
 * under the list's own lock.
 */
package com.elnenix.sskcloud;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.fragment.RemoteAccessFragment;
import com.elnenix.sskcloud.utils.ConnectDialog;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Issue 3: browsing the box's /webdav/ folder (and the phone's) on the person-cloud screen. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BrowseBoxTest extends AppTest {
	private MainActivity a;

	@Before
	public void resetFilter() {
		// FILTERTYP is static and survives between tests. Setting it to 4 before each test shows
		// every type again, since the filter test changes it.
		ConstantUtils.FILTERTYP = 4;
	}

	private PullToRefreshAdapterViewBase<?> ptr(int id) {
		return (PullToRefreshAdapterViewBase<?>) a.findViewById(id);
	}

	private AbsListView view(int id) {
		// The adapter view inside the pull-to-refresh wrapper. Rows are read and clicks are sent
		// through it.
		return ptr(id).getRefreshableView();
	}

	private static TextView nameOf(View row) {
		View t = row.findViewById(R.id.file_nameid);
		// Grid cells carry file_nameid and list rows carry list_file_nameid, so one helper serves
		// both. A child with neither, such as the list's pull indicator row, yields null and is
		// skipped by names and row.
		return (TextView) (t != null ? t : row.findViewById(R.id.list_file_nameid));
	}

	/** Names shown by the grid's or list's rows, in order. */
	private static List<String> names(AbsListView g) {
		List<String> out = new ArrayList<String>();
		// Only the children laid out now are read, so names reflects the rows on screen, not the
		// whole adapter.
		for (int i = 0; i < g.getChildCount(); i++)
			if (nameOf(g.getChildAt(i)) != null) out.add(nameOf(g.getChildAt(i)).getText().toString());
		return out;
	}

	private static View row(AbsListView g, String name) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (nameOf(g.getChildAt(i)) != null && name.equals(nameOf(g.getChildAt(i)).getText().toString())) return g.getChildAt(i);
		// The failure message lists what is shown, for example "b.txt not shown in [Dir, a.txt]".
		throw new AssertionError(name + " not shown in " + names(g));
	}

	private static void tap(AbsListView g, String name) {
		View r = row(g, name);
		// The position is taken from the view, so an extra indicator row ahead of the items does
		// not shift which item is clicked.
		g.performItemClick(r, g.getPositionForView(r), 0);
		idle();
	}

	private static void longPress(AbsListView g, String name) {
		View r = row(g, name);
		// The long-click listener is called directly rather than through a timed touch, so no
		// long-press delay has to pass.
		g.getOnItemLongClickListener().onItemLongClick(g, r, g.getPositionForView(r), 0);
		idle();
	}

	/** A finger dragged down the pull-to-refresh view from its top. */
	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10, three MOVEs to 40, 120 and 400, then UP at 400: a 390-pixel drag downward,
		// which the tests expect to start a refresh.
		int[] act = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] y = { 10, 40, 120, 400, 400 };
		for (int i = 0; i < act.length; i++) {
			// All events share one down time, are 20 ms apart, sit at x 20 and carry no meta
			// state.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, act[i], 20, y[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean connectDialogShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ConnectDialog && d.isShowing();
	}

	private long propfinds() {
		// The count holds the list's lock while it streams, so requests that arrive meanwhile
		// cannot disturb the iteration.
		synchronized (box.requests) {
			return box.requests.stream().filter(r -> r.startsWith("PROPFIND")).count();
		}
	}

	private void back() {
		// Calls the activity's onKeyDown directly, which is the path where the app handles Back
		// between folders.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private MainActivity open(String... expected) {
		a = startApp();
		// Waits for the exact order, so it also checks the sorting, for example Zeta, 2.txt,
		// alpha.txt.
		waitFor("the box's top folder", () -> names(view(R.id.cloud_gridviewid)).equals(asList(expected)));
		return a;
	}

	@Test // job 1
	public void opensBoxTopFolderAsGridFoldersFirst() throws Exception {
		boxFile("alpha.txt", "a");
		boxFile("Zeta/z.txt", "z");
		boxFile("2.txt", "2");
		// The folder Zeta comes before the files, and "2.txt" comes before "alpha.txt" because '2'
		// sorts before 'a'.
		open("Zeta", "2.txt", "alpha.txt");
		assertTrue(shown(R.id.cloud_gridviewid));
		assertFalse(shown(R.id.cloud_listviewid));
		assertTrue(box.requests.contains("PROPFIND /webdav/"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
		assertFalse(connectDialogShown());
	}

	@Test // job 2: names with spaces and non-ASCII go through the hrefs; Back stops at the top folder
	public void tapFolderAndBackUpToTheTop() throws Exception {
		boxFile("My Photos/照片 2024/a b.txt", "x");
		boxFile("My Photos/p.txt", "p");
		boxFile("top.txt", "t");
		open("My Photos", "top.txt");
		AbsListView g = view(R.id.cloud_gridviewid);
		tap(g, "My Photos");
		// Folders still come first inside a subfolder, and the names show as written.
		waitFor("My Photos", () -> names(g).equals(asList("照片 2024", "p.txt")));
		tap(g, "照片 2024");
		waitFor("照片 2024", () -> names(g).equals(asList("a b.txt")));
		back();
		waitFor("back in My Photos", () -> names(g).equals(asList("照片 2024", "p.txt")));
		back();
		waitFor("back at the top", () -> names(g).equals(asList("My Photos", "top.txt")));
		back(); // at the top: the exit tip, the browser stays on the box's top folder
		assertEquals(a.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		// CLOUDCURRENTDIR holds the folder being shown; at the top it is the box's webdav folder
		// without a trailing slash.
		assertEquals("http://127.0.0.1/webdav", ConstantUtils.CLOUDCURRENTDIR);
	}

	@Test // job 3
	public void pullDownReadsTheFolderAgain() throws Exception {
		boxFile("old.txt", "o");
		open("old.txt");
		// Counting PROPFINDs before and after the pull proves that it sent exactly one new folder
		// read.
		long before = propfinds();
		boxFile("new.txt", "n");
		pull(ptr(R.id.cloud_gridviewid));
		waitFor("the new file", () -> names(view(R.id.cloud_gridviewid)).equals(asList("new.txt", "old.txt")));
		// The spinner must stop once the new listing is shown.
		assertFalse(ptr(R.id.cloud_gridviewid).isRefreshing());
		assertEquals(before + 1, propfinds());
	}

	@Test // job 4
	public void listGridToggleAndFilterOnBothPages() throws Exception {
		// Files made in the parent of external storage show on the phone page, as the waits below
		// check.
		File phone = Environment.getExternalStorageDirectory().getParentFile();
		for (String n : new String[] { "lpic.jpg", "lsong.mp3", "lclip.mp4" })
			new File(phone, n).createNewFile();
		boxFile("pic.jpg", "x");
		boxFile("song.mp3", "s");
		boxFile("clip.mp4", "c");
		boxFile("Docs/d.txt", "d");
		open("Docs", "clip.mp4", "pic.jpg", "song.mp3");
		// The phone page loads its listing on its own. Waiting here keeps the later checks from
		// racing its first listing.
		waitFor("the phone page", () -> names(view(R.id.gridviewid)).contains("lsong.mp3"));
		// One toggle switches both pages, box and phone, from grid to list, and a second switches
		// both back.
		click(R.id.array_typeid);
		waitFor("both lists", () -> shown(R.id.cloud_listviewid) && shown(R.id.listviewid)
				&& names(view(R.id.cloud_listviewid)).equals(asList("Docs", "clip.mp4", "pic.jpg", "song.mp3"))
				&& names(view(R.id.listviewid)).contains("lsong.mp3"));
		assertFalse(shown(R.id.cloud_gridviewid) || shown(R.id.gridviewid));
		click(R.id.array_typeid);
		waitFor("both grids", () -> shown(R.id.cloud_gridviewid) && shown(R.id.gridviewid) && !shown(R.id.listviewid));
		// Each filter keeps one type. Picture keeps pic.jpg, music keeps song.mp3 and media keeps
		// clip.mp4 on the box, and the phone keeps the same names with a leading l.
		int[] filters = { R.id.filter_pictureid, R.id.filter_musicid, R.id.filter_mediaid };
		String[] kept = { "pic.jpg", "song.mp3", "clip.mp4" };
		for (int i = 0; i < 3; i++) {
			// The drop button opens the filter panel, and picking a filter closes it again.
			click(R.id.dropid);
			assertTrue(shown(R.id.filter_linearlayoutid));
			click(filters[i]);
			String k = kept[i];
			waitFor("filter " + k, () -> names(view(R.id.cloud_gridviewid)).equals(asList(k))
					&& names(view(R.id.gridviewid)).equals(asList("l" + k)));
			assertFalse(shown(R.id.filter_linearlayoutid));
		}
		click(R.id.dropid);
		click(R.id.filter_allid);
		waitFor("all again", () -> names(view(R.id.cloud_gridviewid)).equals(asList("Docs", "clip.mp4", "pic.jpg", "song.mp3"))
				&& names(view(R.id.gridviewid)).containsAll(asList("lpic.jpg", "lsong.mp3", "lclip.mp4")));
	}

	@Test // the page titles: the shown page's is white, the other's the layout's dark text
	public void titleColorsFollowThePage() throws Exception {
		// With no files, open waits for an empty grid.
		open();
		click(R.id.title_localid);
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.title_localid)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.text_dark), ((TextView) a.findViewById(R.id.title_airid)).getCurrentTextColor());
	}

	private boolean checked(AbsListView g, String name) {
		// A row counts as checked when its checkid mark is visible.
		return row(g, name).findViewById(R.id.checkid).getVisibility() == View.VISIBLE;
	}

	@Test // job 5
	public void selectOneOrAllShowsAndHidesTheBottomBar() throws Exception {
		boxFile("a.txt", "a");
		boxFile("b.txt", "b");
		boxFile("Dir/x.txt", "x");
		open("Dir", "a.txt", "b.txt");
		AbsListView g = view(R.id.cloud_gridviewid);
		// A long press enters check mode with only that item checked.
		longPress(g, "a.txt");
		assertTrue(checked(g, "a.txt") && !checked(g, "b.txt"));
		assertTrue(shown(R.id.gridview_linear_itemid) && shown(R.id.tv_all_checkid) && shown(R.id.tv_un_checkid));
		// The toggle and filter buttons are hidden while items are checked.
		assertFalse(shown(R.id.array_typeid) || shown(R.id.dropid));
		click(R.id.tv_all_checkid);
		assertTrue(checked(g, "Dir") && checked(g, "a.txt") && checked(g, "b.txt"));
		click(R.id.tv_un_checkid);
		// Unchecking all leaves check mode: the bar disappears and the toggle and filter come
		// back.
		assertFalse(checked(g, "Dir") || checked(g, "a.txt") || shown(R.id.gridview_linear_itemid) || shown(R.id.tv_all_checkid));
		assertTrue(shown(R.id.array_typeid) && shown(R.id.dropid));
		longPress(g, "b.txt");
		tap(g, "b.txt"); // in check mode a tap unchecks instead of opening
		assertFalse(checked(g, "b.txt") || shown(R.id.gridview_linear_itemid) || shown(R.id.tv_all_checkid));
	}

	@Test // the list's pull indicator is its first row: taps must still reach the tapped item on both pages
	public void listRowsActOnTheTappedItem() throws Exception {
		File phone = Environment.getExternalStorageDirectory().getParentFile();
		new File(phone, "ldirA").mkdir();
		new File(phone, "ldirB").mkdir();
		new File(phone, "ldirB/inB.txt").createNewFile();
		boxFile("a.txt", "a");
		boxFile("b.txt", "b");
		boxFile("Dir/x.txt", "x");
		open("Dir", "a.txt", "b.txt");
		click(R.id.array_typeid);
		AbsListView l = view(R.id.cloud_listviewid), p = view(R.id.listviewid);
		// Three names means the pull indicator row is not counted, since nameOf gives null for it.
		waitFor("lists", () -> names(l).size() == 3 && names(p).contains("ldirB"));
		// The row's drop button works on a.txt; then the tap must still reach b.txt even though
		// the indicator is the list's first child.
		row(l, "a.txt").findViewById(R.id.list_dropid).performClick();
		idle();
		tap(l, "b.txt");
		// The items are Dir, a.txt and b.txt. The drop on a.txt checked a.txt, and in check mode
		// the tap checked b.txt, leaving Dir unchecked.
		assertEquals(asList(false, true, true), CloudFragment.instanc.listselected);
		assertTrue(shown(R.id.gridview_linear_itemid));
		// On the phone list, tapping a folder opens it.
		tap(p, "ldirB");
		waitFor("ldirB opened", () -> names(p).equals(asList("inB.txt")));
	}

	@Test // job 6
	public void pictureThumbnailIsLoadedFromTheBox() throws Exception {
		String name = "t" + System.nanoTime() + ".png"; // no cached copy from an earlier run
		// A 7 by 5 picture, so its size proves that the bitmap shown came from this file.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(boxRoot, name));
		open(name);
		View cell = row(view(R.id.cloud_gridviewid), name);
		android.widget.ImageView img = cell.findViewById(R.id.file_imageid);
		// The loaded image arrives as a TransitionDrawable whose second layer holds the bitmap.
		waitFor("the thumbnail", () -> img.getDrawable() instanceof TransitionDrawable);
		BitmapDrawable b = (BitmapDrawable) ((TransitionDrawable) img.getDrawable()).getDrawable(1);
		assertEquals(7, b.getBitmap().getWidth());
		assertEquals(5, b.getBitmap().getHeight());
		assertTrue(box.requests.contains("GET /webdav/" + name));
		// The progress spinner is hidden once the thumbnail is shown.
		assertFalse(cell.findViewById(R.id.img_pb).getVisibility() == View.VISIBLE);
	}

	@Test // job 7 (and the remote-access screen reads the box: job 8)
	public void offlineTapOrPullShowsConnectDialog() throws Exception {
		boxFile("Dir/x.txt", "x");
		open("Dir");
		// Clearing the active network makes the app treat itself as offline from here on.
		setConnected(false);
		long before = propfinds();
		tap(view(R.id.cloud_gridviewid), "Dir");
		assertTrue(connectDialogShown());
		// The dialog's Wi-Fi button opens the system Wi-Fi settings and closes the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.connect_wifiid).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(connectDialogShown());
		pull(ptr(R.id.cloud_gridviewid));
		assertTrue(connectDialogShown());
		assertFalse(ptr(R.id.cloud_gridviewid).isRefreshing());
		// Neither the tap nor the pull sent a folder read to the box while offline.
		assertEquals(before, propfinds());
		// The remote button switches to the remote-access fragment, which then sends DEVINFOGET to
		// the box.
		ShadowDialog.getLatestDialog().findViewById(R.id.connect_remoteid).performClick();
		idle();
		boolean remote = false;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			remote |= f instanceof RemoteAccessFragment && f.isVisible();
		assertTrue(remote);
		waitFor("the box's device info", () -> box.requests.contains("DEVINFOGET /webdav/"));
	}

	@Test // a gateway that answers 200 is a router, not the box: empty folder and the connect dialog
	public void gatewayThatIsNotTheBox() throws Exception {
		// The box server is stopped to free port 80 for a plain server that answers 200 to every
		// request.
		box.stop();
		ServerSocket router = new ServerSocket();
		// Address reuse lets bind take port 80 right after the box server has released it.
		router.setReuseAddress(true);
		router.bind(new InetSocketAddress("127.0.0.1", 80));
		Thread t = new Thread(() -> {
			while (true)
				try (Socket s = router.accept()) {
					InputStream in = s.getInputStream();
					String head = "";
					// Reads the request head byte by byte up to the blank line.
					for (int c; !head.endsWith("\r\n\r\n") && (c = in.read()) != -1;) head += (char) c;
					java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
					// Skips any body by its Content-Length, so a request with a body is fully read
					// before the answer is sent.
					for (int n = m.find() ? Integer.parseInt(m.group(1)) : 0; n > 0; n--) in.read();
					// Each request gets an empty 200 answer, and the connection closes.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				} catch (Exception e) {
					// Closing the server socket makes accept throw, and the thread then ends. Any
					// other error leaves it serving.
					if (router.isClosed()) return;
				}
		});
		t.setDaemon(true);
		t.start();
		try {
			a = startApp();
			waitFor("the connect dialog", BrowseBoxTest::connectDialogShown);
			// An answer without a listing gives zero items.
			assertEquals(0, view(R.id.cloud_gridviewid).getCount());
		} finally {
			router.close();
			t.join(); // the port is free once accept() has returned
		}
		pull(ptr(R.id.cloud_gridviewid)); // nothing answers now: still empty, the spinner stops
		waitFor("the spinner to stop", () -> !ptr(R.id.cloud_gridviewid).isRefreshing());
		assertEquals(0, view(R.id.cloud_gridviewid).getCount());
	}
}

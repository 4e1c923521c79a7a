/*
 * Tests the cloud page's file actions against files in the box folder: making folders, deleting,
 * moving through FileMoveActivity, downloading, opening by type and sharing pictures. Each test
 * seeds files with boxFile0 and opens the app with open(), which resets shared static settings and
 * waits for a known name. It then checks items by long press and presses bar buttons by id.
 * Results are checked on disk under boxRoot, in the page's shown texts, in toasts, and in the
 * intents the activity started. Activities that the app starts are built here from the recorded
 * intent, as mover() does for the picker.
 */
package com.elnenix.sskcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.FileMoveActivity;
import com.elnenix.sskcloud.activity.ImageShowActivity;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.music.Music;
import com.elnenix.sskcloud.music.MusicPlayerActivity;
import com.elnenix.sskcloud.utils.Attach;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.ShareParam;
import com.elnenix.sskcloud.video.play.MMedia;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Issue 4: the cloud page's new folder, delete, move, download and opening files, against the box stand-in. */
public class CloudPageTest extends AppTest {
	private MainActivity act;

	private View page() {
		// CloudFragment keeps its current instance in a static field, and the page's view is
		// reached through that field.
		return CloudFragment.instanc.getView();
	}

	private void open(String shown) {
		ConstantUtils.FILTERTYP = 4; // no type filter, box over Wi-Fi (other tests may change these)
		// isFirst and musicIsPlaying are static as well and survive between tests, so each run
		// resets them to true and false.
		ConstantUtils.isFirst = true;
		ConstantUtils.musicIsPlaying = false;
		act = startApp();
		// Waits for one known name, so the listing has arrived before any action.
		waitFor("the box's listing", () -> texts(page()).contains(shown));
	}

	private AdapterView<?> grid() {
		return ((PullToRefreshGridView) page().findViewById(R.id.cloud_gridviewid)).getRefreshableView();
	}

	private static View row(AdapterView<?> list, String name) {
		// Matches a row when any shown text in it equals the name. Returns null when no such row
		// is laid out, which tap waits on.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
		return null;
	}

	private static void tap(AdapterView<?> list, String name) {
		// Rows appear only after a listing or a folder read, so tap waits for the row first.
		waitFor(name + " shown", () -> row(list, name) != null);
		View v = row(list, name);
		int p = list.getPositionForView(v);
		// The position is passed as the item id too.
		list.performItemClick(v, p, p);
		idle();
	}

	/** Long-presses grid items: each toggles its check. */
	private void check(String... names) {
		AdapterView<?> g = grid();
		for (String n : names) {
			View v = row(g, n);
			int p = g.getPositionForView(v);
			// The listener is called directly, with no long-press delay. Calling it on a checked
			// item unchecks it, so checking the same name twice leaves it unchecked.
			g.getOnItemLongClickListener().onItemLongClick(g, v, p, p);
		}
		idle();
	}

	private void bar(int id) {
		page().findViewById(id).performClick();
		idle();
	}

	private static void confirm(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null leaves the dialog's text alone, as for the delete prompt. Otherwise the first
		// EditText found gets the text.
		if (text != null) editText(d.getWindow().getDecorView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static EditText editText(View v) {
		if (v instanceof EditText) return (EditText) v;
		// A depth-first search through the dialog's views that returns the first EditText, or null
		// when there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editText(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}

	private Intent next(Activity a) {
		// Takes the started intent off the queue, so each call sees the next one.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("an activity started", i != null);
		return i;
	}

	private FileMoveActivity mover() {
		// The app's intent is fed into a new FileMoveActivity, since Robolectric only records
		// started activities and does not run them.
		return Robolectric.buildActivity(FileMoveActivity.class, next(act)).setup().get();
	}

	private static AdapterView<?> moveList(Activity m) {
		return (AdapterView<?>) m.findViewById(R.id.move_listviewid);
	}

	private String str(int id) {
		return act.getString(id);
	}

	@Test // issue 4 job 1
	public void newFolderOnBox() {
		boxFile0("Docs/a.txt");
		open("Docs");
		// The add button sits on the bar, which shows only while something is checked.
		check("Docs");
		bar(R.id.gridview_linear_addid);
		// A name with a space must arrive on disk as a folder named Trips 2.
		confirm("Trips 2");
		waitFor("Trips 2 on the box and listed",
				() -> new File(boxRoot, "Trips 2").isDirectory() && texts(page()).contains("Trips 2"));
		check("Docs");
		bar(R.id.gridview_linear_addid);
		// Asking for the name Docs again gives the cloud_rename toast.
		confirm("Docs");
		waitFor("the duplicate-name toast", () -> str(R.string.cloud_rename).equals(ShadowToast.getTextOfLatestToast()));
		// There is only one MKCOL, so the duplicate name was refused without a request to the box.
		assertEquals(1, box.requests.stream().filter(r -> r.startsWith("MKCOL")).count());
	}

	@Test // issue 4 job 2
	public void deleteSelected() {
		boxFile0("Old/x.txt");
		boxFile0("junk.txt");
		boxFile0("keep.txt");
		open("junk.txt");
		// A folder and a file together, checking that a folder is deleted along with its content.
		check("Old", "junk.txt");
		assertEquals(View.VISIBLE, page().findViewById(R.id.gridview_linear_itemid).getVisibility());
		bar(R.id.gridview_linear_deleteid);
		// Null confirms the delete prompt without entering any text.
		confirm(null);
		waitFor("Old and junk.txt gone", () -> !new File(boxRoot, "Old").exists() && !new File(boxRoot, "junk.txt").exists()
				&& !texts(page()).contains("Old") && !texts(page()).contains("junk.txt"));
		assertTrue(texts(page()).contains("keep.txt"));
	}

	@Test // a refresh's listing has come but is not shown yet: the check and delete act on the items shown
	public void deleteWhileRefreshing() throws Exception {
		boxFile0("b.txt");
		boxFile0("c.txt");
		open("c.txt");
		boxFile0("a.txt");
		// initfresh starts a folder read. The loop below waits until its result is queued on the
		// main looper, leaving it unprocessed.
		CloudFragment.instanc.initfresh();
		// isIdle is true while nothing is queued, so the loop ends once the listing's message is
		// waiting and fails after 15 seconds.
		for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10))
			assertTrue("the refresh's listing", System.currentTimeMillis() < end);
		AdapterView<?> g = grid();
		View v = row(g, "b.txt");
		// The shown items are b.txt and c.txt; a.txt exists only in the queued listing.
		g.getOnItemLongClickListener().onItemLongClick(g, v, g.getPositionForView(v), 0);
		page().findViewById(R.id.gridview_linear_deleteid).performClick();
		confirm(null);
		// a.txt on screen shows that the later listing was not lost, while b.txt, the pressed
		// item, is the one removed.
		waitFor("b.txt gone", () -> !new File(boxRoot, "b.txt").exists() && texts(page()).contains("a.txt") && !texts(page()).contains("b.txt"));
		assertTrue(new File(boxRoot, "a.txt").exists() && new File(boxRoot, "c.txt").exists());
	}

	@Test // issue 4 job 3, mode 1: the row's move, into a folder made in the picker
	public void moveOneItem() {
		boxFile0("Trips/old.txt");
		boxFile0("plan.txt");
		open("plan.txt");
		// The row's move button exists only in the list view, so the page is switched first.
		act.findViewById(R.id.array_typeid).performClick();
		AdapterView<?> list = ((PullToRefreshListView) page().findViewById(R.id.cloud_listviewid)).getRefreshableView();
		waitFor("the list view", () -> row(list, "plan.txt") != null);
		row(list, "plan.txt").findViewById(R.id.linear_moveid).performClick();
		FileMoveActivity m = mover();
		tap(moveList(m), "Trips");
		waitFor("Trips listed", () -> texts(moveList(m)).contains("old.txt"));
		// The picker's new-folder button makes 2024 inside Trips, the folder open in the picker.
		m.findViewById(R.id.move_new_folderid).performClick();
		confirm("2024");
		tap(moveList(m), "2024");
		m.findViewById(R.id.ll_move_confirm).performClick();
		// The picker finishes itself after the move.
		waitFor("plan.txt moved", () -> new File(boxRoot, "Trips/2024/plan.txt").isFile() && m.isFinishing());
		assertEquals(str(R.string.success), ShadowToast.getTextOfLatestToast());
		// The cloud page reads its folder again, and plan.txt is no longer at the top.
		waitFor("the cloud page refreshed", () -> !texts(page()).contains("plan.txt"));
	}

	@Test // issue 4 job 3, mode 4: the selected files; a folder among them is refused
	public void moveSelected() {
		boxFile0("Trips/x.txt");
		boxFile0("a.txt");
		boxFile0("b.txt");
		open("b.txt");
		check("Trips", "a.txt");
		// With a folder checked, the move is refused by a toast and no picker starts.
		bar(R.id.gridview_linear_moveid);
		assertEquals(str(R.string.cannotmovefile), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		// Checking Trips again unchecks it and adds b.txt, leaving only the two files checked.
		check("Trips", "b.txt");
		bar(R.id.gridview_linear_moveid);
		FileMoveActivity m = mover();
		tap(moveList(m), "Trips");
		m.findViewById(R.id.ll_move_confirm).performClick();
		waitFor("both moved and the page refreshed", () -> new File(boxRoot, "Trips/a.txt").isFile()
				&& new File(boxRoot, "Trips/b.txt").isFile() && !texts(page()).contains("a.txt") && !texts(page()).contains("b.txt"));
		assertEquals(str(R.string.success), ShadowToast.getTextOfLatestToast());
	}

	@Test // issue 4 job 3: the chosen folder is gone before confirm: failure toast, nothing moved
	public void moveFails() throws Exception {
		boxFile0("Trips/x.txt");
		boxFile0("plan.txt");
		open("plan.txt");
		act.findViewById(R.id.array_typeid).performClick();
		AdapterView<?> list = ((PullToRefreshListView) page().findViewById(R.id.cloud_listviewid)).getRefreshableView();
		waitFor("the list view", () -> row(list, "plan.txt") != null);
		row(list, "plan.txt").findViewById(R.id.linear_moveid).performClick();
		FileMoveActivity m = mover();
		tap(moveList(m), "Trips");
		// Trips is removed on disk after it was chosen, so moving into it fails.
		new File(boxRoot, "Trips/x.txt").delete();
		new File(boxRoot, "Trips").delete();
		m.findViewById(R.id.ll_move_confirm).performClick();
		waitFor("the failure toast", () -> str(R.string.failure).equals(ShadowToast.getTextOfLatestToast()) && m.isFinishing());
		// plan.txt stays where it was.
		assertTrue(new File(boxRoot, "plan.txt").isFile());
	}

	@Test // issue 4 job 3, mode 4: one selected file is gone before confirm: the other moves, failure toast, page read again
	public void moveSelectedOneFails() {
		boxFile0("Trips/x.txt");
		boxFile0("a.txt");
		boxFile0("b.txt");
		open("b.txt");
		check("a.txt", "b.txt");
		bar(R.id.gridview_linear_moveid);
		FileMoveActivity m = mover();
		tap(moveList(m), "Trips");
		// b.txt is removed after it was checked, so only a.txt can move.
		new File(boxRoot, "b.txt").delete();
		m.findViewById(R.id.ll_move_confirm).performClick();
		waitFor("the failure toast", () -> str(R.string.failure).equals(ShadowToast.getTextOfLatestToast()) && m.isFinishing());
		assertTrue(new File(boxRoot, "Trips/a.txt").isFile());
		// The page reads the folder again even though one move failed.
		waitFor("the cloud page refreshed", () -> !texts(page()).contains("a.txt"));
	}

	@Test // issue 4 job 4 (names are saved decoded: "my clip.bin")
	public void downloadSelected() throws Exception {
		// 300000 random bytes from a fixed seed, so the download must carry a large body byte for
		// byte.
		byte[] data = new byte[300000];
		new Random(4).nextBytes(data);
		Files.write(new File(boxRoot, "my clip.bin").toPath(), data);
		boxFile0("note.txt");
		boxFile0("Trips/x.txt");
		File saved = new File(Environment.getExternalStorageDirectory().getParentFile(), "Saved");
		saved.mkdirs();
		open("note.txt");
		// Trips is a folder, so the download is refused by a toast and no picker starts.
		check("Trips", "note.txt");
		bar(R.id.gridview_linear_downloadid);
		assertEquals(str(R.string.cloud_downloadfile), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		// Trips toggles off and my clip.bin is added, leaving two files checked.
		check("Trips", "my clip.bin");
		bar(R.id.gridview_linear_downloadid);
		FileMoveActivity m = mover();
		// In the picker, the phone folder Saved is chosen as the target.
		tap(moveList(m), "Saved");
		m.findViewById(R.id.ll_move_confirm).performClick();
		idle();
		assertEquals(str(R.string.download), ShadowToast.getTextOfLatestToast());
		List<DownloadInfo> mine = new ArrayList<>();
		// The manager's list may hold other downloads, so only finished ones saved under Saved are
		// counted.
		waitFor("both downloads done", () -> {
			mine.clear();
			for (DownloadInfo d : DownloadService.getDownloadManager(act).getDownloadInfoList())
				if (d.getFileSavePath().startsWith(saved.getPath()) && d.getState() == HttpHandler.State.SUCCESS) mine.add(d);
			return mine.size() == 2;
		});
		// The name with a space is saved decoded, and the bytes match exactly.
		assertArrayEquals(data, Files.readAllBytes(new File(saved, "my clip.bin").toPath()));
		assertEquals("note.txt", new String(Files.readAllBytes(new File(saved, "note.txt").toPath()), "UTF-8"));
	}

	@Test // issue 20 find 30: download tapped on many list rows at once; each file is saved under its own name
	public void listRowDownloadsTogether() {
		for (int i = 0; i < 20; i++)
			boxFile0("f" + i + ".txt");
		open("f1.txt");
		Adapter ad = listAdapter();
		List<View> taps = new ArrayList<>();
		// Each view comes from getView with no old view passed in, so each download button belongs
		// to its own row.
		for (int i = 0; i < ad.getCount(); i++)
			taps.add(ad.getView(i, null, null).findViewById(R.id.linear_uploadid));
		// All the clicks happen before any idle, so the downloads start together.
		for (View v : taps)
			v.performClick();
		for (int i = 0; i < 20; i++) {
			String n = "f" + i + ".txt";
			waitFor(n + " saved", () -> {
				try {
					// Each file's content is its own name, so a file saved under another file's
					// name fails the match.
					return n.equals(new String(Files.readAllBytes(new File(ConstantUtils.DOWN_SDPATH, n).toPath()), "UTF-8"));
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	@Test // issue 20 finds 8, 9: a row that showed a downloading name in red, recycled for another file
	public void recycledRowDropsDownloadRed() {
		boxFile0("a.txt");
		boxFile0("b.txt");
		open("b.txt");
		// A download record for a.txt in the LOADING state; added to the manager's list, it makes
		// a.txt's rows show red.
		DownloadInfo d = new DownloadInfo();
		d.setFileName("a.txt");
		d.setState(HttpHandler.State.LOADING);
		List<DownloadInfo> all = DownloadService.getDownloadManager(act).getDownloadInfoList();
		all.add(d);
		try {
			// The grid marks the name with the resource color red, and the list with Color.RED.
			recycle(grid().getAdapter(), R.id.file_nameid, act.getResources().getColor(R.color.red));
			recycle(listAdapter(), R.id.list_file_nameid, Color.RED);
		} finally {
			// Removed in finally so that later tests do not see the record.
			all.remove(d);
		}
	}

	/** Switches the page to the list view; its adapter, without the list's header. */
	private Adapter listAdapter() {
		act.findViewById(R.id.array_typeid).performClick();
		ListView l = ((PullToRefreshListView) page().findViewById(R.id.cloud_listviewid)).getRefreshableView();
		waitFor("the list view", () -> l.getAdapter() != null);
		// The list has a header row, so the wrapped adapter is used; its positions 0 and 1 hold
		// a.txt and b.txt.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Binds a.txt's row (red), then gives its view to b.txt's row. */
	private void recycle(Adapter ad, int name, int red) {
		// Position 0 is a.txt, bound with no old view.
		View v = ad.getView(0, null, null);
		assertEquals(red, ((TextView) v.findViewById(name)).getCurrentTextColor());
		// Passing v as the old view rebinds it to b.txt, which must reset the color to text_dark.
		ad.getView(1, v, null);
		assertEquals("b.txt", ((TextView) v.findViewById(name)).getText().toString());
		assertEquals(act.getResources().getColor(R.color.text_dark), ((TextView) v.findViewById(name)).getCurrentTextColor());
	}

	@Test // issue 4 job 5
	public void openByType() throws Exception {
		for (String n : new String[] { "a.jpg", "b.png", "song.mp3", "tune.mp3", "clip.mp4", "doc.pdf" })
			boxFile0(n);
		open("doc.pdf");
		String host = "http://127.0.0.1/webdav/";
		check("doc.pdf"); // while anything is checked, a tap checks instead of opening
		tap(grid(), "b.png");
		assertNull(shadowOf(act).getNextStartedActivity());
		// doc.pdf was checked by the long press and b.png by the tap, so both toggle off and the
		// bar hides.
		check("doc.pdf", "b.png");
		assertEquals(View.GONE, page().findViewById(R.id.gridview_linear_itemid).getVisibility());
		tap(grid(), "b.png");
		Intent i = next(act);
		assertEquals(ImageShowActivity.class.getName(), i.getComponent().getClassName());
		// The image viewer gets every picture in the folder, in order, plus the tapped one's URL.
		assertEquals(Arrays.asList(host + "a.jpg", host + "b.png"), i.getStringArrayListExtra("aList"));
		assertEquals(host + "b.png", i.getStringExtra("url"));
		tap(grid(), "tune.mp3");
		assertEquals(MusicPlayerActivity.class.getName(), next(act).getComponent().getClassName());
		List<String> tracks = new ArrayList<>();
		// Music gets the folder's mp3 files as its play list and the tapped track as the current
		// URL.
		for (Music mu : ConstantUtils.musicList) tracks.add(mu.getMusicName());
		assertEquals(Arrays.asList("song.mp3", "tune.mp3"), tracks);
		assertEquals(host + "tune.mp3", ConstantUtils.curl);
		tap(grid(), "clip.mp4");
		i = next(act);
		// Without a player setting, a video goes to a system viewer as video/mp4.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse(host + "clip.mp4"), i.getData());
		assertEquals("video/mp4", i.getType());
		// The setPlay value myPlayer sends videos to VideoViewPlayingActivity, which gets the URL
		// and a one-item media list.
		ShareParam.putStringParam(act, "setPlay", "myPlayer");
		tap(grid(), "clip.mp4");
		i = next(act);
		assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Uri.parse(host + "clip.mp4"), i.getData());
		assertEquals(host + "clip.mp4", ((List<MMedia>) i.getSerializableExtra("mflag")).get(0).getMediaPath());
		// The pdf opens through ACTION_VIEW with its MIME type.
		tap(grid(), "doc.pdf");
		i = next(act);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse(host + "doc.pdf"), i.getData());
		assertEquals("application/pdf", i.getType());
	}

	@Test // a box file fetched to show: the viewer gets the fetched copy; a fetch that fails opens nothing
	public void attachOpensOnlyAFetchedCopy() throws Exception {
		boxFile("memo.pdf", "pdf body");
		act = startApp();
		// openServerFile fetches in the background, and waitFor lets the fetch finish.
		new Attach(act, "http://127.0.0.1/webdav/memo.pdf").openServerFile();
		waitFor("the viewer", () -> shadowOf(act).peekNextStartedActivity() != null);
		Intent i = next(act);
		assertEquals("application/pdf", i.getType());
		assertEquals("content", i.getData().getScheme()); // a private copy, read through the provider with a grant
		assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The content read through the provider must equal the file on the box.
		assertEquals("pdf body", new String(act.getContentResolver().openInputStream(i.getData()).readAllBytes()));
		// A missing file gives the failure toast and starts no activity.
		new Attach(act, "http://127.0.0.1/webdav/gone.pdf").openServerFile();
		waitFor("the failure toast", () -> str(R.string.failure).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test // issue 4 job 6 (the tapped picture is found by its decoded name: "my sun.png")
	public void sharePicture() throws Exception {
		boxFile0("Pics/moon.png");
		boxFile0("Pics/my sun.png");
		open("Pics");
		tap(grid(), "Pics");
		tap(grid(), "my sun.png");
		// The viewer is built from the app's intent and must show the decoded name.
		ImageShowActivity s = Robolectric.buildActivity(ImageShowActivity.class, next(act)).setup().get();
		assertTrue(texts(s.getWindow().getDecorView()).contains("my sun.png"));
		s.findViewById(R.id.show_shareid).performClick();
		Intent[] got = { null };
		// The array lets the lambda hand back the intent that it took off the queue.
		waitFor("the share chooser", () -> (got[0] = shadowOf(s).getNextStartedActivity()) != null);
		Intent send = got[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getType().startsWith("image/"));
		// The stream URI holds a file path, and the file is a copy under AirCloud/cache with the
		// decoded name.
		File f = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "AirCloud/cache/my sun.png").getCanonicalFile(), f.getCanonicalFile());
		// The content is the box path, so the copy came from the right file.
		assertEquals("Pics/my sun.png", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	@Test // issue 4 job 6: the download's answer names the file ("Content-Disposition"), so it is saved and shared under that name
	public void sharePictureNamedByTheAnswer() throws Exception {
		// A separate HTTP server on port 8090 names its file only in the header; the URL path ends
		// in 7.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
		web.createContext("/", x -> {
			x.getResponseHeaders().add("Content-Disposition", "attachment; filename=sun.png");
			x.sendResponseHeaders(200, 3);
			x.getResponseBody().write("png".getBytes());
			x.close();
		});
		web.start();
		try {
			String url = "http://127.0.0.1:8090/get/7";
			// The viewer is built directly, with a one-picture list.
			ImageShowActivity s = Robolectric.buildActivity(ImageShowActivity.class, new Intent()
					.putStringArrayListExtra("aList", new ArrayList<>(Arrays.asList(url))).putExtra("url", url)).setup().get();
			s.findViewById(R.id.show_shareid).performClick();
			Intent[] got = { null };
			waitFor("the share chooser", () -> (got[0] = shadowOf(s).getNextStartedActivity()) != null);
			File f = new File(((Uri) got[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			// The saved name comes from Content-Disposition, not from the URL.
			assertEquals("sun.png", f.getName());
			assertEquals("png", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		} finally {
			// Stopped in finally so that port 8090 is freed even when a check fails.
			web.stop(0);
		}
	}

	/** A box file whose content is its own path. */
	private void boxFile0(String path) {
		try {
			boxFile(path, path);
		} catch (Exception e) {
			// Wrapped as unchecked so that tests and lambdas can call it without declaring throws.
			throw new RuntimeException(e);
		}
	}
}

/*
 * Exercises the transfer screen's download and upload halves against the box, through
 * UploadService's manager, Dao and the download list adapter. Transfers are paced with named pipes
 * made by mkfifo: the test writes 8192-byte chunks into a pipe the app reads, or drains a pipe the
 * app writes, so progress halts at known points. A paused or cleared upload shows up as a failing
 * write. Before each test freshProcess empties the download manager and nulls the upload manager
 * and DBHelper singletons, so anything read back comes from storage. open starts the app and the
 * transfer screen on first use, and row, state and bar read rows of the visible lists by file
 * name. Raw socket servers cover a box that holds its answer to a PUT.
 */
package com.elnenix.sskcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.adapter.TransportAdapter;
import com.elnenix.sskcloud.download.DBHelper;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.download.DownloadInfo;
import com.elnenix.sskcloud.download.Downloader;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.fragment.LeftFragment;
import com.elnenix.sskcloud.fragment.RightFragment;
import com.elnenix.sskcloud.fragment.TranssportenMainFragment;
import com.elnenix.sskcloud.upload.UploadInfo;
import com.elnenix.sskcloud.upload.UploadManager;
import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.RadioButton;
import com.elnenix.sskcloud.utils.WebdavUtils;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;
import com.lidroid.xutils.sample.download.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Issue 6: the transfer screen (download half, upload half with in-progress and uploaded tabs). */
public class TransferTest extends AppTest {
	/**
	 * Null until the app is started; open starts it when it is null.
	 */
	private MainActivity a;

	@Before
	public void freshProcess() throws Exception {
		// The download manager belongs to the application, so downloads from earlier tests are
		// removed.
		DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).removeAll();
		restart();
	}

	/** What a new process forgets: the upload manager and the database helper (both hold an old app). */
	private void restart() throws Exception {
		// The static singletons are set to null. The next getUploadManager or database access
		// builds fresh ones from the current app, as in a new process.
		for (Field f : new Field[] { UploadService.class.getDeclaredField("UPLOAD_MANAGER"), DBHelper.class.getDeclaredField("mInstance") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// The next open then starts a new MainActivity.
		a = null;
	}

	private Fragment content() {
		// The fragment currently in the transfer screen's child content container.
		return TranssportenMainFragment.pinstant.getChildFragmentManager().findFragmentById(R.id.content);
	}

	private void open(int id) {
		// The first call starts the app and recurses with the menu entry to reach the transfer
		// screen before clicking id.
		if (a == null) {
			a = startApp();
			open(R.id.left_transportenumid);
		}
		a.findViewById(id).performClick();
		idle();
	}

	@Test // job 1
	public void titlesSwitchHalvesAndTabsOrSwipeSwitchUploadPages() {
		open(R.id.title_down);
		assertTrue(content() instanceof LeftFragment);
		assertTrue(content().getView().isShown());
		open(R.id.title_up);
		assertTrue(content() instanceof RightFragment);
		ViewPager pager = (ViewPager) content().getView().findViewById(R.id.viewpager);
		RadioButton up = (RadioButton) a.findViewById(R.id.rb_upload), done = (RadioButton) a.findViewById(R.id.rb_uploaded);
		// The upload half opens on page 0 with the in-progress tab checked.
		assertEquals(0, pager.getCurrentItem());
		assertTrue(up.isChecked() && !done.isChecked());
		assertTrue(a.findViewById(R.id.upload_list).isShown());
		done.performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(done.isChecked() && !up.isChecked());
		assertEquals(a.getResources().getColor(R.color.blue), done.getCurrentTextColor());
		// Dragging right by 80% of the width moves back one page, and the checked tab follows the
		// page.
		assertTrue(pager.beginFakeDrag()); // swipe right, back to the in-progress page
		pager.fakeDragBy(pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		idle();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(up.isChecked() && !done.isChecked());
		open(R.id.title_down);
		assertTrue(content() instanceof LeftFragment);
	}

	@Test // the upload half's view rebuilt (detached, attached again): two pages, and its own tabs are marked
	public void rebuiltUploadHalfKeepsTwoPagesAndMarksItsTabs() {
		open(R.id.title_up);
		Fragment r = content();
		// Detaching and reattaching rebuilds the fragment's view. The new pager must still have
		// two pages, and the new tab must respond.
		TranssportenMainFragment.pinstant.getChildFragmentManager().beginTransaction().detach(r).commit();
		idle();
		TranssportenMainFragment.pinstant.getChildFragmentManager().beginTransaction().attach(r).commit();
		idle();
		assertEquals(2, ((ViewPager) r.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
		RadioButton done = (RadioButton) r.getView().findViewById(R.id.rb_uploaded);
		done.performClick();
		idle();
		assertTrue(done.isChecked());
		assertEquals(a.getResources().getColor(R.color.blue), done.getCurrentTextColor());
	}

	private static final String BOX = "http://127.0.0.1/webdav/";
	/**
	 * 100 chunks of 8192 bytes, so each chunk is 1% of the file.
	 */
	private static final int N = 100 * 8192; // 1% a chunk

	/** A local file to upload: a named pipe that the test feeds, so it sets the upload's pace. */
	private static File pipe(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		// mkfifo runs as an external process and must exit 0. Opening the pipe for writing blocks
		// until the app opens it for reading.
		assertEquals(0, new ProcessBuilder("mkfifo", f.getPath()).start().waitFor());
		return f;
	}

	private static void feed(OutputStream out, int chunks) throws Exception {
		// Writes zero bytes. A write blocks once the pipe's buffer is full, until the app reads.
		for (int i = 0; i < chunks; i++) out.write(new byte[8192]);
		out.flush();
	}

	private View row(int list, String name) {
		// Only laid-out children are searched, so null means no visible row shows the name.
		ListView l = (ListView) a.findViewById(list);
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).contains(name)) return l.getChildAt(i);
		return null;
	}

	private String state(String name) {
		View r = row(R.id.upload_list, name);
		// Null when the row is absent, for example once it has moved to the history.
		return r == null ? null : ((TextView) r.findViewById(R.id.upload_state)).getText().toString();
	}

	private int bar(String name) {
		return ((ProgressBar) row(R.id.upload_list, name).findViewById(R.id.upload_pb)).getProgress();
	}

	@Test // job 2
	public void uploadRowShowsLiveProgressAndTapOnFinishedOpensFile() throws Exception {
		a = startApp();
		File f = pipe("movie.mp4");
		// AddUpLoad takes the local path, the target URL, the file name and the size.
		UploadService.getUploadManager(a).AddUpLoad(f.getPath(), BOX + "movie.mp4", "movie.mp4", N);
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		// The size label is N / 1024 = 819200 / 1024 = 800.00KB.
		assertEquals(Arrays.asList("movie.mp4", "800.00KB"), texts(row(R.id.upload_list, "movie.mp4")).subList(0, 2));
		try (OutputStream out = new FileOutputStream(f)) {
			feed(out, 50);
			// After 50 chunks are written the bar settles at 48, and after 99 at 96; the expected
			// values stay below the chunks written.
			waitFor("half way", () -> bar("movie.mp4") == 48 && "UPLOADING".equals(state("movie.mp4")));
			feed(out, 49);
			waitFor("nearly done", () -> bar("movie.mp4") == 96);
			// Closing the stream after the last chunk gives the app end of file.
			feed(out, 1);
		}
		// the tap lands as it finishes, before the main thread hears of it (then the row leaves for the history)
		for (long end = System.currentTimeMillis() + 15000; upload("movie.mp4").getUploadState() != UploadManager.UPLOAD_STATE_FINISH;)
			assertTrue(System.currentTimeMillis() < end);
		// Tapping the state of a finished row opens VideoViewPlayingActivity on the local file's
		// path.
		row(R.id.upload_list, "movie.mp4").findViewById(R.id.upload_state).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(f.getPath(), open.getData().toString());
		waitFor("in the history", () -> row(R.id.uploaded_list, "movie.mp4") != null && row(R.id.upload_list, "movie.mp4") == null);
		// The box received all 819200 bytes.
		assertEquals(N, new File(boxRoot, "movie.mp4").length());
	}

	private UploadInfo upload(String name) {
		// Returns the first upload with this file name in the manager's list, or null.
		for (UploadInfo u : UploadService.getUploadManager(a).getList())
			if (u.getFileName().equals(name)) return u;
		return null;
	}

	@Test // job 2
	public void tapStatePausesAndResumes() throws Exception {
		a = startApp();
		File f = pipe("clip.mp4");
		UploadService.getUploadManager(a).AddUpLoad(f.getPath(), BOX + "clip.mp4", "clip.mp4", N);
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		try (OutputStream out = new FileOutputStream(f)) {
			feed(out, 50);
			waitFor("half way", () -> bar("clip.mp4") == 48);
			// A tap on a running upload pauses it, and its state label reads WAITING.
			row(R.id.upload_list, "clip.mp4").findViewById(R.id.upload_state).performClick();
			idle();
			assertEquals(UploadManager.UPLOAD_STATE_PAUSE, upload("clip.mp4").getUploadState());
			assertEquals("WAITING", state("clip.mp4"));
			assertThrows(IOException.class, () -> feed(out, 50)); // the paused put reads no more
		}
		idle();
		// Progress stays at 48 after the pause.
		assertEquals(48, bar("clip.mp4"));
		byte[] data = new byte[N];
		new Random(2).nextBytes(data);
		// The pipe is replaced by a regular file of N random bytes, so the resumed upload can read
		// it to the end without the test feeding it.
		assertTrue(f.delete());
		Files.write(f.toPath(), data);
		row(R.id.upload_list, "clip.mp4").findViewById(R.id.upload_state).performClick();
		waitFor("resumed to the end", () -> row(R.id.uploaded_list, "clip.mp4") != null);
		assertArrayEquals(data, Files.readAllBytes(new File(boxRoot, "clip.mp4").toPath()));
		// Two PUTs were sent: the paused one and the one after resuming.
		assertEquals(2, box.requests.stream().filter(r -> r.equals("PUT /webdav/clip.mp4")).count());
	}

	@Test // pausing one upload leaves the others running
	public void pauseStopsOnlyThatUpload() throws Exception {
		a = startApp();
		File f1 = pipe("one.bin"), f2 = pipe("two.bin");
		UploadService.getUploadManager(a).AddUpLoad(f1.getPath(), BOX + "one.bin", "one.bin", N);
		UploadService.getUploadManager(a).AddUpLoad(f2.getPath(), BOX + "two.bin", "two.bin", N);
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		try (OutputStream o1 = new FileOutputStream(f1); OutputStream o2 = new FileOutputStream(f2)) {
			feed(o1, 10);
			feed(o2, 10);
			// 10 chunks show as 8 on each bar.
			waitFor("both running", () -> bar("one.bin") == 8 && bar("two.bin") == 8);
			row(R.id.upload_list, "one.bin").findViewById(R.id.upload_state).performClick();
			feed(o2, 90);
			waitFor("the other one done", () -> row(R.id.uploaded_list, "two.bin") != null);
			// Writes into the paused upload's pipe fail, while the other upload ran to the
			// history.
			assertThrows(IOException.class, () -> feed(o1, 90));
		}
		assertEquals(UploadManager.UPLOAD_STATE_PAUSE, upload("one.bin").getUploadState());
	}

	private List<String> history() {
		// The history is read from the database through Dao, not from the list on screen.
		List<String> out = new ArrayList<String>();
		for (UploadInfo u : new Dao(a).getUploadedListInfo()) out.add(u.getFileName());
		return out;
	}

	@Test // the urls of the saved download threads, each once with its latest progress
	public void savedDownloadUrlsWithProgress() {
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		// Two thread records share url "u1", with 60 and 40 as fifth argument. The query returns
		// one entry for "u1", with progress "60".
		dao.saveInfos(Arrays.asList(new DownloadInfo(0, 0, 9, 10, 60, 20, "u1"), new DownloadInfo(1, 10, 19, 2, 40, 20, "u1")));
		List<HashMap<String, String>> l = dao.queryDownloadUrls();
		assertEquals(1, l.size());
		assertEquals("u1", l.get(0).get("url"));
		assertEquals("60", l.get(0).get("progress"));
	}

	@Test // job 3
	public void historyKeepsFinishedUploadsOverRestartAndLongPressDeletes() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Files.write(new File(dir, "a.doc").toPath(), "alpha".getBytes());
		Files.write(new File(dir, "b.jpg").toPath(), "beta".getBytes());
		a = startApp();
		// UpLoadFile returns the target folder URL.
		assertEquals(BOX, WebdavUtils.UpLoadFile(new File(dir, "a.doc").getPath(), BOX, a));
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		waitFor("a.doc in the history", () -> row(R.id.uploaded_list, "a.doc") != null);
		assertEquals(BOX, WebdavUtils.UpLoadFile(new File(dir, "b.jpg").getPath(), BOX, a));
		waitFor("b.jpg in the history", () -> row(R.id.uploaded_list, "b.jpg") != null);
		// Once both uploads have finished, the in-progress list is empty.
		assertEquals(0, ((ListView) a.findViewById(R.id.upload_list)).getCount());
		assertEquals("beta", new String(Files.readAllBytes(new File(boxRoot, "b.jpg").toPath())));
		// After restart, the history shown can only come from the database.
		restart();
		open(R.id.title_up);
		open(R.id.rb_uploaded);
		assertEquals(Arrays.asList("a.doc", "b.jpg"), history());
		View r = row(R.id.uploaded_list, "a.doc");
		// The row shows the text file type and "5B", the length of "alpha".
		assertTrue(texts(r).containsAll(Arrays.asList(a.getString(R.string.text), "5B")));
		assertTrue(texts(row(R.id.uploaded_list, "b.jpg")).contains(a.getString(R.string.pic)));
		assertTrue(r.performLongClick());
		// Item 0 of the long-press menu deletes the entry from both the list and the database.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertNull(row(R.id.uploaded_list, "a.doc"));
		assertNotNull(row(R.id.uploaded_list, "b.jpg"));
		assertEquals(Arrays.asList("b.jpg"), history());
	}

	/** Half a second passes on the main thread (the download list redraws twice a second). */
	private static void tick() {
		// Advances the main looper's clock by 500 ms, running the redraws posted in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private List<String> down(String name) {
		View r = row(R.id.download_list, name);
		return r == null ? null : texts(r);
	}

	@Test // job 4
	public void cloudDownloadsShowProgressThenFinished() throws Exception {
		// 4 << 20 = 4194304 random bytes, too large for a pipe buffer, so the download has to wait
		// for the test.
		byte[] big = new byte[4 << 20];
		new Random(4).nextBytes(big);
		Files.write(boxFile("big.bin", "").toPath(), big);
		boxFile("small.txt", "hello");
		a = startApp();
		File dir = new File(Environment.getExternalStorageDirectory(), "Down");
		// The app's writes to this pipe block until the test reads, which keeps big.bin in
		// progress.
		File target = pipe("Down/big.bin"); // the test drains it, so it sets the pace
		CloudFragment.instanc.download(BOX + "big.bin", dir.getPath());
		CloudFragment.instanc.download(BOX + "small.txt", dir.getPath());
		open(R.id.left_transportenumid);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		try (InputStream in = new FileInputStream(target)) {
			// Each poll reads a block (waiting for the app to write), ticks, and checks that the
			// row shows DOWNLOADING with a percentage strictly between 0 and 100. A read of -1
			// makes write throw, failing the wait.
			waitFor("part of big.bin", () -> {
				try {
					got.write(buf, 0, in.read(buf));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				tick();
				List<String> t = down("big.bin");
				return t.contains("DOWNLOADING") && !t.contains("0%") && !t.contains("100%");
			});
			// Drains the rest until end of file, meaning the app has closed the file.
			for (int n; (n = in.read(buf)) != -1;) got.write(buf, 0, n);
		}
		assertArrayEquals(big, got.toByteArray());
		waitFor("big.bin done", () -> {
			tick();
			return down("big.bin").containsAll(Arrays.asList("SUCCESS", "100%"));
		});
		// A row reads name, size, percentage and state, in that order.
		assertEquals(Arrays.asList("small.txt", "5B", "100%", "SUCCESS"), down("small.txt"));
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "small.txt").toPath())));
	}

	@Test // issue 20 finds 11, 31: one recycled download row bound to a running, an unregistered, then a finished download
	public void recycledDownloadRowShowsItsOwnState() {
		Context c = RuntimeEnvironment.getApplication();
		HashMap<String, Downloader> running = new HashMap<String, Downloader>();
		// A Downloader registered in ConstantUtils.listdownloader under on.bin's URL marks that
		// download as running. off.bin has none, and done.bin is at 100.
		running.put(BOX + "on.bin", new Downloader(BOX + "on.bin", "on.bin", 1, c));
		ConstantUtils.listdownloader.add(running);
		try {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for (String[] r : new String[][] { { "on.bin", "50" }, { "off.bin", "50" }, { "done.bin", "100" } }) {
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("url", BOX + r[0]);
				m.put("progress", r[1]);
				m.put("filedate", "2024-01-02 03:04:05");
				m.put("filesize", "5");
				rows.add(m);
			}
			TransportAdapter t = new TransportAdapter(c, rows, null);
			// The same view v is passed back in for every position, as a recycled row.
			View v = t.getView(0, null, null);
			// The running row shows its percentage and the in-progress text.
			assertEquals(Arrays.asList("on.bin", "5B", "50%", "下载中"), texts(v));
			t.getView(1, v, null);
			// The unregistered row shows the failure text and the retry label instead of a
			// percentage.
			assertEquals(Arrays.asList("off.bin", "5B", "传输失败", c.getString(R.string.retry)), texts(v));
			t.getView(2, v, null);
			// The finished row shows the time and date parts of filedate, with seconds dropped,
			// and dark text.
			assertEquals(Arrays.asList("done.bin", "5B", "03:04", "2024-01-02"), texts(v));
			assertEquals(c.getResources().getColor(R.color.text_dark), ((TextView) v.findViewById(R.id.down_nameid)).getCurrentTextColor());
		} finally {
			// Removed in finally so no other test sees a download running.
			ConstantUtils.listdownloader.remove(running);
		}
	}

	/** tv_clear, then the confirm dialog's button. */
	private void clearAll(int button, int title) {
		open(R.id.tv_clear);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The title shows which list the dialog clears, downloads or uploads.
		assertEquals(a.getString(title), shadowOf(d).getTitle().toString());
		d.getButton(button).performClick();
		idle();
	}

	@Test // job 5
	public void clearAllEmptiesTheListsAndLaterUploadsStillRun() throws Exception {
		boxFile("d.txt", "dd");
		File dir = Environment.getExternalStorageDirectory(), f = pipe("c.bin");
		Files.write(new File(dir, "later.doc").toPath(), "later".getBytes());
		a = startApp();
		CloudFragment.instanc.download(BOX + "d.txt", dir.getPath());
		UploadService.getUploadManager(a).AddUpLoad(f.getPath(), BOX + "c.bin", "c.bin", N);
		open(R.id.left_transportenumid);
		waitFor("d.txt downloaded", () -> {
			tick();
			return down("d.txt").contains("SUCCESS");
		});
		// The negative button keeps the finished row; the positive one then empties the list.
		clearAll(DialogInterface.BUTTON_NEGATIVE, R.string.is_clear_all_download);
		assertNotNull(down("d.txt"));
		clearAll(DialogInterface.BUTTON_POSITIVE, R.string.is_clear_all_download);
		tick();
		assertEquals(0, ((ListView) a.findViewById(R.id.download_list)).getCount());
		open(R.id.title_up);
		try (OutputStream out = new FileOutputStream(f)) {
			feed(out, 50);
			waitFor("c.bin half way", () -> bar("c.bin") == 48);
			clearAll(DialogInterface.BUTTON_POSITIVE, R.string.is_clear_all_upload);
			assertEquals(0, ((ListView) a.findViewById(R.id.upload_list)).getCount());
			// Clearing also stops the running upload.
			assertThrows(IOException.class, () -> feed(out, 50)); // the cleared put reads no more
		}
		// Uploads started after a clear still run and reach the history, while c.bin never appears
		// on the box.
		assertEquals(BOX, WebdavUtils.UpLoadFile(new File(dir, "later.doc").getPath(), BOX, a));
		waitFor("later.doc in the history", () -> row(R.id.uploaded_list, "later.doc") != null);
		assertEquals("later", new String(Files.readAllBytes(new File(boxRoot, "later.doc").toPath())));
		assertEquals(Arrays.asList("later.doc"), history());
		assertFalse(new File(boxRoot, "c.bin").exists());
	}

	@Test // delete picked in the uploading list's long-press menu leaves the history alone
	public void uploadingListMenuKeepsHistory() throws Exception {
		File dir = Environment.getExternalStorageDirectory(), f = pipe("w.bin");
		Files.write(new File(dir, "h.doc").toPath(), "h".getBytes());
		a = startApp();
		// h.doc gives the history one entry before w.bin is added.
		WebdavUtils.UpLoadFile(new File(dir, "h.doc").getPath(), BOX, a);
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		waitFor("h.doc in the history", () -> row(R.id.uploaded_list, "h.doc") != null);
		UploadService.getUploadManager(a).AddUpLoad(f.getPath(), BOX + "w.bin", "w.bin", N);
		open(R.id.title_up);
		assertTrue(row(R.id.upload_list, "w.bin").performLongClick());
		// Item 0 of the in-progress row's menu leaves the history as it was. Feeding w.bin
		// afterwards still takes it into the history.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(Arrays.asList("h.doc"), history());
		assertNotNull(row(R.id.uploaded_list, "h.doc"));
		try (OutputStream out = new FileOutputStream(f)) {
			feed(out, 100);
		}
		waitFor("w.bin in the history", () -> row(R.id.uploaded_list, "w.bin") != null);
	}

	@Test // a download the box lacks shows FAILURE; an upload it refuses stays out of the history, later ones go on
	public void refusedTransfersFailAndStayOutOfHistory() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		Files.write(new File(dir, "x.doc").toPath(), "x".getBytes());
		Files.write(new File(dir, "ok.doc").toPath(), "ok".getBytes());
		a = startApp();
		CloudFragment.instanc.download(BOX + "gone.txt", dir.getPath());
		// The box has no nofolder, so both uploads there are refused; ok.doc goes to the box root
		// and succeeds.
		for (int i = 0; i < 2; i++) WebdavUtils.UpLoadFile(new File(dir, "x.doc").getPath(), BOX + "nofolder/", a);
		WebdavUtils.UpLoadFile(new File(dir, "ok.doc").getPath(), BOX, a);
		open(R.id.left_transportenumid);
		waitFor("gone.txt failed", () -> {
			tick();
			return down("gone.txt").contains("FAILURE");
		});
		open(R.id.title_up);
		waitFor("ok.doc in the history", () -> row(R.id.uploaded_list, "ok.doc") != null);
		// Both refused copies end paused.
		waitFor("both x.doc refused", () -> UploadService.getUploadManager(a).getList().stream()
				.filter(u -> u.getUploadState() == UploadManager.UPLOAD_STATE_PAUSE).count() == 2);
		open(R.id.title_up); // the list bound afresh
		// The in-progress list holds exactly the two refused x.doc uploads.
		assertEquals(2, ((ListView) a.findViewById(R.id.upload_list)).getCount());
		assertNotNull(row(R.id.upload_list, "x.doc"));
		assertEquals("ok", new String(Files.readAllBytes(new File(boxRoot, "ok.doc").toPath())));
		assertEquals(Arrays.asList("ok.doc"), history());
		assertFalse(new File(boxRoot, "nofolder").exists());
	}

	@Test // the box out of reach: the upload ends paused (no put of its spent stream again and again); a tap sends it whole
	public void unreachableBoxPausesUploadAndTapSendsItWhole() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "y.doc");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "whole".getBytes());
		a = startApp();
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		// The box is stopped before the upload is added, so it ends paused with WAITING rather
		// than being sent again and again.
		box.stop();
		UploadService.getUploadManager(a).AddUpLoad(f.getPath(), BOX + "y.doc", "y.doc", 5);
		open(R.id.title_up);
		waitFor("y.doc paused", () -> upload("y.doc").getUploadState() == UploadManager.UPLOAD_STATE_PAUSE && "WAITING".equals(state("y.doc")));
		// With the box back, a tap sends all five bytes.
		box.start();
		row(R.id.upload_list, "y.doc").findViewById(R.id.upload_state).performClick();
		waitFor("y.doc in the history", () -> row(R.id.uploaded_list, "y.doc") != null);
		assertEquals("whole", new String(Files.readAllBytes(new File(boxRoot, "y.doc").toPath())));
	}

	@Test // issue 30: the row stays in the upload list, uploading, until the box answers its PUT; refused, a tap sends it again
	public void uploadWaitsForTheBoxAnswer() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "held.doc");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "held".getBytes());
		BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port; the server takes one pending connection on
		// loopback.
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> { // a box that reads each PUT whole, then holds its answer until the test gives one
				try {
					while (true)
						try (Socket s = held.accept()) {
							BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
							int len = 0;
							// Header lines are lower-cased. The content length is kept, and an
							// Expect header is answered with 100 Continue before the body is read.
							for (String l; !(l = in.readLine().toLowerCase()).isEmpty();)
								if (l.startsWith("content-length:")) len = Integer.parseInt(l.substring(15).trim());
								else if (l.equals("expect: 100-continue")) s.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
							while (len-- > 0) in.read();
							// take blocks until the test supplies a status, so the PUT stays
							// unanswered until then.
							s.getOutputStream().write(("HTTP/1.1 " + answers.take() + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
						}
				} catch (Exception e) { // the test is over
				}
			});
			t.setDaemon(true);
			t.start();
			a = startApp();
			UploadService.getUploadManager(a).AddUpLoad(f.getPath(), "http://127.0.0.1:" + held.getLocalPort() + "/webdav/held.doc", "held.doc", 4);
			// Progress 100 means the whole body has been sent while the answer is still held.
			waitFor("the body sent", () -> upload("held.doc").getProgressSize() == 100);
			open(R.id.left_transportenumid);
			open(R.id.title_up); // the open upload list laid out while the box holds its answer
			// Until the box answers, the row stays in the upload list as UPLOADING and stays out
			// of the history.
			assertEquals("UPLOADING", state("held.doc"));
			assertNull(row(R.id.uploaded_list, "held.doc"));
			// A 507 answer pauses the upload, and its state label reads WAITING.
			answers.put("507 Insufficient Storage");
			waitFor("refused, paused", () -> "WAITING".equals(state("held.doc")));
			assertEquals(UploadManager.UPLOAD_STATE_PAUSE, upload("held.doc").getUploadState());
			// A tap sends the file again. It stays UPLOADING until the 201 answer moves it to the
			// history.
			row(R.id.upload_list, "held.doc").findViewById(R.id.upload_state).performClick();
			waitFor("sent again", () -> upload("held.doc").getProgressSize() == 100);
			idle();
			assertEquals("UPLOADING", state("held.doc"));
			answers.put("201 Created");
			waitFor("in the history", () -> row(R.id.uploaded_list, "held.doc") != null && row(R.id.upload_list, "held.doc") == null);
			assertEquals(Arrays.asList("held.doc"), history());
		}
	}

	@Test // job 3: an empty file is finished once the box has it, and is sent once
	public void emptyFileUploadReachesHistoryOnce() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "empty.doc");
		// A zero-length file must be sent with exactly one PUT and still reach the history.
		Files.write(f.toPath(), new byte[0]);
		a = startApp();
		WebdavUtils.UpLoadFile(f.getPath(), BOX, a);
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		waitFor("empty.doc in the history", () -> row(R.id.uploaded_list, "empty.doc") != null);
		assertEquals(0, new File(boxRoot, "empty.doc").length());
		assertEquals(1, box.requests.stream().filter(r -> r.startsWith("PUT")).count());
	}
}

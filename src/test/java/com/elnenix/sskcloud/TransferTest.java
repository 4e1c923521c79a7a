package com.elnenix.sskcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.DBHelper;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.fragment.LeftFragment;
import com.elnenix.sskcloud.fragment.RightFragment;
import com.elnenix.sskcloud.fragment.TranssportenMainFragment;
import com.elnenix.sskcloud.upload.UploadInfo;
import com.elnenix.sskcloud.upload.UploadManager;
import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.WebdavUtils;
import com.elnenix.sskcloud.utils.RadioButton;
import com.lidroid.xutils.sample.download.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/** Issue 6: the transfer screen (download half, upload half with in-progress and uploaded tabs). */
public class TransferTest extends AppTest {
	private MainActivity a;

	@Before
	public void freshProcess() throws Exception {
		DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).removeAll();
		restart();
	}

	/** What a new process forgets: the upload manager and the database helper (both hold an old app). */
	private void restart() throws Exception {
		for (Field f : new Field[] { UploadService.class.getDeclaredField("UPLOAD_MANAGER"), DBHelper.class.getDeclaredField("mInstance") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		a = null;
	}

	private Fragment content() {
		return TranssportenMainFragment.pinstant.getChildFragmentManager().findFragmentById(R.id.content);
	}

	private void open(int id) {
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
		assertEquals(0, pager.getCurrentItem());
		assertTrue(up.isChecked() && !done.isChecked());
		assertTrue(a.findViewById(R.id.upload_list).isShown());
		done.performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(done.isChecked() && !up.isChecked());
		assertEquals(a.getResources().getColor(R.color.blue), done.getCurrentTextColor());
		assertTrue(pager.beginFakeDrag()); // swipe right, back to the in-progress page
		pager.fakeDragBy(pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		idle();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(up.isChecked() && !done.isChecked());
		open(R.id.title_down);
		assertTrue(content() instanceof LeftFragment);
	}

	private static final String BOX = "http://127.0.0.1/webdav/";
	private static final int N = 100 * 8192; // 1% a chunk

	/** A local file to upload: a named pipe that the test feeds, so it sets the upload's pace. */
	private static File pipe(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		assertEquals(0, new ProcessBuilder("mkfifo", f.getPath()).start().waitFor());
		return f;
	}

	private static void feed(OutputStream out, int chunks) throws Exception {
		for (int i = 0; i < chunks; i++) out.write(new byte[8192]);
		out.flush();
	}

	private View row(int list, String name) {
		ListView l = (ListView) a.findViewById(list);
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).contains(name)) return l.getChildAt(i);
		return null;
	}

	private String state(String name) {
		View r = row(R.id.upload_list, name);
		return r == null ? null : ((TextView) r.findViewById(R.id.upload_state)).getText().toString();
	}

	private int bar(String name) {
		return ((ProgressBar) row(R.id.upload_list, name).findViewById(R.id.upload_pb)).getProgress();
	}

	@Test // job 2
	public void uploadRowShowsNameSizeAndLiveProgress() throws Exception {
		a = startApp();
		File f = pipe("movie.mp4");
		UploadService.getUploadManager(a).AddUpLoad(f.getPath(), BOX + "movie.mp4", "movie.mp4", N);
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		assertEquals("800.00KB", ((TextView) row(R.id.upload_list, "movie.mp4").findViewById(R.id.transport_filesizeid)).getText());
		try (OutputStream out = new FileOutputStream(f)) {
			feed(out, 50);
			waitFor("half way", () -> bar("movie.mp4") == 48 && "UPLOADING".equals(state("movie.mp4")));
			feed(out, 50);
		}
		waitFor("finished", () -> !"UPLOADING".equals(state("movie.mp4")));
		System.out.println("STATE " + state("movie.mp4") + " " + texts(a.findViewById(R.id.upload_list)) + " " + texts(a.findViewById(R.id.uploaded_list)));
		assertEquals(N, new File(boxRoot, "movie.mp4").length());
	}

	private UploadInfo upload(String name) {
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
			row(R.id.upload_list, "clip.mp4").findViewById(R.id.upload_state).performClick();
			idle();
			assertEquals(UploadManager.UPLOAD_STATE_PAUSE, upload("clip.mp4").getUploadState());
			feed(out, 50);
		}
		waitFor("the paused put to end", () -> new File(boxRoot, "clip.mp4").length() == N);
		idle();
		assertEquals(48, bar("clip.mp4"));
		System.out.println("PAUSED " + state("clip.mp4"));
		byte[] data = new byte[N];
		new java.util.Random(2).nextBytes(data);
		assertTrue(f.delete());
		Files.write(f.toPath(), data);
		row(R.id.upload_list, "clip.mp4").findViewById(R.id.upload_state).performClick();
		waitFor("resumed to the end", () -> row(R.id.uploaded_list, "clip.mp4") != null);
		assertArrayEquals(data, Files.readAllBytes(new File(boxRoot, "clip.mp4").toPath()));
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
			waitFor("both running", () -> bar("one.bin") == 8 && bar("two.bin") == 8);
			row(R.id.upload_list, "one.bin").findViewById(R.id.upload_state).performClick();
			feed(o2, 90);
			waitFor("the other one done", () -> row(R.id.uploaded_list, "two.bin") != null);
			feed(o1, 90);
		}
		assertEquals(UploadManager.UPLOAD_STATE_PAUSE, upload("one.bin").getUploadState());
	}

	private List<String> history() {
		List<String> out = new java.util.ArrayList<String>();
		for (UploadInfo u : new Dao(a).getUploadedListInfo()) out.add(u.getFileName());
		return out;
	}

	@Test // job 3
	public void historyKeepsFinishedUploadsOverRestartAndLongPressDeletes() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Files.write(new File(dir, "a.doc").toPath(), "alpha".getBytes());
		Files.write(new File(dir, "b.jpg").toPath(), "beta".getBytes());
		a = startApp();
		assertEquals(BOX, WebdavUtils.UpLoadFile(new File(dir, "a.doc").getPath(), BOX, a));
		open(R.id.left_transportenumid);
		open(R.id.title_up);
		waitFor("a.doc in the history", () -> row(R.id.uploaded_list, "a.doc") != null);
		assertEquals(BOX, WebdavUtils.UpLoadFile(new File(dir, "b.jpg").getPath(), BOX, a));
		waitFor("b.jpg in the history", () -> row(R.id.uploaded_list, "b.jpg") != null);
		assertEquals(0, ((ListView) a.findViewById(R.id.upload_list)).getCount());
		assertEquals("beta", new String(Files.readAllBytes(new File(boxRoot, "b.jpg").toPath())));
		restart();
		open(R.id.title_up);
		open(R.id.rb_uploaded);
		assertEquals(java.util.Arrays.asList("a.doc", "b.jpg"), history());
		View r = row(R.id.uploaded_list, "a.doc");
		assertTrue(texts(r).contains(a.getString(R.string.text)));
		assertTrue(texts(row(R.id.uploaded_list, "b.jpg")).contains(a.getString(R.string.pic)));
		assertTrue(r.performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertNull(row(R.id.uploaded_list, "a.doc"));
		assertNotNull(row(R.id.uploaded_list, "b.jpg"));
		assertEquals(java.util.Arrays.asList("b.jpg"), history());
	}
}

package com.elnenix.sskcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.FileMoveActivity;
import com.elnenix.sskcloud.activity.ImageShowActivity;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.fragment.LocalFragment;
import com.elnenix.sskcloud.music.MusicPlayerActivity;
import com.elnenix.sskcloud.upload.UploadInfo;
import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Issue 5: the local page (phone storage) and uploading to the box. */
public class LocalPageTest extends AppTest {
	private ActivityController<MainActivity> main;
	private MainActivity a;
	private File ext, home;

	@Before
	public void fresh() throws Exception {
		Field f = UploadService.class.getDeclaredField("UPLOAD_MANAGER"); // one per app: a new app per test
		f.setAccessible(true);
		f.set(null, null);
		ConstantUtils.FILTERTYP = 4;
		ext = Environment.getExternalStorageDirectory();
		home = new File(home, "run"); // the app keeps its own AirCloud folder beside it
		home.mkdirs();
	}

	private File local(String path, byte[] content) throws Exception {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content);
		}
		return f;
	}

	/** Starts the app, shows the local page and opens external storage's "run" in it. */
	private void openLocal() {
		System.out.println("DBG0 " + ext + Arrays.toString(ext.list()) + Arrays.toString(home.list()));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		System.out.println("DBG1 " + Arrays.toString(ext.list()));
		a = main.get();
		a.findViewById(R.id.title_localid).performClick();
		waitFor("the storage root", () -> shown().contains(ext.getName()));
 		tap(ext.getName());
		idle(); System.out.println("DBG " + ConstantUtils.CURRENTDIR + " " + shown() + " " + list().getChildCount()+ " " + list().getCount());
		waitFor("external storage", () -> shown().contains("run"));
		tap("run");
		waitFor("run", () -> !shown().contains("run"));
	}

	private AbsListView list() {
		View v = LocalFragment.instanc.getView();
		PullToRefreshBase<?> p = v.findViewById(R.id.gridviewid);
		if (p.getVisibility() != View.VISIBLE) p = v.findViewById(R.id.listviewid);
		return (AbsListView) p.getRefreshableView();
	}

	/** Names shown on the local page, in order. */
	private List<String> shown() {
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

	private static int row(AbsListView l, String name, int id) {
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = l.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(name)) return i;
		}
		throw new AssertionError(name + " not shown");
	}

	private void tap(String name) {
		AbsListView l = list();
		int i = row(l, name, l instanceof ListView ? R.id.list_file_nameid : R.id.file_nameid);
		l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
		idle();
	}

	private void select(String... names) {
		for (String n : names) {
			AbsListView l = list();
			int i = row(l, n, R.id.file_nameid);
			l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
		}
		idle();
	}

	private void back() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void confirm(String text) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Follows the next Intent the app started into FileMoveActivity (MainActivity pauses meanwhile). */
	private FileMoveActivity picker(int mode) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FileMoveActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(mode, i.getIntExtra("intflag", -1));
		main.pause();
		return Robolectric.buildActivity(FileMoveActivity.class, i).setup().get();
	}

	/** Confirms in the picker, which closes; MainActivity comes back. */
	private void confirmPick(FileMoveActivity m) {
		m.findViewById(R.id.ll_move_confirm).performClick();
		idle();
		assertTrue(m.isFinishing());
		main.resume();
		idle();
	}

	private static void pick(FileMoveActivity m, String name) {
		ListView l = m.findViewById(R.id.move_listviewid);
		waitFor(name + " in the picker", () -> names(l, R.id.move_list_file_nameid).contains(name));
		int i = row(l, name, R.id.move_list_file_nameid);
		l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
		waitFor("inside " + name, () -> !names(l, R.id.move_list_file_nameid).contains(name));
		idle();
	}

	@Test
	public void browseFoldersBackListAndFilter() throws Exception { // issue 5 job 1
		local("zeta/inner.txt", "in".getBytes());
		local("b.txt", "b".getBytes());
		local("a.mp3", "ID3".getBytes());
		openLocal();
		assertEquals(Arrays.asList("zeta", "a.mp3", "b.txt"), shown());
		tap("zeta");
		waitFor("zeta's listing", () -> shown().equals(Arrays.asList("inner.txt")));
		back();
		waitFor("back up", () -> shown().equals(Arrays.asList("zeta", "a.mp3", "b.txt")));
		a.findViewById(R.id.array_typeid).performClick();
		waitFor("list mode", () -> list() instanceof ListView && shown().size() == 3);
		assertTrue(texts(list()).contains("zeta"));
		a.findViewById(R.id.filter_musicid).performClick();
		waitFor("music only", () -> shown().equals(Arrays.asList("a.mp3")));
		a.findViewById(R.id.filter_allid).performClick();
		waitFor("all again", () -> shown().size() == 3);
		tap("zeta");
		waitFor("zeta in list mode", () -> shown().equals(Arrays.asList("inner.txt")));
		back();
		back();
		back();
		waitFor("the storage root", () -> shown().contains(ext.getName()));
		assertTrue(ConstantUtils.END);
	}

	@Test
	public void openLocalFileByType() throws Exception { // issue 5 job 2
		local("p1.jpg", new byte[] { 1 });
		local("p2.png", new byte[] { 2 });
		local("s.mp3", "ID3".getBytes());
		local("v.mp4", new byte[] { 3 });
		local("doc.pdf", "%PDF".getBytes());
		openLocal();
		tap("p2.png");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(new File(home, "p2.png").getPath(), i.getStringExtra("url"));
		assertEquals(Arrays.asList(new File(home, "p1.jpg").getPath(), new File(home, "p2.png").getPath()),
				i.getStringArrayListExtra("aList"));
		tap("s.mp3");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(new File(home, "s.mp3").getPath(), ConstantUtils.curl);
		assertEquals(1, ConstantUtils.musicList.size());
		tap("v.mp4");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(new File(home, "v.mp4").getPath(), i.getData().toString());
		tap("doc.pdf");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("file://" + new File(home, "doc.pdf").getPath(), i.getData().toString());
		assertEquals("application/pdf", i.getType());
	}

	@Test
	public void newFolderAndDeleteSelected() throws Exception { // issue 5 job 3
		local("old/x.txt", "x".getBytes());
		local("b.txt", "b".getBytes());
		local("c.txt", "c".getBytes());
		openLocal();
		select("c.txt");
		LocalFragment.instanc.getView().findViewById(R.id.gridview_linear_addid).performClick();
		confirm("Trip");
		waitFor("the new folder", () -> shown().contains("Trip"));
		assertTrue(new File(home, "Trip").isDirectory());
		select("old", "b.txt");
		LocalFragment.instanc.getView().findViewById(R.id.gridview_linear_deleteid).performClick();
		confirm(null);
		waitFor("deleted", () -> shown().equals(Arrays.asList("Trip", "c.txt")));
		assertFalse(new File(home, "old").exists());
		assertFalse(new File(home, "b.txt").exists());
	}

	@Test
	public void moveOneAndSelected() throws Exception { // issue 5 job 4
		local("dir/x.txt", "x".getBytes());
		local("b.txt", "bb".getBytes());
		local("c.txt", "cc".getBytes());
		openLocal();
		select("b.txt", "c.txt");
		LocalFragment.instanc.getView().findViewById(R.id.gridview_linear_moveid).performClick();
		FileMoveActivity m = picker(3);
		pick(m, ext.getName());
		pick(m, "run");
		m.findViewById(R.id.move_new_folderid).performClick();
		confirm("Dest");
		pick(m, "Dest");
		confirmPick(m);
		assertEquals(a.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals("bb", new String(Files.readAllBytes(new File(home, "Dest/b.txt").toPath())));
		assertEquals("cc", new String(Files.readAllBytes(new File(home, "Dest/c.txt").toPath())));
		waitFor("refreshed", () -> shown().equals(Arrays.asList("Dest", "dir")));
		// one item: the row's move in list mode (mode 2)
		a.findViewById(R.id.array_typeid).performClick();
		waitFor("list mode", () -> list() instanceof ListView && shown().size() == 2);
		AbsListView l = list();
		l.getChildAt(row(l, "dir", R.id.list_file_nameid)).findViewById(R.id.linear_moveid).performClick();
		Intent i = shadowOf(a).peekNextStartedActivity();
		assertEquals(new File(home, "dir").getPath(), i.getStringExtra("oldPath"));
		m = picker(2);
		pick(m, ext.getName());
		pick(m, "run");
		pick(m, "Dest");
		confirmPick(m);
		assertEquals("x", new String(Files.readAllBytes(new File(home, "Dest/dir/x.txt").toPath())));
		waitFor("refreshed", () -> shown().equals(Arrays.asList("Dest")));
	}

	/** Selects names, picks the box folder in the FileMoveActivity mode 5 and confirms. */
	private void upload(String folder, String... names) {
		select(names);
		LocalFragment.instanc.getView().findViewById(R.id.gridview_linear_uploadid).performClick();
		FileMoveActivity m = picker(5);
		pick(m, folder);
		confirmPick(m);
	}

	@Test
	public void uploadSelectedToBox() throws Exception { // issue 5 job 5
		byte[] big = new byte[3 << 20];
		new Random(5).nextBytes(big);
		local("big.bin", big);
		local("u2.txt", "second".getBytes());
		local("u3.txt", "third".getBytes());
		boxFile("Inbox/keep.txt", "k");
		openLocal();
		a.findViewById(R.id.left_transportenumid).performClick();
		idle();
		a.findViewById(R.id.title_up).performClick();
		idle();
		ListView up = a.findViewById(R.id.upload_list);
		List<String> seen = new ArrayList<String>();
		a.findViewById(R.id.left_person_cloudid).performClick();
		waitFor("the local page again", () -> shown().contains("u3.txt"));
		upload("Inbox", "big.bin", "u2.txt"); // together
		a.findViewById(R.id.left_transportenumid).performClick();
		waitFor("both on the box", () -> {
			seen.addAll(texts(up));
			return new File(boxRoot, "Inbox/u2.txt").length() == 6 && new File(boxRoot, "Inbox/big.bin").length() == big.length
					&& up.getChildCount() == 0;
		});
		System.out.println("seen: " + seen);
		assertArrayEquals(big, Files.readAllBytes(new File(boxRoot, "Inbox/big.bin").toPath()));
		assertEquals("second", new String(Files.readAllBytes(new File(boxRoot, "Inbox/u2.txt").toPath())));
		a.findViewById(R.id.left_person_cloudid).performClick();
		waitFor("the local page again", () -> shown().contains("u3.txt"));
		upload("Inbox", "u3.txt"); // then another
		a.findViewById(R.id.left_transportenumid).performClick();
		waitFor("the third", () -> {
			seen.addAll(texts(up));
			return new File(boxRoot, "Inbox/u3.txt").length() == 5 && up.getChildCount() == 0;
		});
		System.out.println("seen: " + seen);
		assertEquals("third", new String(Files.readAllBytes(new File(boxRoot, "Inbox/u3.txt").toPath())));
		List<String> history = new ArrayList<String>();
		for (UploadInfo u : new Dao(a).getUploadedListInfo()) history.add(u.getFileName());
		assertEquals(Arrays.asList("big.bin", "u2.txt", "u3.txt"), history);
	}
}

/*
 * Checks MainActivity's start-up defaults, sliding-menu navigation, the About screen and the
 * Back-key exit in Robolectric. ENTRIES, LABELS and SCREENS are parallel arrays: one index pairs a
 * menu entry with its label and its fragment class, so all three must keep the same order. exits
 * swaps in a SecurityManager that turns System.exit into a SecurityException, so the JVM survives
 * and an exit shows up as a return value. screen and shown find fragments in the support
 * FragmentManager by exact class.
 */
package com.elnenix.sskcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.fragment.*;
import com.elnenix.sskcloud.service.AutoUploadService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.ShareParam;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.Locale;

/** Issue 2, the shell's jobs: start, the sliding menu, About, double-Back exit. */
public class ShellTest extends AppTest {
	/**
	 * Index i of this array matches index i of LABELS and SCREENS.
	 */
	private static final int[] ENTRIES = { R.id.left_person_cloudid, R.id.left_baidu_cloud, R.id.left_transportenumid,
			R.id.left_remote_accessid, R.id.left_setid, R.id.left_aboutid };
	private static final int[] LABELS = { R.id.tv_person_cloudid, R.id.tv_baidu_cloud, R.id.tv_transportenumid,
			R.id.tv_remoteid, R.id.tv_setid, R.id.tv_aboutid };
	private static final Class<?>[] SCREENS = { PersonCloudFragment.class, BaiduCloudFragment.class,
			TranssportenMainFragment.class, RemoteAccessFragment.class, SetFragment.class, AboutFragment.class };

	@Test // job 1
	public void firstRunWritesDefaultsAndFoldersAndShowsPersonCloudWithMenu() {
		MainActivity a = startApp();
		assertSame(a.getApplication(), AirCloudApp.getInstance()); // the app Android made, whose services answer
		assertEquals("http://127.0.0.1", AirCloudApp.getInstance().getWifiWay());
		assertTrue(ShareParam.getBooleanParam(a, "isNotFirst"));
		assertEquals(1, ShareParam.getIntParam(a, "autoUpload"));
		assertEquals(0, ShareParam.getIntParam(a, "languageType"));
		assertEquals("/webdav/upload", ShareParam.getStringParam(a, "uploadPath"));
		assertEquals("otherPlayer", ShareParam.getStringParam(a, "setPlay"));
		// On a first run the download folder is both stored and created on disk, and so is the
		// disk cache folder.
		assertEquals(ConstantUtils.DOWN_SDPATH, ShareParam.getStringParam(a, "downLocalPath"));
		assertTrue(new File(ConstantUtils.DOWN_SDPATH).isDirectory());
		assertTrue(new File(ConstantUtils.DISKCACHEPATH).isDirectory());
		assertTrue(shown(a, PersonCloudFragment.class));
		assertFalse(a.mSlidingMenu.isMenuShowing());
		// The title's left button opens the sliding menu, whose entries include About.
		assertTrue(screen(a, PersonCloudFragment.class).getView().findViewById(R.id.title_leftid).performClick());
		assertTrue(a.mSlidingMenu.isMenuShowing());
		assertTrue(texts(a.mSlidingMenu).contains(a.getString(R.string.about)));
	}

	@Test // job 1, a later start: stored settings kept, language applied, auto-upload 0 starts its service
	public void laterStartKeepsSettingsAppliesLanguageAndStartsAutoUpload() {
		// Preferences are written on the Application before startApp, so MainActivity takes this
		// for a later start.
		Application app = RuntimeEnvironment.getApplication();
		ShareParam.putBooleanParam(app, "isNotFirst", true);
		ShareParam.putIntParam(app, "autoUpload", 0);
		ShareParam.putIntParam(app, "languageType", 1);
		ShareParam.putStringParam(app, "uploadPath", "/webdav/photos");
		MainActivity a = startApp();
		assertEquals("/webdav/photos", ShareParam.getStringParam(a, "uploadPath"));
		assertEquals(0, ShareParam.getIntParam(a, "autoUpload"));
		// languageType 1 is applied as Simplified Chinese.
		assertEquals(Locale.SIMPLIFIED_CHINESE, a.getResources().getConfiguration().locale);
		// The started service is recorded on the application's shadow.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutoUploadService.class.getName(), started.getComponent().getClassName());
		assertTrue(shown(a, PersonCloudFragment.class));
	}

	@Test // job 2
	public void eachMenuEntryShowsItsScreenAndHighlightsItself() {
		MainActivity a = startApp();
		int blue = a.getResources().getColor(R.color.blueColor), white = a.getResources().getColor(R.color.white);
		// Opening the menu first, this order picks entry 5 twice in a row and returns to 0 and 3,
		// covering reselection of the shown screen and going back.
		for (int i : new int[] { 1, 2, 3, 4, 5, 5, 0, 3 }) {
			a.leftClick(null);
			assertTrue(a.findViewById(ENTRIES[i]).performClick());
			idle();
			assertFalse(a.mSlidingMenu.isMenuShowing());
			for (int j = 0; j < ENTRIES.length; j++) {
				// After each pick, exactly the chosen screen is shown and only its label is blue;
				// all others are white.
				assertEquals("screen " + j + " after " + i, i == j, shown(a, SCREENS[j]));
				assertEquals("label " + j + " after " + i, i == j ? blue : white,
						((TextView) a.findViewById(LABELS[j])).getCurrentTextColor());
			}
		}
		// Exactly six screen fragments exist after all the switches, so each screen is created
		// once and reused on every later pick.
		assertEquals(6, a.getSupportFragmentManager().getFragments().stream().filter(f -> Arrays.asList(SCREENS).contains(f.getClass())).count());
	}

	@Test // job 3
	public void aboutShowsNameAndVersion() {
		MainActivity a = startApp();
		a.findViewById(R.id.left_aboutid).performClick();
		idle();
		assertEquals("AirCloud", ((TextView) a.findViewById(R.id.about_nameid)).getText().toString());
		assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.about_versionid)).getText().toString());
	}

	@Test // job 4
	public void backOnceShowsTipTwiceCleansCachesAndExits() throws Exception {
		MainActivity a = startApp();
		// One file goes in each cache. On exit CACHE_PATH is removed entirely, while DISKCACHEPATH
		// stays but is emptied.
		File cache = new File(ConstantUtils.CACHE_PATH, "shared.jpg"), img = new File(ConstantUtils.DISKCACHEPATH, "x/1.png");
		img.getParentFile().mkdirs();
		cache.getParentFile().mkdirs();
		new FileOutputStream(cache).close();
		new FileOutputStream(img).close();
		// The first Back only shows the tip and deletes nothing; the second press exits with
		// status 0.
		assertFalse(exits(a, 0));
		assertEquals(a.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(cache.exists() && img.exists());
		assertTrue(exits(a, 0));
		assertFalse(new File(ConstantUtils.CACHE_PATH).exists());
		assertArrayEquals(new String[0], new File(ConstantUtils.DISKCACHEPATH).list());
	}

	@Test // job 4: a held key, a late second press, Back while browsing a local folder
	public void backIgnoresRepeatsTipsAgainAfterTwoSecondsAndStepsUpWhileBrowsing() {
		MainActivity a = startApp();
		assertFalse(exits(a, 0));
		// A press with repeat count 1, as from a held key, is ignored: no exit and no new toast.
		assertFalse(exits(a, 1));
		long tip = System.currentTimeMillis();
		// More than two seconds pass, so the next press counts as a first press and shows the tip
		// again, for two toasts in all.
		waitFor("2 s after the tip", () -> System.currentTimeMillis() - tip > 2100);
		assertFalse(exits(a, 0));
		assertEquals(2, ShadowToast.shownToastCount());

		File ext = Environment.getExternalStorageDirectory();
		// A Music subfolder guarantees that the external storage folder has something to list once
		// it is entered.
		assertTrue(new File(ext, "Music").mkdirs());
		a.findViewById(R.id.title_localid).performClick();
		GridView g = ((PullToRefreshGridView) LocalFragment.instanc.getView().findViewById(R.id.gridviewid)).getRefreshableView();
		waitFor("the local listing", () -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
		int i = 0;
		while (!ext.equals(g.getAdapter().getItem(i))) i++;
		// Taps the external storage entry to browse into it.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		waitFor("the folder's listing", () -> g.getAdapter().getCount() > 0 && ext.equals(((File) g.getAdapter().getItem(0)).getParentFile()));
		// Back while inside a folder steps up to its parent instead of exiting, and shows no tip.
		assertFalse(exits(a, 0));
		waitFor("the parent's listing", () -> ext.getParentFile().equals(((File) g.getAdapter().getItem(0)).getParentFile()));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** Presses Back (with the given repeat count); true when the app called System.exit(0), which is stopped here. */
	private static boolean exits(MainActivity a, int repeat) {
		// The old manager is restored in finally, even when the exit exception is caught.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The arguments are downTime, eventTime, action, key code and repeat count.
			a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
			return false;
		} catch (SecurityException e) {
			// An exit with any status other than 0 fails here.
			assertEquals("exit 0", e.getMessage());
			return true;
		} finally {
			System.setSecurityManager(old);
		}
	}

	private static Fragment screen(MainActivity a, Class<?> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getClass() == c) return f;
		return null;
	}

	private static boolean shown(MainActivity a, Class<?> c) {
		Fragment f = screen(a, c);
		// isShown also requires every ancestor view to be visible, not only the fragment.
		return f != null && f.isVisible() && f.getView().isShown();
	}
}

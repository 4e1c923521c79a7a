package com.elnenix.sskcloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BoxServer;

/** Runs the app under Robolectric against the box stand-in on 127.0.0.1:80, found as the Wi-Fi gateway. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Created fresh in startBox for each test and stopped in stopBox. Subclasses read its recorded
	 * requests.
	 */
	protected BoxServer box;
	protected File boxRoot;

	@Before
	public void startBox() throws Exception {
		// A new temporary folder for each test, so files seeded by one test never reach the next
		// test's listing.
		boxRoot = Files.createTempDirectory("box").toFile();
		box = new BoxServer(boxRoot, 80);
		box.start();
		Context c = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as Formatter.formatIpAddress reads it
		// The app finds the box as the Wi-Fi gateway, so the DHCP info must be in place before
		// startApp runs.
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		setConnected(true);
	}

	@After
	public void stopBox() throws Exception {
		box.stop();
	}

	protected static void setConnected(boolean connected) {
		Context c = RuntimeEnvironment.getApplication();
		// True gives an active Wi-Fi network in the CONNECTED state. False sets the active network
		// to null, which the tests use to put the app offline.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	protected File boxFile(String path, String content) throws Exception {
		File f = new File(boxRoot, path);
		// Creates any missing parent folders, so a path like "Music/song.mp3" also makes the
		// folder Music on the box.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content.getBytes("UTF-8"));
		}
		return f;
	}

	protected static MainActivity startApp() {
		// setup() runs create, start and resume. idle() then runs the main-looper messages that
		// those steps posted.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads run and the main looper take their messages until cond holds. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// A 15-second limit. Cond is checked after each idle, so the wait returns as soon as cond
		// holds and fails only once the deadline has passed with cond still false.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				// The sleep gives the app's worker threads time to finish before the next idle
				// delivers their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of the TextViews (buttons included) that are shown under v. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view is skipped with its whole subtree, so the texts of a hidden page
		// do not appear.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}

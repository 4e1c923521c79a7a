/*
 * Tests the music, video and picture screens under Robolectric. Music is driven through
 * playFromBox: it taps a box track on CloudFragment and builds MusicPlayerActivity from the Intent
 * that was started. pump then passes each startService Intent to one MusicService instance through
 * onStartCommand. media registers track lengths with ShadowMediaPlayer so prepare knows a
 * duration. Video and picture tests write files with phoneFolder or png, then open them through
 * LocalFragment, CloudFragment or OpenLocalFileUtils and build the screen from the resulting
 * Intent. freshPlayer clears the shared static player state before each test, and stopTimer
 * cancels the screen's timer afterwards.
 */
package com.elnenix.sskcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.ImageShowActivity;
import com.elnenix.sskcloud.activity.MainActivity;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.activity.ShowPictureActivity;
import com.elnenix.sskcloud.fragment.CloudFragment;
import com.elnenix.sskcloud.fragment.LocalFragment;
import com.elnenix.sskcloud.music.MusicPlayer;
import com.elnenix.sskcloud.music.MusicPlayerActivity;
import com.elnenix.sskcloud.music.MyNotiofation;
import com.elnenix.sskcloud.service.MusicService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.OpenLocalFileUtils;
import com.elnenix.sskcloud.video.play.MMedia;
import com.elnenix.sskcloud.video.play.MediaViewPlayeringActivity;
import com.elnenix.sskcloud.video.play.VideoViewPlayingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 9: the music, video and picture screens, opened from the box and phone pages. */
public class PlayersTest extends AppTest {
	/**
	 * Box tracks are played from this URL; spaces in names appear as %20 (see assertTrack).
	 */
	static final String MUSIC = "http://127.0.0.1/webdav/Music/";
	final Application app = RuntimeEnvironment.getApplication();
	MusicService svc;
	MusicPlayerActivity player;
	ActivityController<MusicPlayerActivity> screen;

	@Before
	public void freshPlayer() {
		// With the field null, AirCloudApp.getMediaPlayer makes a new shared player for this test.
		// The other statics are set back to fixed starting values.
		AirCloudApp.mMediaPlayer = null;
		MusicService.status = 1;
		ConstantUtils.musicIsPlaying = false;
		ConstantUtils.FILTERTYP = 4;
	}

	@After
	public void stopTimer() { // the screen's one-second timer outlives it
		// mTimer may be null if the screen never started it or the test never got that far.
		if (player != null && player.mTimer != null) player.mTimer.cancel();
	}

	static void media(int ms, String... srcs) {
		// MediaInfo(ms, 0) gives a duration in ms and no preparation delay, so prepare on that
		// source finishes at once.
		for (String s : srcs) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s), new MediaInfo(ms, 0));
	}

	static TextView find(View v, String text) {
		// Depth-first search that returns the first TextView whose whole text equals text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	/** Taps the row of a file list or grid that shows name. */
	static void tap(View root, String name) {
		waitFor(name, () -> find(root, name) != null);
		View row = find(root, name);
		while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void drop(SeekBar bar, int at) {
		bar.setProgress(at);
		// Moving the bar alone does not seek; the listener's onStopTrackingTouch is called as it
		// would be when a finger lifts.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** Hands the commands the app sent with startService to MusicService, as Android would. */
	void pump() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// Intents for other services are taken off the queue and ignored.
			if (!i.getComponent().getClassName().equals(MusicService.class.getName())) continue;
			// create() does not call onStartCommand, so the first Intent is also passed below.
			// Later Intents reuse the same service.
			if (svc == null) svc = Robolectric.buildService(MusicService.class, i).create().get();
			svc.onStartCommand(i, 0, 1);
			idle();
		}
	}

	ShadowMediaPlayer music() {
		return shadowOf(AirCloudApp.mMediaPlayer);
	}

	void assertTrack(String name) {
		waitFor(name, () -> name.equals(text(player.getWindow().getDecorView(), R.id.music_titleid)) && music().getState() == State.STARTED);
		// Example: "c d.mp3" must have been opened as MUSIC + "c%20d.mp3".
		assertEquals(DataSource.toDataSource(MUSIC + name.replace(" ", "%20")), music().getDataSource());
	}

	/** The box's Music folder on the Box page, a tap on one track, then its player screen. */
	void playFromBox(String track) throws Exception {
		for (String n : new String[] { "a.mp3", "b.mp3", "c d.mp3" }) boxFile("Music/" + n, "ID3");
		// 185000 ms is 3 min 5 s, which the screen shows as "03:05".
		media(185000, MUSIC + "a.mp3", MUSIC + "b.mp3", MUSIC + "c%20d.mp3");
		MainActivity main = startApp();
		View cloud = CloudFragment.instanc.getView();
		tap(cloud, "Music");
		tap(cloud, track);
		ShadowChoreographer.setFrameDelay(Duration.ZERO); // frames would move the clock: the service reports the time every 1 ms
		screen = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		player = screen.get();
		pump();
		// playUrl runs on its own thread; it ends by arming the go-on-at-the-end listener
		waitFor("the track", () -> texts(player.getWindow().getDecorView()).contains("03:05") && music().getOnCompletionListener() != svc);
		assertTrack(track);
	}

	void click(int id) {
		player.findViewById(id).performClick();
		pump();
	}

	@Test // issue 9 job 1
	public void musicFromBox() throws Exception {
		playFromBox("b.mp3");
		// Tracks follow folder order: after b comes "c d", next from "c d" wraps to a, and
		// previous from a goes back to "c d".
		music().invokeCompletionListener(); // the track's end
		idle();
		assertTrack("c d.mp3");
		click(R.id.music_next_btnid);
		assertTrack("a.mp3");
		click(R.id.music_pre_btnid);
		assertTrack("c d.mp3");
		click(R.id.music_play_btnid);
		assertEquals(State.PAUSED, music().getState());
		click(R.id.music_play_btnid);
		assertEquals(State.STARTED, music().getState());
		SeekBar bar = (SeekBar) player.findViewById(R.id.music_progress);
		drop(bar, 95000);
		pump();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// After a seek to 95000 and 1 ms of main-looper time, the reported position must lie
		// within 100 ms of the seek.
		assertTrue(bar.getProgress() > 95000 && bar.getProgress() < 95100);
		assertEquals("03:05", text(player.getWindow().getDecorView(), R.id.time_total));
		if (player.mTimer == null) { // a first tick before the service told the length ended it
			player.mTimer = new Timer();
			// The task is scheduled again on a new Timer so the time checks below still get ticks.
			player.timerTask();
		}
		// 182000 is 3 s before the 185000 end. If the old position were still counted, the track
		// would end early and start a service.
		drop(bar, 182000); // near the end, then back one track: the count starts again
		pump();
		click(R.id.music_pre_btnid);
		assertTrack("b.mp3");
		waitFor("two seconds of b.mp3", () -> text(player.getWindow().getDecorView(), R.id.time_current).matches("00:0[2-9]"));
		assertNull(shadowOf(app).getNextStartedService()); // no early next track
		screen.pause().stop().destroy();
		// Timer.schedule throws IllegalStateException once the Timer is cancelled, so this shows
		// destroy cancelled it.
		assertThrows(IllegalStateException.class, () -> player.mTimer.schedule(new TimerTask() { public void run() {} }, 0)); // the timer ended
	}

	@Test // issue 9 job 1, error path: a box track the player cannot open
	public void brokenTrackThenNext() throws Exception {
		// Opening "c d.mp3" will throw, so the next tap from b reaches a track that cannot play.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MUSIC + "c%20d.mp3"), new IOException("gone"));
		playFromBox("b.mp3");
		click(R.id.music_next_btnid);
		waitFor("the failed track", () -> MusicService.status == 2); // shown as not playing
		// The player stays IDLE, and the next press skips on to a.mp3.
		assertEquals(State.IDLE, music().getState());
		assertFalse(ConstantUtils.musicIsPlaying);
		click(R.id.music_next_btnid);
		assertTrack("a.mp3");
	}

	@Test // issue 21: MusicPlayer, the player class the music screen keeps a field for
	public void musicPlayerResumesAndStops() throws Exception {
		media(60000, "/song.mp3");
		MusicPlayer mp = new MusicPlayer(new SeekBar(app), null, 0, new TextView(app));
		mp.playUrl("/song.mp3");
		idle(); // prepared: it plays
		mp.pause();
		mp.onRePlay();
		assertEquals(State.STARTED, shadowOf(mp.mediaPlayer).getState());
		Handler progress = ReflectionHelpers.getField(mp, "handler");
		// Waits up to 5 s of real time for the player's timer to post a what=0 message, so that
		// stop below runs while a report is still pending.
		for (long end = System.currentTimeMillis() + 5000; !progress.hasMessages(0) && System.currentTimeMillis() < end;) Thread.sleep(20); // the timer posts a report
		MediaPlayer used = mp.mediaPlayer;
		mp.stop(); // before the timer's report is handled
		idle();
		// stop must release the player (END) and cancel its timer, even with a report queued.
		assertEquals(State.END, shadowOf(used).getState());
		Timer timer = ReflectionHelpers.getField(mp, "mTimer");
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 0)); // the timer ended
	}

	Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MyNotiofation.NOTIFICATION_ID);
	}

	/** The notification as the status bar shows it; a tap on one of its buttons. */
	View shown() {
		// The RemoteViews are inflated into real views so their buttons can be clicked. Each call
		// inflates anew and so reflects the latest notification.
		return notification().contentView.apply(app, null);
	}

	void press(int id) {
		shown().findViewById(id).performClick();
		idle();
		pump();
	}

	@Test // issue 9 job 2
	public void notificationDrivesMusic() throws Exception {
		playFromBox("a.mp3");
		assertEquals("a.mp3", text(shown(), R.id.no_musicname));
		// resetStaticState drops the lengths registered by media. The provider then supplies
		// 185000 ms for any source and records the thread each one is opened on.
		ShadowMediaPlayer.resetStaticState(); // from here the tracks are known where the player opens them
		List<Thread> openedOn = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			openedOn.add(Thread.currentThread());
			return new MediaInfo(185000, 0);
		});
		press(R.id.btnPlay_player);
		assertEquals(State.PAUSED, music().getState());
		press(R.id.btnPlay_player);
		assertEquals(State.STARTED, music().getState());
		press(R.id.btnNext_player);
		assertTrack("b.mp3");
		waitFor("the notification", () -> "b.mp3".equals(text(shown(), R.id.no_musicname)));
		press(R.id.btnPrevious_player);
		assertTrack("a.mp3");
		// At least one open must be recorded, and none of them on the main thread.
		assertFalse(openedOn.isEmpty() || openedOn.contains(Looper.getMainLooper().getThread())); // the stream is opened off the main thread
		player.finish();
		stopTimer();
		// The notification's tap reopens the music screen, which must pick up the track already
		// playing.
		notification().contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		player = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
		pump();
		assertTrack("a.mp3");
	}

	@Test // issue 21: Android starts the service again with no intent, then destroys it
	public void serviceEndsOnEmptyStart() throws Exception {
		playFromBox("a.mp3");
		MediaPlayer song = AirCloudApp.mMediaPlayer;
		// A null Intent, as for a restart, must make the service stop itself. onDestroy must then
		// release the shared player.
		svc.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(svc).isStoppedBySelf());
		svc.onDestroy(); // as Android does for a stopped service
		assertEquals(State.END, shadowOf(song).getState());
		shadowOf(app).clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		// After 5 ms of main-looper time, no broadcast must follow, so the time reports have
		// stopped.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty()); // no more time reports
	}

	static File phoneFolder(String name, String... files) throws Exception {
		// The folder sits next to external storage, not inside it, so it shows on the page's first
		// listing.
		File dir = new File(Environment.getExternalStorageDirectory().getParent(), name);
		dir.mkdirs();
		for (String f : files) png(new File(dir, f));
		return dir;
	}

	static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 8x8 PNG; the picture test recognises a decoded image by that width.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Music playing on the app's shared player, as MusicService leaves it. */
	static MediaPlayer songPlaying() throws Exception {
		media(60000, "/song.mp3");
		// The shared player is set playing and musicIsPlaying is raised, so a test can check that
		// opening a video or track pauses it.
		MediaPlayer song = AirCloudApp.getMediaPlayer();
		song.setDataSource("/song.mp3");
		song.prepare();
		song.start();
		ConstantUtils.musicIsPlaying = true;
		return song;
	}

	@Test // issue 9 job 3
	public void videoFromPhone() throws Exception {
		File dir = phoneFolder("Movies", "a.mp4", "b.mp4", "c.mp4");
		MediaPlayer song = songPlaying();
		MainActivity main = startApp();
		tap(LocalFragment.instanc.getView(), "Movies");
		tap(LocalFragment.instanc.getView(), "b.mp4");
		ShadowChoreographer.setFrameDelay(Duration.ZERO); // the same for the player's 1 ms refresh
		ActivityController<VideoViewPlayingActivity> c = Robolectric.buildActivity(VideoViewPlayingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		VideoViewPlayingActivity a = c.get();
		View root = a.getWindow().getDecorView();
		assertFalse(song.isPlaying());
		VideoView video = (VideoView) a.findViewById(R.id.video_view);
		ShadowVideoView vv = shadowOf(video);
		// Runs the screen's event thread and then the main thread, so the file name and path are
		// set before they are read.
		events(a);
		assertEquals("b.mp4", text(root, R.id.media_nameid));
		assertEquals(dir + "/b.mp4", vv.getVideoURIString());
		assertTrue(video.isPlaying());
		// A 125000 ms duration delivered through onPrepared appears as "02:05".
		vv.setDuration(125000);
		vv.getOnPreparedListener().onPrepared(new MediaPlayer());
		idle();
		assertEquals("02:05", text(root, R.id.time_total));
		a.findViewById(R.id.play_btn).performClick();
		assertFalse(video.isPlaying());
		a.findViewById(R.id.play_btn).performClick();
		assertTrue(video.isPlaying());
		drop((SeekBar) a.findViewById(R.id.media_progress), 60000);
		idle();
		assertEquals(60000, video.getCurrentPosition());
		assertEquals("01:00", text(root, R.id.time_current));
		// Pausing stops the video; resuming must restart it at the same 60000 ms position.
		c.pause(); // the user leaves and comes back
		assertFalse(video.isPlaying());
		c.resume();
		events(a);
		assertTrue(video.isPlaying());
		assertEquals(60000, video.getCurrentPosition());
		// Starting from b, two nexts go to c and then wrap to a. Previous from a wraps back to c.
		a.findViewById(R.id.next_btn).performClick();
		a.findViewById(R.id.next_btn).performClick();
		idle();
		assertEquals(dir + "/a.mp4", vv.getVideoPath());
		a.findViewById(R.id.pre_btn).performClick();
		idle();
		assertEquals("c.mp4", text(root, R.id.media_nameid));
		assertEquals(dir + "/c.mp4", vv.getVideoPath());
		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // the manifest's, which Robolectric does not apply
		a.findViewById(R.id.img_expand).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		// In landscape after the configuration change, the screen must hide the status bar.
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, a.findViewById(R.id.root1).getSystemUiVisibility());
		// When c.mp4 ends, the list wraps to a.mp4 and playback continues.
		vv.getOnCompletionListener().onCompletion(new MediaPlayer());
		idle();
		assertEquals("a.mp4", text(root, R.id.media_nameid));
		assertTrue(video.isPlaying());
	}

	@Test // issue 21: a video opened with no list, then left
	public void videoWithoutList() throws Exception {
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// Only a data URI is given, with no list extra. Next then stays on the same path.
		ActivityController<VideoViewPlayingActivity> c = Robolectric.buildActivity(VideoViewPlayingActivity.class, new Intent(app, VideoViewPlayingActivity.class).setData(Uri.parse("/v/a.mp4"))).setup();
		VideoViewPlayingActivity a = c.get();
		events(a);
		VideoView video = (VideoView) a.findViewById(R.id.video_view);
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		idle();
		a.findViewById(R.id.next_btn).performClick();
		idle();
		assertEquals("/v/a.mp4", shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		c.pause();
		// The wake lock is held only while the screen is resumed.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.pause().stop().destroy();
		assertFalse(ReflectionHelpers.<Handler>getField(a, "mUIHandler").hasMessages(1)); // the position loop ended
	}

	/** What the screen's event thread was handed has run, and what it posted to the main thread. */
	static void events(Activity a) {
		// The event thread's looper runs first because what it handles posts work to the main
		// thread, which idle() then runs.
		shadowOf(ReflectionHelpers.<HandlerThread>getField(a, "mHandlerThread").getLooper()).idle();
		idle();
	}

	@Test // issue 9 job 4
	public void mediaViewPlaysOnSurface() throws Exception {
		String path = phoneFolder("Clips") + "/m.mp4";
		media(90000, path);
		MainActivity main = startApp();
		OpenLocalFileUtils.getInstance().OpenFile(path, main);
		// setClass points the Intent at MediaViewPlayeringActivity, keeping the extras OpenFile
		// put in.
		Intent i = shadowOf(main).getNextStartedActivity().setClass(app, MediaViewPlayeringActivity.class);
		MediaViewPlayeringActivity a = Robolectric.buildActivity(MediaViewPlayeringActivity.class, i).setup().get();
		MediaPlayer[] made = new MediaPlayer[1];
		// made[0] always holds the latest MediaPlayer created, including ones made inside the
		// activity.
		ShadowMediaPlayer.setCreateListener((mp, s) -> made[0] = mp);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.video_view)).getFakeSurfaceHolder();
		// Robolectric makes no surface, so each callback is told of one by hand. The list is
		// copied in case a callback changes the holder's callbacks.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
		idle();
		MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(made[0], "mOnVideoSizeChangedListener");
		// The size callback is sent before the player is checked as STARTED; sized() sends the
		// same 320x240 later.
		size.onVideoSizeChanged(made[0], 320, 240);
		assertEquals(State.STARTED, shadowOf(made[0]).getState());
		assertEquals(DataSource.toDataSource(path), shadowOf(made[0]).getDataSource());
		// 30500 ms of main-looper time shows as "00:30", and 90000 as "01:30".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500));
		View root = a.getWindow().getDecorView();
		assertEquals("00:30", text(root, R.id.time_current));
		assertEquals("01:30", text(root, R.id.time_total));
		assertEquals(90000, ((SeekBar) a.findViewById(R.id.media_progress)).getMax());
		a.findViewById(R.id.play_btn).performClick();
		assertEquals(State.PAUSED, shadowOf(made[0]).getState());
	}

	static void sized(MediaPlayer mp) {
		ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(mp, "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, 320, 240);
	}

	@Test // issue 21: MediaViewPlayeringActivity with no list: next, the end, a seek, play again, leaving
	public void mediaViewWithoutList() throws Exception {
		String path = phoneFolder("Clips") + "/m.mp4";
		media(90000, path);
		MediaPlayer[] made = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, s) -> made[0] = mp);
		ActivityController<MediaViewPlayeringActivity> c = Robolectric.buildActivity(MediaViewPlayeringActivity.class, new Intent(app, MediaViewPlayeringActivity.class).setData(Uri.parse(path))).setup();
		MediaViewPlayeringActivity a = c.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.video_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
		MediaPlayer first = made[0];
		a.findViewById(R.id.next_btn).performClick();
		idle();
		// Next with no list makes a new player, and the one it replaces must be released.
		assertEquals(State.END, shadowOf(first).getState()); // the replaced player is released
		sized(made[0]);
		assertEquals(State.STARTED, shadowOf(made[0]).getState());
		shadowOf(made[0]).invokeCompletionListener(); // the end
		MediaPlayer ended = made[0];
		SeekBar bar = (SeekBar) a.findViewById(R.id.media_progress);
		drop(bar, 1000);
		idle();
		a.findViewById(R.id.play_btn).performClick(); // plays again
		idle();
		// After the end and a seek, play must build a new player rather than restart the ended
		// one.
		assertNotSame(ended, made[0]);
		sized(made[0]);
		assertEquals(State.STARTED, shadowOf(made[0]).getState());
		drop(bar, 2000); // a seek, then the screen is left: its position loop ends with the player
		c.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test // map J7: OpenLocalFileUtils picks the screen by the file's type
	public void openLocalFileByType() throws Exception {
		MainActivity main = startApp();
		OpenLocalFileUtils open = OpenLocalFileUtils.getInstance();
		open.OpenFile("/p/x.png", main);
		// A picture opens with a one-entry aList holding just its own path.
		assertEquals("[/p/x.png]", shadowOf(main).getNextStartedActivity().getStringArrayListExtra("aList").toString());
		open.OpenFile("/p/x.mp4", main);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
		// A video gets a serializable ArrayList of MMedia under "mflag", and its first entry is
		// the file.
		assertEquals("/p/x.mp4", ((MMedia) ((ArrayList<?>) i.getSerializableExtra("mflag")).get(0)).getMediaPath());
		MediaPlayer song = songPlaying();
		open.OpenFile("/p/x.mp3", main);
		// Opening a track must pause the shared player that is already playing.
		assertFalse(song.isPlaying());
		assertEquals(MusicPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("/p/x.mp3", ConstantUtils.curl);
		assertEquals(1, ConstantUtils.musicList.size());
		open.OpenFile("/p/x.txt", main);
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " text/plain", i.getAction() + " " + i.getType());
	}

	@Test // issue 9 job 5, ImageShowActivity
	public void picturesOnPhone() throws Exception {
		File dir = phoneFolder("Pictures", "a.png", "b.png", "c.png");
		MainActivity main = startApp();
		tap(LocalFragment.instanc.getView(), "Pictures");
		tap(LocalFragment.instanc.getView(), "b.png");
		ImageShowActivity a = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals("b.png", text(root, R.id.tv_titleid));
		// b.png is the second of three pictures; moving to item 2 gives "3/3".
		assertEquals("2/3", text(root, R.id.tv_img_name));
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		waitFor("the pictures", () -> {
			for (int i = 0; i < 3; i++) {
				Drawable d = ((ImageView) pager.getChildAt(i)).getDrawable();
				// Each page must hold a decoded 8-pixel-wide bitmap, meaning the file itself has
				// loaded.
				if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 8) return false;
			}
			return true;
		});
		pager.setCurrentItem(2);
		assertEquals("c.png", text(root, R.id.tv_titleid));
		assertEquals("3/3", text(root, R.id.tv_img_name));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second of main-looper time, the position label is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_img_name).getVisibility());
		a.findViewById(R.id.show_shareid).performClick();
		// The share starts a chooser, and the ACTION_SEND it wraps is found in EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new File(dir, "c.png").getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));
	}

	@Test // issue 9 job 5, ShowPictureActivity
	public void showPictureOnBox() throws Exception {
		png(new File(boxRoot, "Photos/a.png"));
		png(new File(boxRoot, "Photos/b.png"));
		MainActivity main = startApp();
		View cloud = CloudFragment.instanc.getView();
		tap(cloud, "Photos");
		tap(cloud, "b.png");
		// setClass points the Intent at ShowPictureActivity, keeping its extras.
		Intent i = shadowOf(main).getNextStartedActivity().setClass(app, ShowPictureActivity.class);
		ShowPictureActivity a = Robolectric.buildActivity(ShowPictureActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.contentPager);
		// A TransitionDrawable on both pages is taken as both box pictures having loaded.
		waitFor("the box's pictures", () -> ((ImageView) pager.getChildAt(0).findViewById(R.id.photoviewid)).getDrawable() instanceof TransitionDrawable
				&& ((ImageView) pager.getChildAt(1).findViewById(R.id.photoviewid)).getDrawable() instanceof TransitionDrawable);
		pager.setCurrentItem(1);
		a.findViewById(R.id.show_shareid).performClick();
		ProgressBar progress = (ProgressBar) a.findViewById(R.id.show_progressid);
		// Sharing first downloads the picture, showing the progress bar. The bar is hidden at 100
		// once the chooser starts.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor("the share", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(100, progress.getProgress());
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File shared = new File(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));
		assertEquals("b.png", shared.getName());
		// The shared file must be byte-for-byte the box's b.png.
		assertArrayEquals(Files.readAllBytes(new File(boxRoot, "Photos/b.png").toPath()), Files.readAllBytes(shared.toPath()));
	}
}

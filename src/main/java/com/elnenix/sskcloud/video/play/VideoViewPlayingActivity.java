/*
 * Plays a video in a Vitamio VideoView with a custom control bar, stepping through an optional
 * playlist passed in the intent. onCreate stops the app's shared music player if it is playing,
 * takes the source from the intent data, builds the UI, finds the source's index in the playlist,
 * and posts EVENT_PLAY to a background HandlerThread. That handler sets the URI, seeks to any
 * saved position and starts playback. Player callbacks move mPlayerStatus between idle, preparing
 * and prepared. onPrepared starts a self-repeating UI message that refreshes the time labels and
 * seek bar, and onPause/onResume save and restore the position through mLastPos.
 */
package com.elnenix.sskcloud.video.play;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.listener.BackListener;
import com.elnenix.sskcloud.service.MusicService;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Timer;

public class VideoViewPlayingActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
	private final int SHOW_MEDIA_NAME = 12;
	private final String TAG = "VideoViewPlayingActivity";
	private LinearLayout llContent;
	private TextView tv_mediaName;
	/**
	 * Index into mlist of the item now playing; it stays 0 when the source is not found in the
	 * playlist.
	 */
	private int nowId = 0;
	Timer timer;
	// video source
	private String mVideoSource = null;
	// control buttons
	private ImageButton mPlaybtn = null;
	private ImageButton mPrebtn = null;
	private ImageButton mForwardbtn = null;
	private ImageView img_expand = null;
	private LinearLayout mController = null;
	private SeekBar mProgress = null;
	private TextView mDuration;
	private TextView mCurrPostion;
	/**
	 * Time in milliseconds of the last ACTION_DOWN, compared on ACTION_UP to tell a short tap from
	 * a longer press.
	 */
	private long mTouchTime;
	/**
	 * Position in milliseconds saved by onPause. A value above 0 makes onResume post EVENT_PLAY
	 * and makes EventHandler seek to it, after which EventHandler resets it to 0.
	 */
	private int mLastPos = 0;
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	};

	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private VideoView mVV = null;
	private PowerManager.WakeLock mWakeLock = null;
	private static final String POWER_LOCK = "VideoViewPlayingActivity";
	private boolean mIsHwDecode = false;

	// playlist
	private ArrayList<MMedia> mlist;
	/**
	 * EVENT_PLAY is handled by EventHandler on the background thread; the other message codes go
	 * to mUIHandler on the main thread.
	 */
	private final int EVENT_PLAY = 0;
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	private final int CONTROLLER_INVISIBLE = 10;

	/**
	 * Created as a field during construction on the main thread, so it is bound to the main looper
	 * and may touch views.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For video UI control
			case UI_EVENT_UPDATE_CURRPOSITION:
				int currentPosition = (int) mVV.getCurrentPosition();
				int duration = (int) mVV.getDuration();
				updateTextViewWithTimeFormat(mCurrPostion, currentPosition);
				updateTextViewWithTimeFormat(mDuration, duration);
				mProgress.setMax(duration);
				mProgress.setProgress(currentPosition);
				// Reposts itself after 1 ms, so the refresh keeps looping until removeMessages
				// cancels it (seek-bar drag, error, completion, destroy).
				sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 1);
				break;

			// show the current media name
			case SHOW_MEDIA_NAME:
				// Shows the name of the playlist entry at nowId and switches the button to the
				// pause image, since playback has just been started.
				if (mlist != null) tv_mediaName.setText(mlist.get(nowId).getMediaName());
				mPlaybtn.setImageResource(R.drawable.video_pause_btn_style);
				break;
			case CONTROLLER_INVISIBLE:
				mController.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.controller_video_player);
		System.out.println("--VideoViewPlayingActivity----onCreate----------------->");
		// Stops the app-wide music player so its audio does not play over the video.
		if (AirCloudApp.getMediaPlayer().isPlaying()) {
			// 获取实例，停止播放
			AirCloudApp.getMediaPlayer().stop();
		}
		// Keeps the screen bright during playback; onResume acquires it and onPause releases it.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
		mIsHwDecode = getIntent().getBooleanExtra("isHW", false);

		Uri uriPath = getIntent().getData();
		if (uriPath != null) {
			// A URI with a scheme (e.g. a stream URL) is kept whole; a bare path such as
			// /sdcard/a.mp4 keeps only its path part.
			String scheme = uriPath.getScheme();
			if (scheme != null) mVideoSource = uriPath.toString();
			else mVideoSource = uriPath.getPath();
		}

		initUI();
		initData();
		// EVENT_PLAY runs on this background looper, so setting the URI and starting playback
		// happen off the main thread.
		mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
		// Playback is only queued when the Vitamio native libraries check passes.
		if (LibsChecker.checkVitamioLibs(this)) {
			mEventHandler.sendEmptyMessage(EVENT_PLAY);
		}
	}

	/**
	 * Loads the playlist from the "mflag" extra and sets nowId to the first entry whose path
	 * equals mVideoSource.
	 */
	private void initData() {
		mlist = new ArrayList<MMedia>();
		mlist = (ArrayList<MMedia>) getIntent().getSerializableExtra("mflag");
		if (mlist != null) {
			for (int i = 0; i < mlist.size(); i++) {
				if (mVideoSource.equals(mlist.get(i).getMediaPath())) {
					System.out.println("--------i------->" + i);
					nowId = i;
					break;
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("------onRestoreInstanceState--->");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current playback position in milliseconds under "currentposition".
		outState.putInt("currentposition", (int) mVV.getCurrentPosition());
		System.out.println("------onSaveInstanceState--->" + mVV.getCurrentPosition());
	}

	private void initUI() {
		llContent = (LinearLayout) findViewById(R.id.root1);
		tv_mediaName = (TextView) findViewById(R.id.media_nameid);
		// video controller show/hide
		mPlaybtn = (ImageButton) findViewById(R.id.play_btn);
		mPrebtn = (ImageButton) findViewById(R.id.pre_btn);
		mForwardbtn = (ImageButton) findViewById(R.id.next_btn);
		mController = (LinearLayout) findViewById(R.id.controlbar);
		mProgress = (SeekBar) findViewById(R.id.media_progress);
		mDuration = (TextView) findViewById(R.id.time_total);
		mCurrPostion = (TextView) findViewById(R.id.time_current);
		ImageView back = (ImageView) findViewById(R.id.backid);
		back.setOnClickListener(new BackListener(this));
		img_expand = (ImageView) findViewById(R.id.img_expand);
		registerCallbackForControl();

		mVV = (VideoView) findViewById(R.id.video_view);
		mVV.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		mVV.setFocusable(true);
		mVV.setFocusableInTouchMode(true);
		mVV.requestFocus();

		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
	}

	private void registerCallbackForControl() {
		mPlaybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVV.isPlaying()) {
					mPlaybtn.setImageResource(R.drawable.video_play_btn_style);
					mVV.pause();
					// While paused, the pending auto-hide is cancelled so the controls stay
					// visible; resuming schedules a hide after 8000 ms.
					mUIHandler.removeMessages(CONTROLLER_INVISIBLE);
				} else {
					mPlaybtn.setImageResource(R.drawable.video_pause_btn_style);
					mVV.start();
					mUIHandler.sendEmptyMessageDelayed(CONTROLLER_INVISIBLE, 8000);
				}
			}
		});

		mPrebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only stops playback if something has been loaded, i.e. the status is preparing
				// or prepared.
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) mVV.stopPlayback();
				if (mlist != null && mlist.size() > 0) {
					if (nowId == 0) {
						nowId = 0;
					}
					// Steps back and wraps: with 5 items, nowId 0 becomes -1 and then 4.
					nowId--;
					if (nowId < 0) {
						nowId = mlist.size() - 1;
					}
					mVideoSource = mlist.get(nowId).getMediaPath();
				}
				// 显示文件名称
				mUIHandler.sendEmptyMessage(SHOW_MEDIA_NAME);
				// Without a playlist mVideoSource is unchanged, so the same video is reloaded from
				// the start.
				mVV.setVideoPath(mVideoSource);
				mVV.start();

			}
		});
		mForwardbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) mVV.stopPlayback();
				if (mlist != null && mlist.size() > 0) {
					// Steps forward and wraps: with 5 items, index 4 goes back to 0.
					if (nowId == mlist.size() - 1) {
						nowId = 0;
					} else {
						nowId++;
					}
					mVideoSource = mlist.get(nowId).getMediaPath();
				}
				mUIHandler.sendEmptyMessage(SHOW_MEDIA_NAME);
				mVV.setVideoPath(mVideoSource);
				mVV.start();

			}
		});
		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Updates the current-time label live as the thumb moves, since progress is in
				// milliseconds.
				updateTextViewWithTimeFormat(mCurrPostion, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the periodic refresh so it does not overwrite the thumb while the user
				// drags it.
				mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress equals a position in milliseconds because the max was set to the video
				// duration.
				int iseekPos = seekBar.getProgress();
				mVV.seekTo(iseekPos);
				Log.v(TAG, "seek to "+iseekPos);
				mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
			}
		};
		mProgress.setOnSeekBarChangeListener(seekBarListener);
		// toggle between portrait and landscape
		img_expand.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi") @Override
			public void onClick(View arg0) {	
					// Toggles only between explicitly requested landscape and portrait; if no
					// orientation has been requested yet, neither branch runs.
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
			}
		});
	} 
	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the system UI and scales the video to the view; portrait shows the
		// system UI and uses the video's original size.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			System.out.println("---onConfigurationChanged---横向---->");
			llContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			mVV.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			System.out.println("---onConfigurationChanged---纵向---->");
			llContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			mVV.setVideoLayout(VideoView.VIDEO_LAYOUT_ORIGIN, 0);
			break;
		}
	}
	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss when at least one hour: 3725000 ms gives 3725 s,
	 * hh=1, mm=2, ss=5, so "01:02:05"; 65000 ms gives "01:05".
	 */
	private void updateTextViewWithTimeFormat(TextView view, long time) {

		int second = (int) (time / 1000);
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (hh > 0) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * Save the current playback position and release decoder resources
		 * by calling mVV.stopPlayback().
		 */
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			mLastPos = (int) mVV.getCurrentPosition();
			mVV.stopPlayback();
		}

		// onResume takes the wake lock again.
		if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");

		// The isHeld check keeps repeated onResume calls from acquiring the lock more than once.
		if (mWakeLock != null && !mWakeLock.isHeld()) mWakeLock.acquire();
		// Plays again from where onPause stopped it.
		if (mLastPos > 0) mEventHandler.sendEmptyMessage(EVENT_PLAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A press released within 150 ms counts as a tap. It toggles the control bar and
			// restarts the 8-second hide timer.
			if (System.currentTimeMillis() - mTouchTime < 150) {
				updateControlBar(barShow ? false : true);
				mUIHandler.removeMessages(CONTROLLER_INVISIBLE);
				mUIHandler.sendEmptyMessageDelayed(CONTROLLER_INVISIBLE, 8000);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Visibility last set through updateControlBar; the CONTROLLER_INVISIBLE message hides the bar
	 * without changing this flag.
	 */
	private boolean barShow = true;

	public void updateControlBar(boolean show) {
		if (show) {
			mController.setVisibility(View.VISIBLE);
		} else {
			mController.setVisibility(View.INVISIBLE);
		}
		barShow = show;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the position refresh loop. Quitting the thread stops its looper, so EVENT_PLAY
		// messages still queued are not handled.
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		mHandlerThread.quit();
	}

	private HandlerThread mHandlerThread;
	private EventHandler mEventHandler;
	/**
	 * Set when buffering pauses a playing video, so BUFFERING_END knows to start it again.
	 */
	private boolean needResume;

	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				// Loads mVideoSource on the background thread and asks the UI thread to show the
				// entry's name.
				mVV.setVideoURI(Uri.parse(mVideoSource));
				mUIHandler.sendEmptyMessage(SHOW_MEDIA_NAME);
				// Seeks before starting so a video resumed after onPause continues from the saved
				// position, then clears it so later plays start normally.
				if (mLastPos > 0) {
					System.out.println("------mLastPos-------------->" + mLastPos);
					mVV.seekTo(mLastPos);
					mLastPos = 0;
				}
				mVV.start();
				// Stays PREPARING until onPrepared sets PREPARED; onPause only saves the position
				// once prepared.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// On buffering start during playback, the video and the app's music service (if
			// playing) are paused, and needResume records that playback should continue when
			// buffering ends.
			if (mVV.isPlaying()) {
				mVV.pause();
				if (AirCloudApp.getMediaPlayer().isPlaying()) {
					MusicService.ms.pause();
				}
				needResume = true;
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (needResume) {
				mVV.start();
				needResume = false;
			}

			break;
		}

		// Returning true reports the info event as handled.
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		// Marks the player idle and stops the refresh loop; returning true reports the error as
		// handled, so the completion listener is not called.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) mVV.stopPlayback();
		// Advances to the next playlist entry, wrapping from the last to the first, and plays it;
		// without a playlist the same source is played again.
		if (mlist != null && mlist.size() > 0) {
			if (nowId == mlist.size() - 1) {
				nowId = 0;
			} else {
				nowId++;
			}
			mVideoSource = mlist.get(nowId).getMediaPath();
		}
		mUIHandler.sendEmptyMessage(SHOW_MEDIA_NAME);
		mVV.setVideoPath(mVideoSource);
		mVV.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts the 1 ms position refresh loop and schedules hiding the controls 8000 ms after
		// the video is ready.
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		mUIHandler.sendEmptyMessageDelayed(CONTROLLER_INVISIBLE, 8000);
	}
}

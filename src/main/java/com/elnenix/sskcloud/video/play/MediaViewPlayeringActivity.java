/*
 * Full-screen video player built on the Vitamio MediaPlayer; it plays the video URI from the
 * launching intent and can step through an optional MMedia list passed as the "mflag" extra.
 * Playback starts when the SurfaceView's surface is created: playVideo releases any old player,
 * resets the readiness flags and prepares a new one asynchronously, and the video starts only
 * after both onPrepared and a nonzero onVideoSizeChanged have arrived, in either order. mUIHandler
 * on the main thread runs a 200 ms position refresh loop, hides the control bar and shows the
 * current item's name, while EventHandler runs play requests on a background HandlerThread. The
 * player is released on completion, pause and destroy, so the play button builds a new one when
 * none exists.
 */
package com.elnenix.sskcloud.video.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.activity.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;

import java.util.ArrayList;

public class MediaViewPlayeringActivity extends Activity  implements
		OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, OnVideoSizeChangedListener, SurfaceHolder.Callback {

	// 标记当前视频的尺寸是否已经知道
	private boolean mIsVideoSizeKnown = false;
	// 标记当前视频是否已经可以播放了
	private boolean mIsVideoReadyToBePlayed = false;
	
	private ImageButton mPlaybtn = null;
	private ImageButton mPrebtn = null;
	private ImageButton mForwardbtn = null;
	private LinearLayout mController = null;
	private SeekBar mProgress = null;
	private TextView mDuration = null;
	private TextView mCurrPostion = null;
	/**
	 * Taken from the "isHW" intent extra, false when absent.
	 */
	private boolean mIsHwDecode = false;
	
	private static final String POWER_LOCK = "MediaViewPlayeringActivity";
	private PowerManager.WakeLock mWakeLock = null;
	// 视频的绝对路径
	private String mVideoSource = null;

	// 隐藏播放控制栏的消息
	private final int CONTROLLER_INVISIBLE = 10;
	private HandlerThread mHandlerThread;
	private TextView tv_mediaName;
	/**
	 * Optional playlist from the "mflag" extra; it is null when the intent has none, and each use
	 * below checks for that.
	 */
	private ArrayList<MMedia> mlist;
	/**
	 * Index of the playing item in mlist; it stays 0 when mVideoSource matches no item, and
	 * previous and next keep it within 0..size-1.
	 */
	private int nowId = 0;
	private final int SHOW_MEDIA_NAME = 12;

	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	};

	private static final String TAG = "MediaPlayerDemo";
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;

	private int mVideoWidth;
	private int mVideoHeight;
	
	// 事件的一些标记
	private final int EVENT_PLAY = 0;

	/**
	 * Position in ms to seek to on the next EVENT_PLAY; that handler applies it once and resets it
	 * to 0.
	 */
	private int mLastPos = 0;

	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private EventHandler mEventHandler;
	
	final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	/**
	 * Main-thread handler; UI_EVENT_UPDATE_CURRPOSITION re-posts itself every 200 ms, so one loop
	 * must run per player, and releaseMediaPlayer and onStartTrackingTouch remove it.
	 */
	Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case UI_EVENT_UPDATE_CURRPOSITION:
				// Positions are in milliseconds: the seek bar takes them directly as max and
				// progress, while the text views get whole seconds, so 83500 ms shows as 01:23.
				int currPosition = (int) mMediaPlayer
						.getCurrentPosition();
				int duration = (int) mMediaPlayer.getDuration();
				updateTextViewWithTimeFormat(mCurrPostion, currPosition / 1000);
				updateTextViewWithTimeFormat(mDuration, duration / 1000);
				mProgress.setMax(duration);
				mProgress.setProgress(currPosition);

				sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 200);
				break;
			case CONTROLLER_INVISIBLE:
				mController.setVisibility(View.INVISIBLE);
				break;
			case SHOW_MEDIA_NAME:
				// With no list, the name shown stays as it is.
				if (mlist != null) tv_mediaName
						.setText(mlist.get(nowId).getMediaName());
				// The pause icon is set because this message is sent just before a new item starts
				// playing.
				mPlaybtn.setImageResource(R.drawable.video_pause_btn_style);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mediaplayer_2);
		// When checkVitamioLibs returns false, onCreate returns before any UI or player setup.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		// 进入播放Activity，停止播放音乐
		if(AirCloudApp.getMediaPlayer().isPlaying()) {
			AirCloudApp.getMediaPlayer().stop();
		}

		// 创建屏幕常亮锁
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
		mIsHwDecode = getIntent().getBooleanExtra("isHW", false);

		Uri uriPath = getIntent().getData();
		if (uriPath != null) {
			String scheme = uriPath.getScheme();
			if (scheme != null) {
				mVideoSource = uriPath.toString();
			} else {
				mVideoSource = uriPath.getPath();
			}
		}
		// 初始化界面和数据
		initUI();
		// initData must run after mVideoSource is set, because it searches the list for that
		// source.
		initData();
		// EventHandler gets its own background looper; it is created in onCreate, before any click
		// can post EVENT_PLAY to it.
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
	}

	/**
	 * 初始化ui
	 */
	private void initUI() {
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		
		tv_mediaName = (TextView) findViewById(R.id.media_nameid);
		mPlaybtn = (ImageButton) findViewById(R.id.play_btn);
		mPrebtn = (ImageButton) findViewById(R.id.pre_btn);
		mForwardbtn = (ImageButton) findViewById(R.id.next_btn);
		mController = (LinearLayout) findViewById(R.id.controlbar);
		mProgress = (SeekBar) findViewById(R.id.media_progress);
		mDuration = (TextView) findViewById(R.id.time_total);
		mCurrPostion = (TextView) findViewById(R.id.time_current);
		ImageView backid = (ImageView) findViewById(R.id.backid);

		// Listeners are registered only after every control field is bound, since
		// registerCallbackForControl dereferences them.
		registerCallbackForControl();

		mPreview = (SurfaceView) findViewById(R.id.video_view);
		holder = mPreview.getHolder(); 
		// Registering this callback is what makes surfaceCreated start playback once the surface
		// exists.
		holder.addCallback(this); // 对SurfaceHolder的状态更改的回调进行管理。
		//给SurfaceHolder 设置显示格式
		holder.setFormat(PixelFormat.RGBA_8888);//A=Alpha 透明的意思   8888位的颜色
	}

	/**
	 * 初始化数据，找出当前视频在列表中的位置
	 */
	private void initData() {
		mlist = new ArrayList<MMedia>();
		// The extra replaces the new list straight away, so mlist is null when the intent carries
		// no "mflag".
		mlist = (ArrayList<MMedia>) getIntent().getSerializableExtra("mflag");
		if (mlist == null) {

		} else {
			for (int i = 0; i < mlist.size(); i++) {
				// The first item whose path equals mVideoSource becomes nowId.
				if (mVideoSource.equals(mlist.get(i).getMediaPath())) {
					System.out.println("--------i------->"+i);
					nowId = i;
					break;
				}
			}
		}
	}

	private void registerCallbackForControl() {

		mPlaybtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Pausing cancels the pending hide so the bar stays visible; resuming hides it
				// after 8 seconds.
				// After the end or a pause of the screen the player is released: play builds a
				// new one.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					/**
					 * 时间控制条控制按键时
					 */
					mPlaybtn.setImageResource(R.drawable.video_play_btn_style);
					mMediaPlayer.pause();// 暂停视频
					mUIHandler.removeMessages(CONTROLLER_INVISIBLE);
				} else {
					/**
					 * 按住播放按键
					 */
					mPlaybtn.setImageResource(R.drawable.video_pause_btn_style);
					if (mMediaPlayer == null) playVideo();
					else mMediaPlayer.start();
					mUIHandler.sendEmptyMessageDelayed(CONTROLLER_INVISIBLE,
							8 * 1000);
				}
			}
		});

		// Previous steps back one item but not below 0; the name update goes to the UI handler and
		// the restart to the background EventHandler, replacing any play request still queued.
		mPrebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mlist != null) {
					if (mlist.size() > 0) {
						if (nowId == 0) {
							nowId = 0;
						} else {
							nowId -= 1;
						}
						mVideoSource = mlist.get(nowId)
								.getMediaPath();
					}
				}
				mUIHandler.sendEmptyMessage(SHOW_MEDIA_NAME);
				if (mEventHandler.hasMessages(EVENT_PLAY)) {
					mEventHandler.removeMessages(EVENT_PLAY);
				}
				mEventHandler.sendEmptyMessage(EVENT_PLAY);
			}
		});

		// Next stops at the last index, so with 3 items and nowId 2 it replays item 2; unlike
		// previous it calls playVideo directly on the main thread.
		mForwardbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mlist != null) {
					if (mlist.size() > 0) {
						if (nowId == mlist.size() - 1) {
							nowId = mlist.size() - 1;
						} else {
							nowId += 1;
						}
						mVideoSource = mlist.get(nowId)
								.getMediaPath();
					}
				}
				mUIHandler.sendEmptyMessage(SHOW_MEDIA_NAME);
				playVideo();
				
			}
		});

		OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in ms because setMax was given the duration in ms, so it goes
				// straight to seekTo.
				int iseekPos = seekBar.getProgress();
				if (mMediaPlayer != null) {
					mMediaPlayer.seekTo(iseekPos);
					Log.v(TAG, "seek to " + iseekPos);
				}
				// This restarts the position loop after a seek; onStartTrackingTouch stops it.
				// A released player has no position to show.
				if (mMediaPlayer != null) mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// The refresh loop is stopped while dragging so it cannot move the thumb under the
				// user's finger.
				mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The current-time text follows the thumb in whole seconds even before the seek is
				// applied.
				updateTextViewWithTimeFormat(mCurrPostion, progress / 1000);
			}

		};

		mProgress.setOnSeekBarChangeListener(seekBarListener);
	}

	/**
	 * Seconds are split into fields and hours appear only when nonzero: 3725 s shows 01:02:05, 125
	 * s shows 02:05.
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {

		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	private void playVideo() {
		// The flags are reset and the previous player released before a new player is built, so
		// the previous video's prepared or size state cannot start this one early.
		releaseMediaPlayer();
		doCleanUp();
		try {

			// Create a new media player and set the listeners
			// 重新创建实例化mMediaPlayer，下面的方法中与MediaPlayer有关的参数进行设置
			 mMediaPlayer = new MediaPlayer(this);
			// Display, source, preparation and listeners are all set on the new player;
			// prepareAsync returns at once and readiness arrives through onPrepared.
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setDataSource(mVideoSource);// 设置数据源 。用于播放url指定的文件
			/**
			 * 执行异步准备当前的数据源。在后台执行加载，调用OnPrepared（）返回后才能播放
			 */
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setScreenOnWhilePlaying(true);// 播放时保持屏幕常亮
			mMediaPlayer.setOnBufferingUpdateListener(this); // 注册将要执行的方法
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			/**
			 * 当视频分辨率信息可用或视频大小改变时要调用的函数
			 */
			mMediaPlayer.setOnVideoSizeChangedListener(this);
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		Log.d(TAG, "onBufferingUpdate percent:" + percent);

	}

	/**
	 * 播放完毕后系统会自动调用的方法，用于释放mediaplayer
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.d(TAG, "onCompletion called");
		// With the player released at the end, the play button builds a new one from mVideoSource
		// to replay.
		releaseMediaPlayer();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		/**
		 * 提取视频文件的宽度和高度。 如果宽度和高度为0，说明视频文件出现问题
		 */
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// Whichever of onVideoSizeChanged and onPrepared arrives second starts playback; the first
		// only sets its flag.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	/**
	 * 异步准备完成后系统会自动调用这个回调方法
	 * 
	 * @param mediaplayer
	 * @see io.vov.vitamio.MediaPlayer.OnPreparedListener#onPrepared(io.vov.vitamio.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged called" + format + "  " + width + "   " + height);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	/**
	 * Surface创建后开始播放，将Surface与MediaPlayer绑定，并添加各种监听器
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		// Each time the surface is created, a new player is built and prepared for mVideoSource.
		playVideo();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released on pause; playback resumes only through surfaceCreated, the play
		// button or the previous and next buttons.
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();

	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			// The refresh loop is stopped before release because it reads the player's position
			// and duration.
			mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			// 释放播放器资源
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		// Clearing both flags makes the next player wait for its own onPrepared and size
		// callbacks.
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/**
	 * 开始和播放视频
	 */
	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// The surface buffer is fixed to the video's pixel size, for example 1280x720, before
		// playback starts.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);// one position loop per player
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
	}

	/**
	 * Runs on mHandlerThread's looper, so messages posted here are handled off the main thread.
	 */
	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case EVENT_PLAY:

				playVideo();

				// A saved position above 0 is applied once to the new player and then cleared, so
				// later plays start from the beginning.
				if (mLastPos > 0) {
					System.out.println("------mLastPos-------------->"+mLastPos);
					mMediaPlayer.seekTo(mLastPos);
					mLastPos = 0;
				}

				// Marked as preparing because playVideo has just called prepareAsync.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;

				break;

			}
		}

	}

}

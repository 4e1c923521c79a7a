/*
 * Plays audio from a URL or file path through the app's shared MediaPlayer and keeps the screen
 * and a notification in step. Commands arrive as start intents carrying an int "MSG" and as the
 * PAUSE, PLAY, NEXT and PRE broadcasts, and both paths end in play, pause, next, pre or playUrl.
 * playUrl runs on a background thread, then starts the handler's position broadcasts and switches
 * in the completion listener that moves to the next track of ConstantUtils.musicList. The static
 * status, nowId, path and title are shared by all these methods, and ms holds the running instance
 * for other code.
 */
package com.elnenix.sskcloud.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.music.MyNotiofation;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MusicService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Set in onCreate; onDestroy cancels the notification through it.
	 */
	public static NotificationManager manager;
	public static final String UPDATE_ACTION = "com.aircloud.action.UPDATE_ACTION";
	public static final String BUFF_UPDATE_ACTION = "com.aircloud.action.BUFF_UPDATE_ACTION";
	public static final String CTL_ACTION = "com.aircloud.action.CTL_ACTION";
	public static final String PROGRESS_CHANGE = "com.aircloud.action.progress";
	public static final String MUSIC_CURRENT = "com.aircloud.action.MUSIC_CURRENT";
	public static final String MUSIC_DURATION = "com.aircloud.action.MUSIC_DURATION";
	public static final String MUSIC_PLAYING = "com.aircloud.action.MUSIC_PLAYING";
	public static final String REPEAT_ACTION = "com.aircloud.action.REPEAT_ACTION";
	public static final String SHUFFLE_ACTION = "com.aircloud.action.SHUFFLE_ACTION";
	public static final String MUSIC_PLAY = "com.aircloud.action.play";

	/**
	 * Starts at 1. play, playUrl and onStartCommand set 3; pause, onCompletion and a failed
	 * playUrl set 2.
	 */
	public static int status = 1;

	private int currentTime;
	private int duration;

	public MediaPlayer mediaPlayer;

	/**
	 * Index into ConstantUtils.musicList; next and pre wrap it around the ends of the list.
	 */
	private int nowId;// 代表当前播放音频的ID
	private String path;
	private String title;// 音频title
	private MyReciever mReceiver;

	public static MusicService ms;

	private int msg;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so each created service holds one
	 * receiver.
	 */
	private void registerReceiver() {
		mReceiver = new MyReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cnmobi.aircloud.action.PAUSE");// 接收到暂停
		filter.addAction("com.cnmobi.aircloud.action.PLAY");// 接收到启动
		filter.addAction("com.cnmobi.aircloud.action.NEXT");// 接收到下一首
		filter.addAction("com.cnmobi.aircloud.action.PRE");// 接收到上一首
		registerReceiver(mReceiver, filter);
	}

	private class MyReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			System.out.println("-----MyReciever--------->" + intent.getAction());

			// PLAY and PAUSE also broadcast the new state and redraw the notification; NEXT and
			// PRE leave that to playUrl.
			if ("com.cnmobi.aircloud.action.PLAY".equals(intent.getAction())) {
				play();
				sendBroadcast(new Intent("com.cnmobi.aircloud.action.isplaying"));
				MyNotiofation.getNotif(MusicService.this, title, manager);
			} else if ("com.cnmobi.aircloud.action.PAUSE".equals(intent.getAction())) {
				pause();
				sendBroadcast(new Intent("com.cnmobi.aircloud.action.ispause"));
				MyNotiofation.getNotif(MusicService.this, title, manager);
			} else if ("com.cnmobi.aircloud.action.NEXT".equals(intent.getAction())) {
				next();
			} else if ("com.cnmobi.aircloud.action.PRE".equals(intent.getAction())) {
				pre();
			}

		}
	}

	/**
	 * Switched in by play and playUrl in place of the service's own onCompletion, so a track that
	 * ends starts the next one instead of only setting status 2.
	 */
	private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// 当歌曲播放结束之后，自动播放下一曲
			next();
		}
	};

	/**
	 * Created during construction on the main thread without an explicit looper, so messages sent
	 * from playUrl's background thread are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mediaPlayer != null) {
					currentTime = mediaPlayer.getCurrentPosition();// 获取当前音乐播放的位置
					Intent intent = new Intent();
					intent.setAction(MUSIC_CURRENT);
					// The duration is read each time because it changes when a new track is
					// prepared.
					duration = mediaPlayer.getDuration();
					intent.putExtra("duration", duration);
					intent.putExtra("currentTime", currentTime);
					sendBroadcast(intent);
					// Reposts every 1 ms while mediaPlayer is non-null. Each playUrl starts
					// another chain, and only stop() or onDestroy nulling the player ends them.
					handler.sendEmptyMessageDelayed(1, 1);
				}

			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ms = this;
		Log.d("service", "service created");
		
		System.out.println("--onCreate--MusicService--------->");

		registerReceiver();

		// 获取系统通知管理器对象
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The first creation takes the player from AirCloudApp and sets its stream type and
		// buffering listener; a player already held is only reset.
		if (mediaPlayer == null) {

			mediaPlayer = AirCloudApp.getMediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);// 设置缓冲监听
		} else {
			mediaPlayer.reset();

		}
		// Until play or playUrl runs, completion goes to this class's onCompletion, which only
		// sets status 2.
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		System.out.println("--onCreate--MusicService----onDestroy----->");
		manager.cancel(MyNotiofation.NOTIFICATION_ID);

		unregisterReceiver(mReceiver);
		// The player is the app's shared one: it is released with the service, and AirCloudApp makes
		// a new one when next asked. A null player also ends the handler's report chain.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			AirCloudApp.mMediaPlayer = null;
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent or one without extras stops the service, so that Android destroys it once,
		// and returns 0, START_STICKY_COMPATIBILITY.
		if (intent != null && intent.getExtras() != null) {

			// Codes: 1 plays "url", 8 selects it and shows the notification without playing, 6
			// next, 7 seeks to "progress" in milliseconds, 2 pauses, 4 resumes, 5 previous, 9
			// redraws the notification; other codes do nothing.
			msg = intent.getIntExtra("MSG", 0);
			

			if (msg == 1) {

				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}

				nowId = intent.getIntExtra("nowId", 0);
				path = intent.getStringExtra("url");
				
				System.out.println("--onStartCommand--MusicService---path------>" + path);
				try {
					// The title is the URL-decoded file name, so "My%20Song.mp3" shows as "My
					// Song.mp3"; if decoding throws, the previous title stays.
					title = URLDecoder.decode(FileUtils.getFileName(path), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// status reads 3 before preparing starts; playUrl sets 2 if loading fails.
				status = 3;
				new Thread(new Runnable() {
					public void run() {
						playUrl(path);
					}
				}).start();
			} else if (msg == 8) {

				nowId = intent.getIntExtra("nowId", 0);
				path = intent.getStringExtra("url");
				try {
					title = URLDecoder.decode(FileUtils.getFileName(path), "UTF-8");

					MyNotiofation.getNotif(MusicService.this, title, manager);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			else if (msg == 6) {
				next();
			} else if (msg == 7) {
				int progress = intent.getIntExtra("progress", 0);
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(progress);
				}

			} else if (msg == 2) {
				pause();
				MyNotiofation.getNotif(MusicService.this, title, manager);

			} else if (msg == 4) {
				// Code 4 calls start directly and again through play, which also switches in the
				// advancing completion listener.
				mediaPlayer.start();
				play();
				MyNotiofation.getNotif(MusicService.this, title, manager);
			} else if (msg == 5) {
				pre();
			} else if (msg == 9) {
				MyNotiofation.getNotif(MusicService.this, title, manager);
			}

			return super.onStartCommand(intent, flags, startId);

		} else {

			stopSelf();

		}

		return START_STICKY_COMPATIBILITY;
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		
		System.out.println("--onStart--MusicService--------->");
		super.onStart(intent, startId);

	}
	
	/**
	 * 开始播放
	 */
	public void play() {
		// Switching to onCompletion here means resuming also turns on automatic advance.
		status = 3;
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(onCompletion);
	}
	
	/**
	 * 暂停播放
	 */
	public void pause() {
		status = 2;
		mediaPlayer.pause();
	}
	
	/**
	 * 停止播放
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 播放URL音乐
	 */
	public void playUrl(String url) {
		try {
			status = 3;
			// ConstantUtils.curl and musicIsPlaying publish the current track and state to other
			// classes.
			ConstantUtils.musicIsPlaying = true;

			
			System.out.println("--MusicPlayer-url-->" + url);
			
			title = URLDecoder.decode(FileUtils.getFileName(url), "UTF-8");
			ConstantUtils.curl = url;
			// reset returns the player to the idle state, so setDataSource is allowed whatever
			// state the last track left it in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);

			// prepare blocks this thread until the source is ready; a stream that cannot be opened
			// throws into the catch below.
			mediaPlayer.prepare();// 进行缓冲
			mediaPlayer.start();
			
			Intent intent = new Intent();
			intent.setAction(MUSIC_PLAY);
			intent.putExtra("title", title);
			sendBroadcast(intent);

            MyNotiofation.getNotif(MusicService.this, title, manager);

			// Starts one chain of MUSIC_CURRENT reports.
			handler.sendEmptyMessage(1);

			// A player that is not playing here is stopped, re-prepared and started once more. Either
			// way the advancing completion listener is switched in.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				status = 3;
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			mediaPlayer.setOnCompletionListener(onCompletion);

		} catch (Exception e) {
			e.printStackTrace();
			// Nothing plays: the screen and the notification read the status as paused or finished.
			status = 2;
			ConstantUtils.musicIsPlaying = false;
		}

	}

	public void pre() {

		String url ="";
		
		// Stepping back from index 0 wraps to the last track: with five tracks, nowId 0 becomes 4.
		if (ConstantUtils.musicList != null && ConstantUtils.musicList.size() > 0) {

			if (nowId == 0) {
				nowId = 0;
			}
			nowId = nowId - 1;
			if (nowId < 0) {
				nowId = ConstantUtils.musicList.size() - 1;
			}

		}
		// A playing track stops at once; playUrl resets the player again before loading the new
		// one.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		 url = ConstantUtils.musicList.get(nowId)
				.getMusicPath();
		String enmUrl = null;

		
		if (url.contains("file://")) {
			 enmUrl = url;

		} else {
			             enmUrl = url;
		}
		
		if (enmUrl != null) {
			playUrlInBackground(enmUrl);
		}
	}

	/** playUrl calls the blocking prepare(), so next and previous run it off the main thread. */
	private void playUrlInBackground(final String url) {
		new Thread(new Runnable() {
			public void run() {
				playUrl(url);
			}
		}).start();
	}

	public void next() {
		
		String url ="";

		// At the last index the step wraps to the first: with three tracks, nowId 2 becomes 0;
		// otherwise it rises by one.
		if (ConstantUtils.musicList != null && ConstantUtils.musicList.size() > 0) {

			if (nowId == ConstantUtils.musicList.size() - 1) {
				nowId = 0;
			} else {
				nowId = nowId + 1;
			}
		}
		 url = ConstantUtils.musicList.get(nowId)
				.getMusicPath();
		System.out.println("--setOnItemClickListener-----position----->" + nowId + "---->" + ConstantUtils.musicList.get(nowId).getMusicName());

		try {
			// title changes here already, before the background playUrl sets the same value again.
			title = URLDecoder.decode(FileUtils.getFileName(url), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String enmUrl = null;

		
		if (url.contains("file://")) {
			 enmUrl = url;

		} else {
			             enmUrl = url;
		}
		
		if (enmUrl != null) {
			playUrlInBackground(enmUrl);
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Reached only while the service's own listener is set, before play or playUrl; it marks
		// the track finished without advancing.
		status = 2;

	}

	

	@Override
	public void onPrepared(MediaPlayer mp) {
		// When a preparation completes, playback starts and the total length, in milliseconds, is
		// broadcast as MUSIC_DURATION.
		mp.start(); // 开始播放
		Intent intent = new Intent();
		intent.setAction(MUSIC_DURATION);
		duration = mediaPlayer.getDuration();// 获取歌曲的总时长
		intent.putExtra("duration", duration);
		sendBroadcast(intent);

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int per) {

	}

}

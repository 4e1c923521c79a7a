/*
 * Shows a full-screen player for the track list in ConstantUtils.musicList and drives MusicService
 * by starting it with intents whose "MSG" extra carries a command code. The service reports back
 * through broadcasts, which PlayerReceiver turns into the title, the time labels and the seek bar
 * position. A one-second Timer keeps its own seconds counter and posts to mHandler on the main
 * thread, which redraws the elapsed time and asks for the next track at the last second. Buttons,
 * seek bar and receiver all read or set the shared MusicService.status, where 3 means playing and
 * 2 paused.
 */
package com.elnenix.sskcloud.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;
import com.elnenix.sskcloud.listener.BackListener;
import com.elnenix.sskcloud.service.MusicService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class MusicPlayerActivity extends Activity {

	public static final String CTL_ACTION = "com.aircloud.action.CTL_ACTION";
	public static final String MUSIC_CURRENT = "com.aircloud.action.MUSIC_CURRENT";// 音乐当前时间改变动作
	public static final String MUSIC_DURATION = "com.aircloud.action.MUSIC_DURATION";// 音乐播放长度改变动作
	public static final String MUSIC_PLAY = "com.aircloud.action.play";
	public static final String MUSIC_PLAYING = "com.aircloud.action.MUSIC_PLAYING";// 音乐正在播放动作
	public static final String PROGRESS_CHANGE = "com.aircloud.action.progress";// 进度改变动作
	public static final String REPEAT_ACTION = "com.aircloud.action.REPEAT_ACTION";
	public static final String SHUFFLE_ACTION = "com.aircloud.action.SHUFFLE_ACTION";
	public static final String UPDATE_ACTION = "com.aircloud.action.UPDATE_ACTION";
	public static final String BUFF_UPDATE_ACTION = "com.aircloud.action.BUFF_UPDATE_ACTION";
	private SeekBar musicProgress;

	private TextView musicTitle;
	private ImageButton mPlayBtn;
	private ImageButton mNextBtn;
	private ImageButton mPreBtn;
	private FileUtils fileUtils;
	/**
	 * Overwritten in onCreate by ConstantUtils.musicList, which may be null; both later uses check
	 * for that.
	 */
	ArrayList<Music> musicItem = new ArrayList<Music>();
	/**
	 * Index of the current track in musicItem, sent with start, previous and next commands and
	 * used for the title.
	 */
	public int nowId = 0;

	public boolean isplaying = true;

	public Timer mTimer = new Timer();
	private TextView tx_start, tx_end;
	/**
	 * Seconds played as counted by the timer rather than by the service; reset to 0 when previous
	 * or next is sent, and set from the seek bar on release.
	 */
	private int count = 0;
	/**
	 * Track length in milliseconds from the latest MUSIC_CURRENT broadcast; it stays 0 until one
	 * arrives.
	 */
	private int duration;
	private int currentTime;
	private String url;
	private String flag;
	private PlayerReceiver playerReceiver;
	
	private String murl;

	private MusicPlayer mplayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.controller_music_player);
		// A null flag means a fresh start; MyNotiofation passes "notification", which selects the
		// code 9 branch below instead of the start command.
		flag = getIntent().getStringExtra("flag");

		// Registered before the service is started below, so broadcasts sent after that start
		// reach the receiver.
		registerReceiver();

		initView();

		musicItem = ConstantUtils.musicList;
		if (musicItem != null) {
			murl=ConstantUtils.curl;
			// Looks for the entry whose path equals ConstantUtils.curl; if none matches, nowId
			// stays 0.
			for (int i = 0; i < musicItem.size(); i++) {
				if(murl.equals(musicItem.get(i).getMusicPath())){
					nowId=i;
					break;
				}
			}
			if (flag == null) {

				// 开始播放
				intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
				// Code 1 carries both the list index and the path of the chosen track.
				intent_musicService.putExtra("nowId", nowId);
				intent_musicService.putExtra("url", murl);
				intent_musicService.putExtra("MSG", 1);
				startService(intent_musicService);
			} else {
				System.out.println("--------MusicPlayerActivity----status----->" + MusicService.status);
				// 状态 3 为正在播放
				if (MusicService.status == 3) {
					// Only the icon is synced here; status is read as the service left it.
					mPlayBtn.setImageResource(R.drawable.video_pause_btn_style);
				} else {
					mPlayBtn.setImageResource(R.drawable.video_play_btn_style);

				}

				intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
				intent_musicService.putExtra("nowId", nowId);
				intent_musicService.putExtra("url", murl);
				// Same payload as the fresh-start branch, but with code 9.
				intent_musicService.putExtra("MSG", 9);
				startService(intent_musicService);
			}

		}

		// With an empty list, nowId 0 fails this test and the title keeps its layout text.
		if (musicItem != null && musicItem.size() > nowId) {
			musicTitle.setText(musicItem.get(nowId).getMusicName());
			System.out.println("===musicTitle===" + musicTitle);
		}

		// Started after the first command; the first tick comes one second later.
		timerTask();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
  
		// The handler's case 2 may have cancelled and cleared the timer already.
		if (mTimer != null) mTimer.cancel();
		unregisterReceiver(playerReceiver);

	}
	
	private void initView() {
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
		musicTitle = (TextView) findViewById(R.id.music_titleid);
		mPlayBtn = (ImageButton) findViewById(R.id.music_play_btnid);
		mNextBtn = (ImageButton) findViewById(R.id.music_next_btnid);
		mPreBtn = (ImageButton) findViewById(R.id.music_pre_btnid);
		ImageView back = (ImageView) findViewById(R.id.backid);
		tx_start = (TextView) findViewById(R.id.time_current);
		tx_end = (TextView) findViewById(R.id.time_total);
		back.setOnClickListener(new BackListener(MusicPlayerActivity.this));
		mPlayBtn.setOnClickListener(onClickListener);
		mNextBtn.setOnClickListener(onClickListener);
		mPreBtn.setOnClickListener(onClickListener);
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.music_pre_btnid:
				mPlayBtn.setImageResource(R.drawable.video_pause_btn_style);
				mPreBtn.setImageResource(R.drawable.video_pre_btn_style);

				// 上一首
				intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
				intent_musicService.putExtra("nowId", nowId);
				intent_musicService.putExtra("url", murl);
				intent_musicService.putExtra("MSG", 5);
				startService(intent_musicService);
				// Restarting count makes the timer's end-of-track test measure the new track.
				count = 0;

				break;
			// status is flipped first and play() then sends the matching command: from 3 it
			// becomes 2 and a pause goes out, otherwise it becomes 3 and a resume goes out.
			case R.id.music_play_btnid:

				// 在播放(3)与暂停(2)之间切换
				if (MusicService.status == 3) {

					MusicService.status = 2;
					play();
				} else {

					MusicService.status = 3;
					play();
				}
				break;
			case R.id.music_next_btnid:
				mPlayBtn.setImageResource(R.drawable.video_pause_btn_style);
				mNextBtn.setImageResource(R.drawable.video_next_btn_style);

				// 下一首
				intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
				intent_musicService.putExtra("nowId", nowId);
				intent_musicService.putExtra("url", murl);
				intent_musicService.putExtra("MSG", 6);
				startService(intent_musicService);
				count = 0;

				break;

			}
		}
	};

	/**
	 * Runs on the Timer's own thread, so view updates are posted to mHandler instead of done here.
	 * With duration 185000 the last second is 184: ticks while count is 0 to 184 post 1, later
	 * ticks post 2, which stops the timer. count grows only while status is 3, so a pause freezes
	 * the elapsed time.
	 */
	public void timerTask() {
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				if (count <= (duration / 1000 - 1)) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
				if (MusicService.status == 3) {
					count++;
				}

			}

		}, 1000, 1000);

	}

	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				// The elapsed label follows count while the bar follows the service's currentTime,
				// so the two can differ between broadcasts.
				tx_start.setText(fomattime(count * 1000));

				musicProgress.setProgress(currentTime);
				

				// 播放到结尾时切换到下一首
				if (count == (duration / 1000 - 1)) {
					// At the last whole second the activity itself sends next (code 6) and resets
					// count; with duration 185000 this fires when count reaches 184.
					mPlayBtn.setImageResource(R.drawable.video_pause_btn_style);
					mNextBtn.setImageResource(R.drawable.video_next_btn_style);

					intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
					intent_musicService.putExtra("nowId", nowId);
					intent_musicService.putExtra("url", murl);
					intent_musicService.putExtra("MSG", 6);
					startService(intent_musicService);
					count = 0;
				}

				break;
			case 2:

				// A cancelled Timer can't take new tasks, so it is dropped; nothing here schedules
				// a new one.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/* service */
	public static Intent intent_musicService;

	/**
	 * Covers the two literal pause and playing actions plus the service's title, buffer, position
	 * and duration updates; pairs with the unregister call in onDestroy.
	 */
	private void registerReceiver() {
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cnmobi.aircloud.action.isplaying");
		filter.addAction("com.cnmobi.aircloud.action.ispause");
		filter.addAction(MUSIC_PLAY);
		filter.addAction(BUFF_UPDATE_ACTION);
		filter.addAction(MUSIC_CURRENT);
		filter.addAction(MUSIC_DURATION);

		registerReceiver(playerReceiver, filter);
	}

	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(MUSIC_PLAY)) {
				String title = intent.getStringExtra("title");
				musicTitle.setText(title);

			}
			// The bar's max is set to the length in milliseconds, so its progress is in
			// milliseconds too, which the seek listener relies on when dividing by 1000.
			if (action.equals(MUSIC_CURRENT)) {
				// 获取总时间
				duration = intent.getIntExtra("duration", -1);
				musicProgress.setMax(duration);

				// 获取当前时间
				currentTime = intent.getIntExtra("currentTime", -1);

				tx_start.setText(fomattime(currentTime));
				tx_end.setText(fomattime(duration));
				musicProgress.setProgress(currentTime);

			} else if (action.equals(MusicPlayerActivity.MUSIC_DURATION)) {
				// This local hides the field, so a duration-only broadcast updates the end label
				// but not the timer's limit or the bar's max.
				int duration = intent.getIntExtra("duration", -1);// 获得歌曲长度
				tx_end.setText(fomattime(duration));
			}

			// play() acts on status as it stands: with 2 it sends pause, otherwise resume.
			if (action.equals("com.cnmobi.aircloud.action.ispause")) {
				play();

			}

			if (action.equals("com.cnmobi.aircloud.action.isplaying")) {

			}

		}

	}

	/**
	 * Formats a millisecond count as minutes and seconds, e.g. 185000 gives "03:05"; UTC keeps the
	 * local offset out of the result.
	 */
	public String fomattime(int times) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		// 时长按 UTC 格式化，避免时区偏移影响分钟
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		date.setTime(times);
		return sdf.format(date);
	}

	/**
	 * Records the last progress and max while the bar moves and turns them into a seek command on
	 * release.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;
		int max;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			this.progress = progress;
			max = seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int iseek = seekBar.getProgress();
			System.out.println(iseek + "qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq");

			// Progress is in milliseconds, so releasing at 90500 sets count to 90 and the elapsed
			// label jumps with it.
			count = iseek / 1000;

			int lastSecond = duration / 1000 - 1;
			System.out.println(lastSecond + "qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq");

			// Releasing on the last whole second asks for the next track before the seek command
			// below is sent.
			if (count == (duration / 1000 - 1)) {
				mPlayBtn.setImageResource(R.drawable.video_pause_btn_style);
				mNextBtn.setImageResource(R.drawable.video_next_btn_style);

				intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
				intent_musicService.putExtra("nowId", nowId);
				intent_musicService.putExtra("url", murl);
				intent_musicService.putExtra("MSG", 6);
				startService(intent_musicService);
			}
			// 跳转到拖动位置
			intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
			// progress and max are this listener's fields from onProgressChanged; the service gets
			// both to place the seek.
			intent_musicService.putExtra("progress", progress);
			intent_musicService.putExtra("max", max);
			intent_musicService.putExtra("MSG", 7);
			startService(intent_musicService);

		}
	}

	/**
	 * Sends the command that matches status without changing it: status 2 shows the play icon and
	 * sends code 2, anything else shows the pause icon and sends code 4. Callers that want a
	 * toggle must set status first.
	 */
	private void play() {

		if (MusicService.status == 2) {

			mPlayBtn.setImageResource(R.drawable.video_play_btn_style);

			// 暂停
			intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
			intent_musicService.putExtra("MSG", 2);

			startService(intent_musicService);

		} else {
			mPlayBtn.setImageResource(R.drawable.video_pause_btn_style);

			// 继续播放
			intent_musicService = new Intent(MusicPlayerActivity.this, MusicService.class);
			intent_musicService.putExtra("MSG", 4);
			startService(intent_musicService);
		}
	}

}

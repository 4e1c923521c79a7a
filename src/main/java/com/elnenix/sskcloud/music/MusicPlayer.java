/*
 * Plays a list of Music entries through the MediaPlayer obtained from AirCloudApp and mirrors
 * progress on a SeekBar. The constructor attaches this object as buffering, prepared and
 * completion listener, starts an asynchronous prepare and schedules a one-second timer. pre() and
 * next() move nowId through musicItem and load the chosen path via playUrl, and a finished track
 * advances with next(). The timer posts to a Handler that converts the playback position into
 * SeekBar progress, and stop() cancels the timer and releases the player.
 */
package com.elnenix.sskcloud.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.AirCloudApp;
import com.elnenix.sskcloud.utils.ConstantUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
	private SeekBar seekBar;
	private TextView musicTitle;
	private ArrayList<Music>musicItem;
	/**
	 * Index into musicItem of the current track; pre and next keep it within 0 to size-1 when the
	 * list is non-empty.
	 */
	private int nowId;
	public MediaPlayer mediaPlayer;
	private Timer mTimer = new Timer();
	
	public MusicPlayer(SeekBar skbProgress,ArrayList<Music>list,int nowid,TextView titleView){
		seekBar=skbProgress;
		musicItem=list;
		nowId=nowid;
		musicTitle=titleView;
		try {
			mediaPlayer=AirCloudApp.getMediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			// onPrepared starts playback once this asynchronous prepare finishes; exceptions here
			// are only printed.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// First run immediately, then every 1000 ms until stop() cancels the timer.
		mTimer.schedule(timerTask, 0, 1000);
	}
	
	public void play(){
		mediaPlayer.start();
		// Replaces this object as completion listener with onCompletion, which likewise calls
		// next().
		mediaPlayer.setOnCompletionListener(onCompletion);
	}
	
	public void pre(){
		if (musicItem!=null&&musicItem.size()>0) {
			// At index 0 the player stays on the first track instead of wrapping.
			if (nowId==0) {
				nowId=0;
			}else{
				nowId=nowId-1;
			}
		}
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		String mUrl=musicItem.get(nowId).getMusicPath();
		System.out.println("--setOnItemClickListener-----position----->"+nowId+"---->"+musicItem.get(nowId).getMusicName());
		musicTitle.setText(musicItem.get(nowId).getMusicName());
		String enmUrl=null;
		if (mUrl.contains("file://")) {
			enmUrl=mUrl;
		}else
			enmUrl=mUrl;
		if (enmUrl!=null) {
			this.playUrl(enmUrl);
		}
	}
	
	
	public void next(){
		if (musicItem!=null&&musicItem.size()>0) {
			// Wraps from the last track to the first; with 5 tracks, nowId 4 becomes 0.
			if (nowId==musicItem.size()-1) {
				nowId=0;
			}else{
				nowId=nowId+1;
			}
		}
		String mUrl=musicItem.get(nowId).getMusicPath();
		System.out.println("--setOnItemClickListener-----position----->"+nowId+"---->"+musicItem.get(nowId).getMusicName());
		musicTitle.setText(musicItem.get(nowId).getMusicName());
		String enmUrl=null;
		if (mUrl.contains("file://")) {
			enmUrl=mUrl;
		}else
			enmUrl=mUrl;
		if (enmUrl!=null) {
			this.playUrl(enmUrl);
		}
	}
	
     public void playUrl(String url){
    	try {
    		ConstantUtils.musicIsPlaying=true;
    	    System.out.println("--MusicPlayer-url-->"+url);
			// reset() returns the player to idle so a new data source can be set; prepare() then
			// blocks until the source is ready.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    public void pause(){
    	mediaPlayer.pause();
    }

    public void stop(){
    	// After this the timer task and handler see a null player and return early.
    	mTimer.cancel();
    	if (mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
    }
    
    public void onRePlay(){
    	if (mediaPlayer!=null) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
    	}
    }


	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
		// bufferingProgress is a percentage and is written to the secondary progress unscaled.
		seekBar.setSecondaryProgress(bufferingProgress);  
	}


	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
		Log.e("mediaPlayer", "onPrepared");
	}


	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.e("mediaPlayer", "onCompletion");
		System.out.println("---onCompletion----------nowId--->"+nowId);
		next();
	}
	
	
	private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			next();
		}
	};
	
	
	/**
	 * Runs on the Timer's thread, so it only posts a message; it is skipped while the SeekBar is
	 * pressed so a drag is not overwritten.
	 */
	TimerTask timerTask = new TimerTask() {  
        @Override  
        public void run() {  
            if (mediaPlayer == null)  
                return;  
            if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {  
                handler.sendEmptyMessage(0);
            }  
        }  
    };
    
    /**
     * Bound to the Looper of the thread that constructs this object, so handleMessage runs there
     * rather than on the Timer thread.
     */
    Handler handler = new Handler(){

        @Override  
        public void handleMessage(Message msg) {  
            if (mediaPlayer == null)  
                return;  
            int position = mediaPlayer.getCurrentPosition();  
            int duration = mediaPlayer.getDuration();  
            if (duration > 0) {  
                // Scales position into the SeekBar range; for example max 100, position 30000 ms
                // and duration 120000 ms give 25.
                long pos = seekBar.getMax() * position / duration;  
                seekBar.setProgress((int) pos);
            }
        }  
    };
	
}

// Stand-in for the Vitamio player library (not served): this MediaPlayer hands every call on to
// Android's own android.media.MediaPlayer and passes its events back through Vitamio's listener types.
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Wraps one platform android.media.MediaPlayer and forwards each call to it. Each listener setter
 * wraps the given Vitamio listener so that it receives this wrapper rather than the platform
 * player; a null listener clears the platform one.
 */
public class MediaPlayer {
	public static final int VIDEOQUALITY_HIGH = 2;
	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer mp;

	public MediaPlayer(Context ctx) {
		this(new android.media.MediaPlayer());
	}

	/** Wraps a platform player, e.g. the one a VideoView reports in its callbacks. */
	public MediaPlayer(android.media.MediaPlayer player) {
		mp = player;
	}

	public void setDisplay(SurfaceHolder sh) {
		mp.setDisplay(sh);
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		mp.setDataSource(path);
	}

	public void prepareAsync() throws IllegalStateException {
		mp.prepareAsync();
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mp.setScreenOnWhilePlaying(screenOn);
	}

	public void start() throws IllegalStateException {
		mp.start();
	}

	public void pause() throws IllegalStateException {
		mp.pause();
	}

	public boolean isPlaying() {
		return mp.isPlaying();
	}

	public void seekTo(long msec) throws IllegalStateException {
		// msec is cast to int, so a position past Integer.MAX_VALUE milliseconds wraps around
		// here, while Vitamio's own seekTo keeps the long value.
		mp.seekTo((int) msec);
	}

	public long getCurrentPosition() {
		return mp.getCurrentPosition();
	}

	public long getDuration() {
		return mp.getDuration();
	}

	public void release() {
		mp.release();
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
		mp.setOnBufferingUpdateListener(l == null ? null : (p, percent) -> l.onBufferingUpdate(this, percent));
	}

	public void setOnCompletionListener(final OnCompletionListener l) {
		mp.setOnCompletionListener(l == null ? null : p -> l.onCompletion(this));
	}

	public void setOnPreparedListener(final OnPreparedListener l) {
		mp.setOnPreparedListener(l == null ? null : p -> l.onPrepared(this));
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
		mp.setOnVideoSizeChangedListener(l == null ? null : (p, w, h) -> l.onVideoSizeChanged(this, w, h));
	}
}

// Stand-in for the Vitamio player library (not served): this VideoView is Android's own
// android.widget.VideoView, taking Vitamio's listener types and its layout modes.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	/** Show the video at its own size (fitted down when larger than the view). */
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	/** Scale the video to fill the view, keeping its aspect ratio. */
	public static final int VIDEO_LAYOUT_SCALE = 1;

	private int mVideoLayout = VIDEO_LAYOUT_SCALE;
	private int mVideoWidth, mVideoHeight;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnPreparedListener(mp -> {
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			requestLayout();
			if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(new MediaPlayer(mp));
		});
	}

	/** The platform decoder has no quality setting: it always decodes at full quality. */
	public void setVideoQuality(int quality) {
	}

	/** aspectRatio 0 keeps the video's own ratio, the only value the app passes. */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mVideoLayout == VIDEO_LAYOUT_ORIGIN && mVideoWidth > 0 && mVideoHeight > 0
				&& mVideoWidth <= getMeasuredWidth() && mVideoHeight <= getMeasuredHeight()) {
			setMeasuredDimension(mVideoWidth, mVideoHeight);
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(new MediaPlayer(mp)));
	}

	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(l == null ? null : (mp, what, extra) -> l.onError(new MediaPlayer(mp), what, extra));
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		super.setOnInfoListener(l == null ? null : (mp, what, extra) -> l.onInfo(new MediaPlayer(mp), what, extra));
	}
}

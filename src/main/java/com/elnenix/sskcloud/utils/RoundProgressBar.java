/*
 * Draws a gray full ring, then a blue arc clockwise from the top for progress out of MAX, with the
 * matching percent text centered. setProgress clamps the value and posts an invalidate, so it can
 * run off the UI thread. onDraw reads progress back under the same lock.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring with the percentage in its middle. The callers pass the box's 0-100 percent
 * divided by 10, so the full ring is 10.
 */
public class RoundProgressBar extends View {
	private static final int MAX = 10;
	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * May be called from any thread.
	 */
	public synchronized void setProgress(int progress) {
		// Clamps to 0..10, so 13 becomes 10 and -2 becomes 0.
		this.progress = Math.max(0, Math.min(progress, MAX));
		postInvalidate();
	}

	private synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		// The stroke is a tenth of the shorter side, and the radius subtracts half of it so the
		// stroke stays inside the view. For a 200x300 view: stroke 20, r 90.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke / 2;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		int p = getProgress();
		paint.setColor(0xff2196f3);
		canvas.drawArc(oval, -90, 360f * p / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// p 4 draws "40%". The baseline moves by half of ascent plus descent so the text sits
		// vertically centered on cy.
		canvas.drawText(p * 100 / MAX + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
	}
}

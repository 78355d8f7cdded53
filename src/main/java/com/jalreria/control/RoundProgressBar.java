/*
 * Draws everything in onDraw from three values: the progress, which setProgress clamps to 0..100
 * and stores in a volatile field before requesting a redraw with postInvalidate so it can be
 * called off the main thread, and the two texts, whose setters call invalidate and so belong on
 * the UI thread.
 */
package com.jalreria.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0-100), with a caption (text1) over a value (text2)
 * in its middle. The progress may be set from any thread.
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private String mText1 = "", mText2 = "";
	private volatile int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText1(String text) {
		mText1 = text;
		invalidate();
	}

	public void setText2(String text) {
		mText2 = text;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, 100));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 4 * density;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius leaves one stroke width of margin inside the shorter side; e.g. a 100x80 view
		// at density 2 gives a stroke of 8 and r = 40 - 8 = 32.
		float r = Math.min(cx, cy) - stroke;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setColor(0xFF3CB371);
		// Starts at -90 degrees, the top, and sweeps clockwise; a progress of 25 sweeps 90
		// degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * density);
		mPaint.setColor(0xFF666666);
		canvas.drawText(mText1, cx, cy - 2 * density, mPaint);
		mPaint.setColor(0xFF333333);
		canvas.drawText(mText2, cx, cy + 14 * density, mPaint);
	}
}

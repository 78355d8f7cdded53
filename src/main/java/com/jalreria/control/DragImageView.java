/*
 * Keeps its own image matrix: fit resets it so the drawable fits inside the view and is centered,
 * and onTouchEvent then applies each drag or pinch on top of what the matrix already holds. A new
 * bitmap or a new view size throws the user's pan and zoom away by fitting again.
 */
package com.jalreria.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An ImageView whose picture is fitted at first and can then be dragged (one finger) and zoomed (two fingers). */
public class DragImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private float mLastX, mLastY, mLastDist;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		mMatrix.reset();
		if (getDrawable() != null && getWidth() > 0 && getDrawable().getIntrinsicWidth() > 0) {
			float bw = getDrawable().getIntrinsicWidth(), bh = getDrawable().getIntrinsicHeight();
			// The smaller ratio keeps the whole picture visible; e.g. a 400x200 picture in a
			// 200x200 view gets min(0.5, 1) = 0.5, becomes 200x100, and is then moved down by (200
			// - 100) / 2 = 50.
			float scale = Math.min(getWidth() / bw, getHeight() / bh);
			mMatrix.postScale(scale, scale);
			mMatrix.postTranslate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
		}
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDist = distance(ev);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, dragging continues from the finger that stays, so the
			// picture does not jump; zeroing the distance makes the next pinch start fresh.
			int rest = ev.getActionIndex() == 0 ? 1 : 0;
			mLastX = ev.getX(rest);
			mLastY = ev.getY(rest);
			mLastDist = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getPointerCount() > 1) {
				float dist = distance(ev);
				// The first move after a zeroed distance only records it; later moves scale by the
				// ratio around the fingers' midpoint, e.g. from 100 px apart to 150 px apart zooms
				// by 1.5.
				if (mLastDist > 0) {
					mMatrix.postScale(dist / mLastDist, dist / mLastDist,
							(ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
				}
				mLastDist = dist;
			} else {
				mMatrix.postTranslate(ev.getX() - mLastX, ev.getY() - mLastY);
				mLastX = ev.getX();
				mLastY = ev.getY();
			}
			setImageMatrix(mMatrix);
			break;
		}
		return true;
	}

	private static float distance(MotionEvent ev) {
		return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
	}
}

/*
 * Draws a fixed backdrop with one reused paint. The paint draws the upper half of a dashed circle,
 * a filled dot near each end of it, and a horizontal baseline at the circle's middle height.
 */
package com.jalreria.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalreria.gzcx.R;

public class DrawCircle extends View {
	public DrawCircle(Context context) {
		super(context);
	}

	public DrawCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint(); // 虚线的画笔
		paint.setColor(getResources().getColor(R.color.yellow_one));
		paint.setAntiAlias(true);// 消除锯齿
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);// 设置空心

		RectF rectF = new RectF(9, 9, 181, 181);
		// Each dash is 2 pixels on and 5 pixels off, with the pattern shifted by 1.
		PathEffect effects = new DashPathEffect(new float[] { 2, 5, 2, 5 }, 1);
		paint.setPathEffect(effects);
		// Starting at 180° and sweeping 180° draws only the upper half.
		canvas.drawArc(rectF, 180, 180, false, paint);
		
		// The dash effect stays on the paint, so the dots and the baseline are drawn with it too.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawCircle(12, 97, 4, paint);
		canvas.drawCircle(182, 97, 4, paint);
		
		
		Path baseline = new Path();
		baseline.moveTo(0, 96);
		baseline.lineTo(210, 96);
		canvas.drawPath(baseline, paint);
	}
}

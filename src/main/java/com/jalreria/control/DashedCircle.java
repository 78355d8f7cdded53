/*
 * Draws a yellow arc inside a fixed square, starting at the left point (180°) and sweeping
 * clockwise by the angle given to the first constructor. It then draws a thin filled shape down to
 * the horizontal midline and places the sun bitmap at the arc's end. The AttributeSet constructor
 * leaves the angle at 0, so that form draws no arc.
 */
package com.jalreria.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalreria.gzcx.R;

/*
 * 虚线半圆
 */
public class DashedCircle extends View {
	private float sweep_angle;// 太阳升起到太阳现在所处的所占角度
	
	public DashedCircle(Context context,float angle) {
		super(context);
		sweep_angle=angle;
	}
	
	public DashedCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paintYellow = new Paint();
		paintYellow.setColor(getResources().getColor(R.color.yellow_two));
		paintYellow.setAntiAlias(true);// 消除锯齿
		RectF oval = new RectF(10, 10, 180, 180);
		canvas.drawArc(oval, 180, sweep_angle, false, paintYellow);
		
		// This is a point on a circle of radius 90 centred at (90,90), measured from the left end
		// of the circle; a sweep of 90 gives about (90, 0), the top.
		float bx=(float)(90-90*Math.cos(degreesToRadians(sweep_angle)));
		float by=(float)(90-90*Math.sin(degreesToRadians(sweep_angle)));
		
		Path path = new Path();
		path.moveTo(10, 94);
		path.lineTo(bx, by+10);
		path.lineTo(bx, 95);
		path.lineTo(10, 95);
		
		canvas.drawPath(path, paintYellow);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_sun);
		canvas.drawBitmap(bitmap, bx-bitmap.getWidth()/2,by, null);
	}

	private double degreesToRadians(float data){
		// The result passes through float, so it carries only float precision despite the double
		// return type.
		return (float)(data*Math.PI/180);
	}
}

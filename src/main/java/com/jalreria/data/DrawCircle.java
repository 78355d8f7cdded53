/*
 * Draws two concentric circles centred at (20, 20): a white one of the given radius, then one in
 * the given paint 3 pixels smaller, leaving a 3-pixel white ring. For example, radius 10 gives a
 * white disc of 10 with an inner disc of 7.
 */
package com.jalreria.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 绘制圆形
 */
public class DrawCircle extends View {

	private Paint littlePaint;
	private int circleRadius;

	public DrawCircle(Context context, Paint paint, int radius) {
		super(context);
		this.littlePaint = paint;
		this.circleRadius = radius;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint bqPaint = new Paint();
		bqPaint.setColor(Color.WHITE);
		bqPaint.setAntiAlias(true);
		littlePaint.setAntiAlias(true);
		canvas.drawCircle(20, 20, circleRadius, bqPaint);// 绘制图片底部圆形
		canvas.drawCircle(20, 20, circleRadius - 3, littlePaint);// 绘制图片顶部圆形
		canvas.drawColor(Color.TRANSPARENT);// 透明色
		super.draw(canvas);
	}
}

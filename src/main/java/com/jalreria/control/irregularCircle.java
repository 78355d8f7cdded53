/*
 * Animates the sun's path across the sky. It draws a dashed upper semicircle and a baseline, plus
 * a translucent filled region and a sun bitmap that move from the left end along the arc as
 * currentAngle grows. The angle constructor schedules a Timer that, after a delay, sends a
 * TIMER_ID message every 10 ms. Each message, handled on the constructing thread, adds one degree
 * and redraws, and the timer is cancelled once the target angle is reached. The sunrise and sunset
 * strings are drawn below the arc's two ends.
 */
package com.jalreria.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.jalreria.gzcx.R;

import java.util.Timer;
import java.util.TimerTask;

public class irregularCircle extends View {
	private static final int TIMER_ID = 0x100;
	/**
	 * A Timer, and so a timer thread, is created for every instance, including those built by the
	 * AttributeSet constructor.
	 */
	private Timer mTimer = new Timer();
	private Paint dashPaint, linePaint, fillPaint, dotPaint,textPaint;
	private float currentAngle = 0;
	/**太阳升起所占的圆所覆盖的角度**/
	private float angle;
	/**弧形轨迹开始结束时间**/
	private long maxPlayTime = 100;
	private MyTimerTask mTimerTask;
	private Handler mHandler;//接受定时器发送过来的消息
	/**日出时间和日落时间**/
	private String sunRise, sunSet;
	
	public irregularCircle(Context context, float angle,String sunRise,String sunSet) {
		super(context);
		this.angle = angle;
		initializePaint();
		//计算太阳现在所处的位置所需要的时间
		long playTime = (long) (((180-angle)/180)*maxPlayTime);
		mTimerTask = new MyTimerTask();
		// At one degree per 10 ms tick, reaching 90 degrees takes about 90 ticks, roughly 0.9 s
		// after the delay.
		mTimer.schedule(mTimerTask, playTime, 10);//10毫秒执行一次
		this.sunRise=sunRise;
		this.sunSet=sunSet;
	}

	/**
	 * This constructor leaves the paints, handler and strings null, so onDraw needs the other
	 * constructor.
	 */
	public irregularCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initializePaint() {
		dashPaint = new Paint();
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(Color.YELLOW);
		// 设置虚线效果 1、线段与间隔长度，2、偏移量
		PathEffect effect = new DashPathEffect(new float[] { 2, 3, 2, 3 }, 1);
		dashPaint.setPathEffect(effect);
		dashPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(1);
		linePaint.setAntiAlias(true);
		
		fillPaint = new Paint();
		fillPaint.setColor(Color.YELLOW);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAlpha(150);// 设置透明度
		fillPaint.setAntiAlias(true);// 平滑处理，去掉锯齿

		dotPaint = new Paint();
		dotPaint.setColor(Color.YELLOW);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setAntiAlias(true);
		
		textPaint=new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);
		
		// The handler binds to the constructing thread's Looper, so currentAngle changes on the
		// same thread that draws.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == TIMER_ID) {
					currentAngle += 1;
					invalidate();
					// The angle rises in whole degrees, so a target of 45.5 stops at 46. Setting
					// mTimerTask to null keeps a later message from cancelling again.
					if (currentAngle >= angle && mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
						mTimer.cancel();
					}
				}
			}
		};
	}

	private void PaintCircle(Canvas canvas, float angle) {
		// The fill arc is 2 px inside the dashed one, with radius 108 centred at (130,130). This
		// is why px and py below are offset by 22.
		RectF rectFA = new RectF(22, 22, 238, 238);
		// 第一个半圆
		RectF rectFB = new RectF(20, 20, 240, 240);
		canvas.drawArc(rectFB, 180, 180, false, dashPaint);
		
		Path baseline = new Path();
		baseline.moveTo(0, 129);
		baseline.lineTo(400, 129);
		canvas.drawPath(baseline, linePaint);

		// The offset of the sun point from the fill square's top-left: at 90 degrees px is 108 and
		// py is 0, so the sun sits at (130,22), the top of the arc.
		float px = (float) (108 - 108 * Math.cos(degreesToRadians(currentAngle)));
		float py = (float) (108 - 108 * Math.sin(degreesToRadians(currentAngle)));

		// 绘制弧形
		Path path = new Path();
		// The first contour is a triangle under the chord from the left end to the sun. addArc
		// adds a second contour, closed by the same chord. Filled together, they shade the area
		// under the arc down to the baseline.
		path.moveTo(22, 130);
		path.lineTo(22 + px, 130);
		path.lineTo(22 + px, 22 + py);
		path.addArc(rectFA, 180, currentAngle);
		canvas.drawPath(path, fillPaint);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.yellow_sun);
		// Subtracting half the bitmap size centres the sun on the arc point.
		canvas.drawBitmap(bitmap, 22 + px - bitmap.getWidth() / 2, 22 + py
				- bitmap.getHeight() / 2, null);
		
		canvas.drawCircle(20, 130, 4, dotPaint);
		canvas.drawCircle(240, 130, 4, dotPaint);
		
		canvas.drawText(sunRise, 0, 155, textPaint);
		canvas.drawText(sunSet, 220, 155, textPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PaintCircle(canvas, currentAngle);

	}

	private double degreesToRadians(float data) {
		return (float) (data * Math.PI / 180);
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the Timer's thread and only hands a message to the handler; the state
			// changes happen on the handler's thread.
			Message msg = mHandler.obtainMessage(TIMER_ID);
			msg.sendToTarget();// 向handler发送消息
		}
	}
}

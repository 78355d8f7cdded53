/*
 * Makes a TextView that cycles through a list of strings. updateUI starts a background loop that
 * sets the current index, posts invalidate to the main thread and sleeps. Each onDraw then
 * replaces the text with the entry at that index. The list starts with one placeholder notice, and
 * the loop stops when it is interrupted, either by a later updateUI or by the view leaving its
 * window.
 */
package com.jalreria.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalreria.gzcx.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalScrollTextView extends TextView{
	float mX, mY, DY;
	float middleY;
	/**
	 * -1 means nothing has been chosen yet, so onDraw leaves the text as it is.
	 */
	private int index = -1;
	private List<String> textList;
	Handler mHandler = new Handler();
	private Thread thread;
	private Paint mPaint;

	public VerticalScrollTextView(Context context) {
		super(context);
		init();
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		this.setFocusable(true);

		if (textList == null) {
			// 默认提示
			textList = new ArrayList<String>();
			textList.add(0, "暂时没有通知公告");
		}

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(this.getTextSize());
		mPaint.setColor(getResources().getColor(R.color.drak_blue));
	}

	Runnable mUpdateResults = new Runnable() {
		public void run() {
			// 在UI线程中请求重绘
			invalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (index != -1) {
			setText(textList.get(index));
		}
	}

	/**
	 * Each call starts the updater thread, stopping the one before. It runs until the view leaves
	 * its window.
	 */
	public void updateUI() {

		/**
		 * 启动线程
		 */
		if (thread != null) {
			thread.interrupt();
		}
		thread = new Thread(new updateThread());
		thread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * 设置要显示的列表
	 * 
	 * @param list
	 */
	public void setList(List<String> list) {
		// The loop reads the list size on every pass, so a new list takes effect at the next wrap
		// check.
		textList = list;
	}

	private List<String> getList() {
		return textList;
	}

	/**
	 * 获取要显示的通告 @param i当前通告的index @return 返回通告显示的停留时间
	 */
	private long updateIndex(int i) {
		if (i == -1) {
			return -1;
		}
		index = i;
		return i;
	}

	/**
	 * 开启线程不停的更新UI
	 */
	class updateThread implements Runnable {
		/**
		 * Each entry's index is added to this running sleep time, so the pauses grow: 3000 ms
		 * after index 0, 3001 after 1, 3003 after 2, and so on, and they keep growing across
		 * wraps.
		 */
		long time = 3000;
		int i = 0;

		@Override
		public void run() {
			while (true) {
				long sleeptime = updateIndex(i);
				time += sleeptime;
				mHandler.post(mUpdateResults);
				if (sleeptime == -1) {
					break;
				}
				try {
					Thread.sleep(time);
					i++;
					// Wraps back to the first entry after the last.
					if (i == getList().size()) {
						i = 0;
					}
				} catch (InterruptedException e) {
					// Interruption is the only way the loop ends when started from 0, because i
					// never becomes -1.
					break;
				}
			}
		}
	}

}

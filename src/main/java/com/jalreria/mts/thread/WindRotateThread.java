/*
 * Turns two image views 10 degrees every 100 ms, so a full turn takes 36 steps, or 3.6 s. Each
 * rotation is posted to the UI thread, and this repeats until the thread is interrupted.
 */
package com.jalreria.mts.thread;

import android.app.Activity;
import android.widget.ImageView;

/** Turns the two windmill images until interrupted; the views are changed on the UI thread. */
public class WindRotateThread extends Thread {

	private final Activity mActivity;
	private final ImageView mBig, mSmall;
	private float mAngle;

	public WindRotateThread(Activity activity, ImageView big, ImageView small) {
		mActivity = activity;
		mBig = big;
		mSmall = small;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			mAngle = (mAngle + 10) % 360;
			// The angle is copied into a final local so the posted Runnable applies this step's
			// value, even if the loop has moved mAngle on before the Runnable runs.
			final float angle = mAngle;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBig.setRotation(angle);
					mSmall.setRotation(angle);
				}
			});
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Sleep clears the interrupt flag when it throws, so the loop test would not see
				// the interrupt. Returning here is what ends the thread.
				return;
			}
		}
	}
}

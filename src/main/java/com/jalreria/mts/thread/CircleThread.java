/*
 * Steps a RoundProgressBar from 0 up to the target, one unit every 10 ms, so a target of 100 takes
 * 101 steps, about one second. Interrupting the thread leaves the bar at its current value.
 */
package com.jalreria.mts.thread;

import com.jalreria.control.RoundProgressBar;

/** Runs a RoundProgressBar from 0 up to the target progress. */
public class CircleThread extends Thread {

	private final RoundProgressBar mBar;
	private final int mTarget;

	public CircleThread(RoundProgressBar bar, int target) {
		mBar = bar;
		// Targets above 100 are cut to 100. A negative target means the loop never runs.
		mTarget = Math.min(target, 100);
	}

	@Override
	public void run() {
		try {
			for (int i = 0; i <= mTarget; i++) {
				mBar.setProgress(i);
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			// stop where it is
		}
	}
}

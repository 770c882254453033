/*
 * Finishes the given activity after five minutes without a call to onActivity, using a delayed
 * runnable on the thread that created it.
 */
package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * Closes the scan screen when nothing has been scanned for a few minutes, so the camera isn't left
 * running.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler();
	private final Runnable finisher = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	/** Starts the wait again, e.g. after a scan. */
	public void onActivity() {
		// Removing first leaves a single pending finisher, so each call moves the deadline to five
		// minutes from now.
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		// Must be called when the activity ends; otherwise finish can still run later.
		handler.removeCallbacks(finisher);
	}
}

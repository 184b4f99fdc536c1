/*
 * Calls the listener for one row position every 80 ms on the main thread until stopped; start
 * re-targets the chain to a new position.
 */
package com.iflytek.uvoice.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread so a works row can animate its synthesis progress.
 */
public class WorksPercentHelper implements Runnable {

	private static final long TICK_MS = 80;

	public interface PercentListener {
		void advancePercent(int position, WorksPercentHelper helper);
	}

	private final PercentListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int position;
	private boolean stopped;

	public WorksPercentHelper(PercentListener l) {
		this.listener = l;
	}

	public void start(int position) {
		this.position = position;
		stopped = false;
		// Removing any pending tick first keeps repeated start calls from running two chains at
		// once.
		handler.removeCallbacks(this);
		handler.postDelayed(this, TICK_MS);
	}

	public void stop() {
		stopped = true;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		listener.advancePercent(position, this);
		// The listener may call stop inside advancePercent; this check then stops the tick from
		// being posted again.
		if (!stopped) {
			handler.postDelayed(this, TICK_MS);
		}
	}
}

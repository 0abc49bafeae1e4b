/*
 * Uses one Handler timer: construction starts the five-minute countdown, each onScan restarts it,
 * and shutdown cancels it.
 */
package app.common.barcode.client.capture;

import android.app.Activity;
import android.os.Handler;

/**
 * Finishes the scanning activity after five minutes without a scan.
 */
public final class ScanSessionMonitor {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final Runnable finisher;

	public ScanSessionMonitor(final Activity activity) {
		finisher = new Runnable() {
			public void run() {
				activity.finish();
			}
		};
		onScan();
	}

	public void onScan() {
		// Removing before posting keeps at most one pending finish, so each scan pushes the
		// deadline back instead of adding another timer.
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}

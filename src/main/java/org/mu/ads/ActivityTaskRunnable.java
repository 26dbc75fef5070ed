package org.mu.ads;

/**
 * Loads the ad view once MDActivity has laid it out.
 */
class ActivityTaskRunnable implements Runnable {
	final MDActivity activity;

	ActivityTaskRunnable(MDActivity activity) {
		this.activity = activity;
	}

	/**
	 * adView must be set before this runs.
	 */
	public void run() {
		activity.adView.load();
	}
}

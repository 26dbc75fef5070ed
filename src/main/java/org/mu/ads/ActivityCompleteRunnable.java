package org.mu.ads;

/**
 * Finishes the activity on whatever thread runs it; post it to the main thread.
 */
class ActivityCompleteRunnable implements Runnable {
	final MDActivity activity;

	ActivityCompleteRunnable(MDActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.finish();
	}
}

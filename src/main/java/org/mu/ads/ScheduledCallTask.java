package org.mu.ads;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles an installed package off the receiver's thread, then ends the timer's thread.
 */
class ScheduledCallTask extends TimerTask {
	final MR receiver;
	final String packageName;
	final Timer timer;

	ScheduledCallTask(MR receiver, String packageName, Timer timer) {
		this.receiver = receiver;
		this.packageName = packageName;
		this.timer = timer;
	}

	@Override
	public void run() {
		receiver.onPackageInstalled(receiver.context, packageName);
		// Cancelled after the work so the timer's thread ends; the task runs only once.
		timer.cancel();
	}
}

package org.mu.ads;

import java.util.TimerTask;

/**
 * Handles an installed package off the receiver's thread.
 */
class ScheduledCallTask extends TimerTask {
	final MR receiver;
	final String packageName;

	ScheduledCallTask(MR receiver, String packageName) {
		this.receiver = receiver;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		receiver.onPackageInstalled(receiver.context, packageName);
	}
}

package org.mu.prefs;

import org.mu.a.config.AdItem;

class CallbackTask implements Runnable {
	final DownloadNotifier owner;
	final AdItem data;
	final int status;

	CallbackTask(DownloadNotifier owner, AdItem data, int status) {
		this.owner = owner;
		this.data = data;
		this.status = status;
	}

	public void run() {
		owner.handleStatus(data, status);
	}
}

package org.mu.prefs;

import android.content.Context;

import java.util.TimerTask;

/**
 * Asks AppStateMonitor each second where the app stands and passes on each change.
 */
class PollTask extends TimerTask {
	final AppStateMonitor monitor;
	final Context context;
	private int last = -1;

	PollTask(AppStateMonitor monitor, Context context) {
		this.monitor = monitor;
		this.context = context;
	}

	@Override
	public void run() {
		int state = monitor.getForegroundState(context);
		if (state != last) {
			last = state;
			monitor.notifyState(state);
		}
	}
}

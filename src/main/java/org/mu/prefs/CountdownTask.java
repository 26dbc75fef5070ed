package org.mu.prefs;

import java.util.TimerTask;

/**
 * One tick of RepeatingTimer: counts the period down and starts it again after 0.
 */
class CountdownTask extends TimerTask {
	final RepeatingTimer owner;
	private int left;

	CountdownTask(RepeatingTimer owner) {
		this.owner = owner;
		this.left = owner.period;
	}

	@Override
	public void run() {
		left--;
		if (owner.listener != null)
			owner.listener.onTick(left);
		if (left <= 0)
			left = owner.period;
	}
}

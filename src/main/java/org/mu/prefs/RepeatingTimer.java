package org.mu.prefs;

import java.util.Timer;

public class RepeatingTimer {

	CountdownListener listener = null;

	Timer timer = null;
	private boolean running;
	int period = 0;

	public RepeatingTimer(int period, CountdownListener listener) {
		this.period = period;
		this.listener = listener;
	}

	public synchronized void start() {
		if (!running) {
			if (period > 0) {
				running = true;
				timer = new Timer();
				timer.schedule(new CountdownTask(this), 1000, 1000);
			}
		}
	}

	public synchronized void stop() {
		if (running) {
			running = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

}

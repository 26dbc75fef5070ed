package org.mu.prefs;

/**
 * Told by RepeatingTimer once a second how many seconds are left of its period; at 0 the period
 * starts again.
 */
public interface CountdownListener {
	void onTick(int secondsLeft);
}

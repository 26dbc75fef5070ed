package org.mu.ads;

import org.mu.prefs.ConfigRecord;

/**
 * Told by MR when the package of an ad the user acted on has been installed.
 */
public interface ClickTracker {
	void onInstalled(ConfigRecord record);
}

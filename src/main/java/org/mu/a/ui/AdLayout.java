package org.mu.a.ui;

import org.mu.prefs.ConfigRecord;

/**
 * The ad view that MDActivity hosts.
 */
public interface AdLayout {
	/** fills the view from its record */
	void load();

	ConfigRecord getInfo();

	/** frees what the view holds when the activity finishes */
	void onRelease();

	/** closes what is open inside the view; false when there was nothing to close */
	boolean hideGallery();
}

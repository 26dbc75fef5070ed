package org.fz.download;

/**
 * A view that redraws itself once its content has loaded.
 */
interface Refreshable {
	/**
	 * Called once the content has loaded, as ProgressChromeClient does at 100.
	 */
	void refresh();
}

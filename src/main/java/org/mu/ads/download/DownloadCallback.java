package org.mu.ads.download;

import java.io.File;

/**
 * Told, on the download's thread, that the file for key (a position or an index) is there.
 */
public interface DownloadCallback {
	/**
	 * Runs off the main thread, so any view work has to be posted to a handler.
	 */
	void onDownloaded(int key, File file);
}

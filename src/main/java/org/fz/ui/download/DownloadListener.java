/*
 * Callbacks a DownloadTask makes on each state change and for each chunk written.
 */
package org.fz.ui.download;

public interface DownloadListener {
	void onStateChanged(DownloadTask task, int state);

	void onProgress(DownloadTask task, long increment);

}

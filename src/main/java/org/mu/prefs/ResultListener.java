package org.mu.prefs;

import android.content.Context;

/**
 * Receives the ad that DownloadThread fetched, on the thread that attached the listener. A result
 * of 4 means there is nothing to show.
 */
public interface ResultListener {
	void onResult(Context context, ConfigRecord config, int result);
}

package org.fz.ui.util;

import android.util.Log;

public class Logger {
	public static final String TAG = "fz";

	public static void log(String message) {
		// Logged at debug level under the tag "fz", so filter the log by that tag.
		Log.d(TAG, message);
	}
}

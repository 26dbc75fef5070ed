package org.mu.prefs;

import android.content.Context;

/**
 * What AppStateMonitor tells its listeners: a foreground state (0 in the app, 8 in a counted
 * activity), onDone when the app has left, and onFinish when a panel is closed.
 */
public interface Callback {
	void onResult(int status, Context context);

	void onDone();

	void onFinish();
}

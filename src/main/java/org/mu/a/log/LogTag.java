package org.mu.a.log;

public class LogTag {
	public static final String TAG = "MediaManager";
}

package org.fz.download.util;

import android.content.Context;

import org.fz.download.DownloadTask2;

/**
 * The downloaded packages waiting to be installed, by package name (DownloadTask2.extra), kept in
 * their line form so that the reminder survives a restart.
 */
public class ReminderRepository {
	private static final String PREFS = "fz_reminders";

	public static void saveReminder(Context context, DownloadTask2 task) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(task.extra, task.toLine()).commit();
	}

	/** null when no reminder is kept for the package */
	public static DownloadTask2 getReminder(Context context, String packageName) {
		String line = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(packageName, null);
		DownloadTask2 task = new DownloadTask2();
		return line != null && task.parseLine(line) ? task : null;
	}

	public static void removeReminder(Context context, DownloadTask2 task) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(task.extra).commit();
	}
}

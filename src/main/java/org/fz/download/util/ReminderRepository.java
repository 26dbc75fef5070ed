package org.fz.download.util;

import android.content.Context;

import org.fz.download.AppEntry;

/**
 * The downloaded packages waiting to be installed, by package name (AppEntry.extra), kept in
 * their line form so that the reminder survives a restart.
 */
public class ReminderRepository {
	private static final String PREFS = "fz_reminders";

	public static void saveReminder(Context context, AppEntry task) {
		// There is one entry per package name, so saving again replaces the earlier task.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(task.extra, task.toLine()).commit();
	}

	/** null when no reminder is kept for the package */
	public static AppEntry getReminder(Context context, String packageName) {
		String line = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(packageName, null);
		AppEntry task = new AppEntry();
		// A line that parseLine rejects counts as no reminder.
		return line != null && task.parseLine(line) ? task : null;
	}

	public static void removeReminder(Context context, AppEntry task) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(task.extra).commit();
	}
}

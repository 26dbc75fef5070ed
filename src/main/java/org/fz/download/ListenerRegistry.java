package org.fz.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The views that show apps, told when an app is installed, removed or updated. ReminderTask
 * reports an install with the stored task; a removal or an update is known only by the package
 * name, so it goes to the registered tasks with that package (AppEntry.extra).
 */
class ListenerRegistry {
	private static final List<ItemCallback> callbacks = new ArrayList<ItemCallback>();

	static synchronized void add(ItemCallback callback) {
		callbacks.add(callback);
	}

	/** A copy, since the events come from receiver threads while views register on the main one. */
	private static synchronized List<ItemCallback> all() {
		return new ArrayList<ItemCallback>(callbacks);
	}

	static void notifyChanged(AppEntry task) {
		for (ItemCallback callback : all()) {
			// An install goes to every registered view, whatever that view shows.
			callback.addItem(task);
		}
	}

	static void notifyRemoved(String packageName) {
		for (ItemCallback callback : all()) {
			for (AppEntry task : tasksOf(callback, packageName)) {
				callback.removeItem(task);
			}
		}
	}

	static void notifyUpdated(String packageName) {
		for (ItemCallback callback : all()) {
			for (AppEntry task : tasksOf(callback, packageName)) {
				callback.updateItem(task);
			}
		}
	}

	/** The callback's tasks of the package: a detail view's one task, a list's matching rows. */
	private static List<AppEntry> tasksOf(ItemCallback callback, String packageName) {
		// A callback that is not a DownloadView must be an AppListAdapter, or the cast throws. The
		// rows are copied before they are walked.
		List<AppEntry> shown = callback instanceof DownloadView
				? Collections.singletonList(((DownloadView) callback).task)
				: new ArrayList<AppEntry>(((AppListAdapter) callback).items);
		List<AppEntry> found = new ArrayList<AppEntry>();
		for (AppEntry task : shown) {
			// Compared with equals on packageName, so a task whose extra is null never matches.
			if (packageName.equals(task.extra))
				found.add(task);
		}
		return found;
	}
}

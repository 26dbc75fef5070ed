package org.fz.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The views that show apps, told when an app is installed, removed or updated. ReminderTask
 * reports an install with the stored task; a removal or an update is known only by the package
 * name, so it goes to the registered tasks with that package (DownloadTask2.extra).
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

	static void notifyChanged(DownloadTask2 task) {
		for (ItemCallback callback : all()) {
			callback.addItem(task);
		}
	}

	static void notifyRemoved(String packageName) {
		for (ItemCallback callback : all()) {
			for (DownloadTask2 task : tasksOf(callback, packageName)) {
				callback.removeItem(task);
			}
		}
	}

	static void notifyUpdated(String packageName) {
		for (ItemCallback callback : all()) {
			for (DownloadTask2 task : tasksOf(callback, packageName)) {
				callback.updateItem(task);
			}
		}
	}

	/** The callback's tasks of the package: a detail view's one task, a list's matching rows. */
	private static List<DownloadTask2> tasksOf(ItemCallback callback, String packageName) {
		List<DownloadTask2> shown = callback instanceof DownloadView
				? Collections.singletonList(((DownloadView) callback).task)
				: new ArrayList<DownloadTask2>(((AppListAdapter) callback).items);
		List<DownloadTask2> found = new ArrayList<DownloadTask2>();
		for (DownloadTask2 task : shown) {
			if (packageName.equals(task.extra))
				found.add(task);
		}
		return found;
	}
}

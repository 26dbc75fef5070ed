package org.fz.download;

/**
 * What ListenerRegistry tells about an app: installed (addItem), removed (removeItem) or updated
 * (updateItem). DownloadView and AppListAdapter implement it.
 */
interface ItemCallback {
	/**
	 * Called with the stored task when its package is installed.
	 */
	void addItem(AppEntry task);

	int getItemCount();

	void removeItem(AppEntry task);

	void updateItem(AppEntry task);
}

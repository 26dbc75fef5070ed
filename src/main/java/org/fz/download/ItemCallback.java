package org.fz.download;

/**
 * What ListenerRegistry tells about an app: installed (addItem), removed (removeItem) or updated
 * (updateItem). DownloadView and AppListAdapter implement it.
 */
interface ItemCallback {
	void addItem(DownloadTask2 task);

	int getItemCount();

	void removeItem(DownloadTask2 task);

	void updateItem(DownloadTask2 task);
}

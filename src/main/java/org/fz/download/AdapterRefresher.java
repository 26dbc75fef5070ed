/*
 * Runnable that re-marks installed entries in the adapter's items, then redraws the list.
 */
package org.fz.download;

class AdapterRefresher implements Runnable {
	final AppListAdapter adapter;

	AdapterRefresher(AppListAdapter appListAdapter) {
		adapter = appListAdapter;
	}

	public void run() {
		adapter.markInstalled(adapter.items);
		adapter.notifyDataSetChanged();
	}
}

/*
 * Forwards a click to the adapter's handleAction with the row position fixed at construction.
 */
package org.fz.download;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	final int position;

	ItemClickListener(AppListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.handleAction(position);
	}
}

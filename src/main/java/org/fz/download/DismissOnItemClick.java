package org.fz.download;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the open gallery closes it, as the back key does.
 */
class DismissOnItemClick implements AdapterView.OnItemClickListener {
	final MessageView view;

	DismissOnItemClick(MessageView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		// Any item closes it. Which one was tapped does not matter.
		view.gallery.setVisibility(View.GONE);
	}
}

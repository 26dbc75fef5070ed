package org.mu.a.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the gallery closes it.
 */
class ItemClickHandler implements AdapterView.OnItemClickListener {
	final ChapterPanel panel;

	ItemClickHandler(ChapterPanel panel) {
		this.panel = panel;
	}

	/**
	 * Any item closes the gallery; position and id are not used.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		panel.hideGallery();
	}
}

package org.fz.download;

import android.view.View;

/**
 * A tap on the description does what the "more" toggle does, when the text was cut.
 */
class ExpandClickHandler implements View.OnClickListener {
	final MessageView view;

	ExpandClickHandler(MessageView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// pending is set only for text beyond five lines, so taps on shorter text do nothing.
		if (view.pending)
			ExpandClickListener.toggle(view);
	}
}

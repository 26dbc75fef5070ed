package org.fz.download;

import android.view.View;

/**
 * The "more" toggle: shows the whole description, or cuts it back to five lines.
 */
class ExpandClickListener implements View.OnClickListener {
	final MessageView view;

	ExpandClickListener(MessageView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		toggle(view);
	}

	static void toggle(MessageView view) {
		// Only Integer.MAX_VALUE counts as expanded. Any other limit counts as cut, so the first
		// toggle expands.
		boolean expanded = view.moreView.getMaxLines() == Integer.MAX_VALUE;
		view.moreView.setMaxLines(expanded ? 5 : Integer.MAX_VALUE);
	}
}

package org.fz.download;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Gets the description's line count (arg1). Beyond five lines the text is cut: the "more" toggle
 * shows and a tap on the text expands it (pending); otherwise the toggle goes.
 */
class LineCountHandler extends Handler {
	final MessageView view;

	LineCountHandler(MessageView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only more than five lines: text of exactly five already fits and needs no toggle.
		view.pending = msg.arg1 > 5;
		view.expandButton.setVisibility(view.pending ? View.VISIBLE : View.GONE);
	}
}

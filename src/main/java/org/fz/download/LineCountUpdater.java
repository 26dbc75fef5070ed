package org.fz.download;

/**
 * Posted to the description once its text is set, so it runs after layout: only then does the
 * text know its line count. The handler decides on the "more" toggle.
 */
class LineCountUpdater implements Runnable {
	final MessageView view;

	LineCountUpdater(MessageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// The count goes as arg1. getLineCount is 0 before layout, which is why this is posted.
		view.handler.sendMessage(view.handler.obtainMessage(0, view.moreView.getLineCount(), 0));
	}
}

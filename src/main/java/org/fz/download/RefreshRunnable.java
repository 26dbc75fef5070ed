package org.fz.download;

/**
 * Shows the detail view's task state on its action button; DownloadView posts it to its handler
 * whenever the state changes.
 */
class RefreshRunnable implements Runnable {
	final DownloadView view;

	RefreshRunnable(DownloadView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// The task's state is read when this runs, not when it was posted.
		view.contentView.setActionType(view.task.state);
	}
}

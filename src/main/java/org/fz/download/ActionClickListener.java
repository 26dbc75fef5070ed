package org.fz.download;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

/**
 * The detail view's buttons, told apart by their tags: 21 back, 1 the action for the task's
 * state, 22 share.
 */
class ActionClickListener implements View.OnClickListener {
	final DownloadView view;

	ActionClickListener(DownloadView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		AppEntry task = view.task;
		// The tag must be an Integer; a button without one throws here.
		switch (((Integer) v.getTag()).intValue()) {
		case 21:
			// as the back key: the app-list screen closes the detail view, another host itself
			view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case 1:
			switch (task.state) {
			case 0:
			case 2:
			case 4:
				// new, removed or updated: fetch the package
				DownloadUtils.checkAndStart(view.activity, task);
				break;
			case 1:
				// Null when the package has no launchable activity; the tap then does nothing.
				Intent launch = AppHelper.createLaunchIntent(view.activity, task.extra);
				if (launch != null)
					view.activity.startActivity(launch);
				break;
			}
			// 3: the package is being downloaded
			break;
		case 22:
			// Shares the title with the package's URL (label) as plain text, through the system
			// chooser.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, task.title);
			send.putExtra(Intent.EXTRA_TEXT, task.title + " " + task.label);
			view.activity.startActivity(Intent.createChooser(send, task.title));
			break;
		}
	}
}

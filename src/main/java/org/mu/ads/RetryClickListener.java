package org.mu.ads;

import android.app.Activity;
import android.content.DialogInterface;

import org.mu.prefs.ConfigStore;

/**
 * The exit-out dialog's positive button: shows the floating ad again at the given position with
 * the account the dialog saved.
 */
class RetryClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final int position;

	RetryClickListener(Activity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Reads the pair the dialog saved; it needs at least two entries.
		String[] account = ConfigStore.loadAccount(activity);
		MediaManager.startAd(activity, position, account[0], account[1]);
	}
}

package org.mu.ads;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else, whichever button was pressed.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

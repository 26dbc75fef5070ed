/*
 * Runs when a timer fires for one key: it loads the reminder stored under that key, reports and
 * notifies it if an app key is stored, then deletes the reminder's file, tells listeners and
 * removes the reminder.
 */
package org.fz.download;

import android.app.Notification;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.TimerTask;

import org.fz.download.util.ReminderRepository;

class ReminderTask extends TimerTask {

	final MyKReceiver receiver;
	final String key;

	ReminderTask(MyKReceiver myKReceiver, String action) {
		receiver = myKReceiver;
		key = action;
	}

	@Override
	public void run() {
		//look up the reminder stored for this key
		AppEntry r = ReminderRepository.getReminder(receiver.context, key);
		// No stored reminder means nothing to do.
		if (r == null) return;

		if (AppHelper.getStoredAppKey(receiver.context) != null) {
			int type = AppHelper.recordEntry(AppHelper.getStoredAppKey(receiver.context), r.taskId, 5, false, r.groupId);
			Intent ac = AppHelper.createLaunchIntent(receiver.context, key);
			// A null launch intent is replaced by an empty one.
			DownloadUtils.showNotification(receiver.context, android.R.drawable.ic_menu_agenda, Constants.REMINDER_TITLE, r.taskId, Notification.FLAG_AUTO_CANCEL, ac == null ? new Intent() : ac, r.title, -1, r.groupId);
			// A result of 4 from recordEntry also starts a background launch with the payload
			// taskId,5;.
			if (type == 4) {
				BackgroundLauncher bl = new BackgroundLauncher(receiver.context);
				bl.startBackground(r.taskId + "," + 5 + ";", r.groupId);
			}
		}

		Log.d(Constants.LOG_TAG, Constants.REMINDER_LOG_TEXT);
		String localName = AppHelper.getFileName(r);
		boolean result = AppHelper.deleteStorageFile(receiver.context, localName, r.taskId, true, r.groupId);
		//fall back to removing the file from the app's private data folder
		if (!result) new File("/data/data/" + receiver.context.getPackageName() + "/" + r.taskId + "/" + localName).delete();
		// Listeners hear of the change before the reminder is removed from storage.
		ListenerRegistry.notifyChanged(r);
		ReminderRepository.removeReminder(receiver.context, r);
	}
}

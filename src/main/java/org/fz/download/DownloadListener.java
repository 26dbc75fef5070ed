package org.fz.download;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.fz.download.util.ReminderRepository;
import org.fz.ui.download.DownloadManager;
import org.fz.ui.download.DownloadTask;

/**
 * Follows the downloads of one app. The package (DownloadTask tag -2) shows its progress in the
 * notification and, once saved, is kept as a reminder for the install and handed to the
 * installer. An image (tag -1 the cover, 0 and up a screenshot or a list icon) goes to the
 * handler once saved.
 */
class DownloadListener implements org.fz.ui.download.DownloadListener {
	private final Context context;
	private final AppEntry task;
	private final Handler handler;
	/**
	 * Starts at -1 so that the first progress report, even 0%, is shown.
	 */
	private int shownPercent = -1;

	DownloadListener(Context context, AppEntry task, Handler handler) {
		this.context = context;
		this.task = task;
		this.handler = handler;
		// DownloadView makes its DownloadTasks right after this, and they need the engine
		DownloadManager.getOrCreate(context);
	}

	/** The intent that asks Android to install the package file. */
	static Intent installIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public void onStateChanged(DownloadTask download, int state) {
		// Every DownloadTask this listens to must carry an Integer tag: -2 the package, -1 the
		// cover, 0 and up an image index.
		int tag = ((Integer) download.getTag()).intValue();
		if (tag != -2) {
			// An image is reported only once saved (state 4). With no handler the saved file is
			// not passed on.
			if (state == 4 && handler != null) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("tag", tag);
				data.putString("filePath", download.getFile().getAbsolutePath());
				msg.setData(data);
				handler.sendMessage(msg);
			}
			return;
		}
		switch (state) {
		case 1:
		case 2:
			// queued or running: the detail view's button does nothing meanwhile
			task.state = 3;
			break;
		case 4:
			Intent install = installIntent(download.getFile());
			DownloadUtils.showNotification(context, android.R.drawable.stat_sys_download_done,
					Constants.DOWNLOAD_DONE_TITLE, task.taskId, Notification.FLAG_AUTO_CANCEL, install,
					task.title, -1, task.groupId);
			// MyKReceiver finds the task by its package name once Android has installed it; a
			// package linked from a web page comes without one
			if (task.extra != null)
				ReminderRepository.saveReminder(context, task);
			context.startActivity(install);
			// the action installs again: the engine reports the saved file done at once
			task.state = 0;
			break;
		case 5:
			DownloadUtils.showNotification(context, android.R.drawable.stat_notify_error,
					Constants.DOWNLOAD_FAILED_TITLE, task.taskId, Notification.FLAG_AUTO_CANCEL, new Intent(),
					task.title, -1, task.groupId);
			// a failed download can be started again
			task.state = 0;
			break;
		}
	}

	@Override
	public void onProgress(DownloadTask download, long increment) {
		// A size of 0 or less is not known yet, and the percentage below would divide by it.
		int total = download.getTotalSize();
		if (((Integer) download.getTag()).intValue() != -2 || total <= 0)
			return;
		// the engine reports every 4 KB: the notification changes only with the percentage
		int percent = (int) (download.getDownloadedBytes() * 100L / total);
		if (percent != shownPercent) {
			shownPercent = percent;
			DownloadUtils.showNotification(context, android.R.drawable.stat_sys_download,
					Constants.DOWNLOAD_TITLE, task.taskId, Notification.FLAG_ONGOING_EVENT, new Intent(),
					task.title, percent, task.groupId);
		}
	}
}

package org.mu.prefs;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import org.mu.a.config.AdItem;
import org.mu.a.ui.ChapterPanel;

/**
 * Shows the progress and end of one ad's package download in a notification and, while the ad
 * page is open, on its action button. Statuses: 0 to 99 percent, 100 done, -1 failed.
 */
public class DownloadNotifier {
	final Context context;
	final ConfigRecord record;
	final Handler handler;
	/** the open ad page, or null */
	public ChapterPanel panel;

	public DownloadNotifier(Context context, ConfigRecord record, Handler handler) {
		this.context = context;
		this.record = record;
		this.handler = handler;
	}

	/** Called on the download's thread: the status is handled on the handler's thread. */
	public void onStatus(AdItem item, int status) {
		handler.post(new CallbackTask(this, item, status));
	}

	void handleStatus(AdItem item, int status) {
		if (status == 100) {
			AppUtil.showNotification(context, android.R.drawable.stat_sys_download_done,
					record.description, record.key, 16,
					AppUtil.installIntent(new File(item.getPath())), PrefKeys.downloadDoneText, 100, false);
			if (panel != null)
				panel.updateButton("", 2, record.key);
		} else if (status < 0) {
			AppUtil.showNotification(context, android.R.drawable.stat_notify_error,
					record.description, record.key, 16, null, PrefKeys.downloadFailedText, 0, false);
			if (panel != null)
				panel.updateButton("", 0, record.key);
		} else {
			AppUtil.showNotification(context, android.R.drawable.stat_sys_download,
					record.description, record.key, 2, null, PrefKeys.downloadingPrefix + status + " %",
					status, false);
			if (panel != null)
				panel.updateButton("" + status, 1, record.key);
		}
	}
}

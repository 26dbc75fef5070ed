package org.mu.ads;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.mu.a.config.AdItem;
import org.mu.a.config.AdConfig;
import org.mu.a.ui.ChapterActivity;
import org.mu.a.ui.ChapterPanel;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.ConfigStore;
import org.mu.prefs.DownloadNotifier;
import org.mu.prefs.NetworkUtil;
import org.mu.prefs.PrefKeys;
import org.mu.prefs.PrefsFlags;

/**
 * Carries out what the ad page's download button asked for: a web page is shown in
 * ChapterActivity; a package is stored with its record (phase = the launch type), flagged and
 * downloaded with a notifier. A Wi-Fi-only package waits for Wi-Fi (MR resumes it).
 */
class DownloadRunnable implements Runnable {
	final MDActivity activity;
	final int clicked;
	final int promoId;
	final String url;
	final int dlType;
	final String fName;
	final int notifyIcon;
	final String tickerText;
	final ConfigRecord record;

	DownloadRunnable(MDActivity activity, int clicked, int promoId, String url, int dlType,
			String fName, int notifyIcon, String tickerText, ConfigRecord record) {
		this.activity = activity;
		this.clicked = clicked;
		this.promoId = promoId;
		this.url = url;
		this.dlType = dlType;
		this.fName = fName;
		this.notifyIcon = notifyIcon;
		this.tickerText = tickerText;
		this.record = record;
	}

	public void run() {
		// Web pages are only shown: nothing is saved, flagged or downloaded for them.
		if (dlType == 1) {
			ChapterActivity.start(activity, url);
			return;
		}
		// The application context outlives the activity, which may finish while the download runs.
		Context context = activity.getApplicationContext();
		ConfigStore.save(context, record, activity.launchType);
		PrefsFlags.setFlag(context, promoId, true);
		File dest = AppUtil.getFile(context, Environment.getExternalStorageDirectory() + "/"
				+ PrefKeys.directoryPrefix + record.key + "/", fName);
		AdItem item = AdConfig.getInstance(context).add("" + promoId, url,
				dest.getAbsolutePath(), record.maxSize * 1024L, dlType == 2 ? "wifi" : "");
		DownloadNotifier notifier = new DownloadNotifier(context, record, activity.handler);
		// Only a ChapterPanel can show progress; other views get a notifier without a panel.
		if (activity.adView instanceof ChapterPanel)
			notifier.panel = (ChapterPanel) activity.adView;
		item.setNotifier(notifier);
		// A Wi-Fi-only package starts here only when on Wi-Fi; otherwise it is stored but not
		// started.
		if (dlType != 2 || "wifi".equals(NetworkUtil.getNetworkType(context))) {
			AppUtil.showNotification(context, notifyIcon, tickerText, promoId, 2, null,
					PrefKeys.downloadingPrefix + "0 %", 0, false);
			item.download();
		}
	}
}

/*
 * A broadcast receiver for package installs and connectivity changes. An install hands the new
 * package name to a ScheduledCallTask on a Timer thread. onPackageInstalled looks up a stored
 * record by package tag across the phases and, when its slot is active, reports it, removes it and
 * notifies listeners. A connectivity change queues a message 15 s later on ConnectivityHandler,
 * which calls checkAndDownload with the context stored by the latest onReceive. checkAndDownload
 * starts downloads for active items: every active item on Wi-Fi, and on other networks only items
 * not limited to Wi-Fi.
 */
package org.mu.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.mu.a.config.AdConfig;
import org.mu.a.config.AdItem;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.ConfigStore;
import org.mu.prefs.DownloadNotifier;
import org.mu.prefs.NetworkUtil;
import org.mu.prefs.PrefsFlags;
import org.mu.prefs.SlotStore;

public class MR extends BroadcastReceiver {

	/**
	 * Static, so setListener affects every MR instance, including subclasses.
	 */
	private static ClickTracker listener = null;
	// / handler for auto-download
	private Handler handler = new ConnectivityHandler(this);
	/**
	 * Set at the start of each onReceive and read later by ConnectivityHandler.
	 */
	Context context;

	public static void setListener(ClickTracker list) {
		listener = list;
	}

	// / check and download pending media file
	public void checkAndDownload(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo xinfo = manager.getActiveNetworkInfo();

		// Without an active network, nothing is downloaded.
		if (xinfo != null) {

			String type = NetworkUtil.getNetworkType(context);

			AdConfig config = AdConfig.peekInstance();
			if (config == null)
				config = AdConfig.getInstance(context);
			List<AdItem> linkList = config.getItems();
			if (linkList != null) {
				// only download allowable links
				if ("wifi".equalsIgnoreCase(type)) {
					for (AdItem link : linkList) {

						// Items in state 0 are skipped, and so are items whose id text does not
						// parse (-1).
						if (link.getState() == 0)
							continue;

						int cid = AppUtil.parseId(link.getIdText());
						if (cid != -1) {
							// Stores are tried in the order 0, 3, 4, 1, 2, and the first record
							// found wins.
							ConfigRecord ad = ConfigStore.load(context, ""
									+ cid, 0);
							if (ad == null) {
								ad = ConfigStore.load(context, "" + cid, 3);
							}
							if (ad == null) {
								ad = ConfigStore.load(context, "" + cid, 4);
							}

							if (ad == null) {
								ad = ConfigStore.load(context, "" + cid, 1);
							}
							if (ad == null) {
								ad = ConfigStore.load(context, "" + cid, 2);
							}

							// A notifier is attached only when a record exists and its slot is
							// valid, but download starts in either case.
							if (ad != null && SlotStore.hasValidStatus(
									context, cid)) {
								link.setNotifier(new DownloadNotifier(context, ad,
										handler));
							}
							link.download();
						}
					}
				} else {
					for (AdItem link : linkList) {

						if (link.getState() == 0)
							continue;

						// On a non-Wi-Fi network, items whose download behaviour is "wifi"
						// (compared case-insensitively) are left for a later Wi-Fi change.
						if (!"wifi"
								.equalsIgnoreCase(link.getDownloadBehavior())) {
							int cid = AppUtil.parseId(link.getIdText());
							if (cid != -1) {
								ConfigRecord ad = ConfigStore.load(context, ""
										+ cid, 0);
								if (ad == null) {
									ad = ConfigStore
											.load(context,
													""
															+ cid,
													3);
								}
								if (ad == null) {
									ad = ConfigStore
											.load(context,
													""
															+ cid,
													4);
								}

								if (ad == null) {
									ad = ConfigStore
											.load(context, "" + cid,
													1);
								}
								if (ad == null) {
									ad = ConfigStore.load(context, "" + cid,
											2);
								}
								if (ad != null && SlotStore
										.hasValidStatus(context, cid)) {
									link.setNotifier(new DownloadNotifier(context, ad,
											handler));
								}
								link.download();
							}
						}

					}

				}
			}
		}
	}

	/**
	 * phase records which store matched, searched in the same 0, 3, 4, 1, 2 order as
	 * checkAndDownload.
	 */
	public void onPackageInstalled(final Context context, final String packageName) {
		ConfigRecord stored = null;
		int phase = 0;

		stored = ConfigStore.findByTag(context, packageName, 0);
		if (stored == null) {
			stored = ConfigStore.findByTag(context, packageName, 3);
			phase = 3;
		}
		if (stored == null) {
			stored = ConfigStore.findByTag(context, packageName, 4);
			phase = 4;
		}
		if (stored == null) {
			stored = ConfigStore.findByTag(context, packageName, 1);
			phase = 1;
		}
		if (stored == null) {
			phase = 2;
			stored = ConfigStore.findByTag(context, packageName, 2);
		}

		if (stored != null) {
			final ArrayList usedIds = SlotStore.listSlotIds(context);

			// The install is handled only when the record key is among the saved slot ids.
			if (usedIds != null && usedIds.size() > 0
					&& usedIds.contains(stored.key)) {
				// Reports the install first, then deletes the record from the matching phase store
				// and clears its flag.
				SlotStore.submitPayload(context, stored.key, AppUtil.buildStatus(
						12, phase), 12, phase);
				ConfigStore.remove(context, "" + stored.key,
						phase);
				PrefsFlags.clearFlag(context,
						stored.key);
				AppUtil.showNotification(context, android.R.drawable.stat_sys_download,
						"", stored.key, 16, null, "",
						0, true);

				if (MediaManager.getListner() != null) {
					MediaManager.getListner().onInstanll(stored.key);
				}
				
				if(listener !=null)
				listener.onInstalled(stored);
			}
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// The data string has the form "package:name". For example, "package:com.example.app"
			// yields "com.example.app".
			String packageName = intent.getData().toString();
			String appName = packageName.substring("package:".length(),
					packageName.length());

			Timer timer = new Timer();
			// A delay of 0 runs the task at once, but on the Timer's own thread instead of the
			// broadcast thread.
			timer.schedule(new ScheduledCallTask(this, appName, timer), 0);
		}

		// react on network state change
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

			// No earlier message is removed, so several connectivity changes within 15 s each
			// trigger their own check.
			handler.sendEmptyMessageDelayed(0, 15000);

		}

	}
}

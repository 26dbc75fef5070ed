package org.mu.a.config;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.mu.prefs.AppUtil;
import org.mu.prefs.DownloadNotifier;
import org.mu.prefs.Downloader;

/**
 * A package download of one ad. It resumes from the partial ".tmp" file that Downloader keeps,
 * and tells its notifier the percentage (polled from that file), then 100 or -1 at the end.
 */
public class AdItem {
	final AdConfig config;
	private final String id;
	private final String url;
	private final String path;
	private final long size;
	/** "wifi" when it may only be fetched on Wi-Fi */
	private final String behavior;
	/** 1 pending, 0 done */
	private int state = 1;
	private DownloadNotifier notifier;
	private boolean running;

	AdItem(AdConfig config, String id, String url, String path, long size, String behavior) {
		this.config = config;
		this.id = id;
		this.url = url;
		this.path = path;
		this.size = size;
		this.behavior = behavior;
	}

	static AdItem fromJson(AdConfig config, JSONObject o) {
		AdItem item = new AdItem(config, o.optString("id"), o.optString("url"),
				o.optString("path"), o.optLong("size"), o.optString("behavior"));
		// Items saved without a state read as pending.
		item.state = o.optInt("state", 1);
		return item;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("id", id).put("url", url).put("path", path)
				.put("size", size).put("behavior", behavior).put("state", state);
	}

	public int getState() {
		return state;
	}

	public String getIdText() {
		return id;
	}

	public String getDownloadBehavior() {
		return behavior;
	}

	public String getPath() {
		return path;
	}

	public void setNotifier(DownloadNotifier notifier) {
		this.notifier = notifier;
	}

	/** Starts the download on its own thread; a running one is left alone. */
	public synchronized void download() {
		// A finished item (state 0) never downloads again, and a running one is not started twice.
		if (running || state == 0)
			return;
		running = true;
		new Thread() {
			public void run() {
				fetch();
			}
		}.start();
	}

	private void fetch() {
		final File tmp = new File(path + ".tmp");
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// under the item's lock, so that no percentage follows the final status
				synchronized (AdItem.this) {
					// A size of 0 or less gives no percentage, which also avoids dividing by zero.
					if (running && size > 0)
						tell((int) Math.min(99, tmp.length() * 100 / size));
				}
			}
		}, 0, 500);
		// The download resumes from the length of the ".tmp" file already on disk.
		boolean ok = Downloader.getInstance().downloadIfMissing(url,
				AppUtil.getFileLength(tmp.getAbsolutePath()), new File(path));
		// Cancelled before the final status. The lock keeps a poll that is already running from
		// telling after it.
		timer.cancel();
		synchronized (this) {
			running = false;
			if (ok)
				state = 0;
			tell(ok ? 100 : -1);
		}
		// Saved outside the item's lock, because save takes the config's lock.
		config.save();
	}

	private void tell(int status) {
		if (notifier != null)
			notifier.onStatus(this, status);
	}
}

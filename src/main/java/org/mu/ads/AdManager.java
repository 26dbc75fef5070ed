package org.mu.ads;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import org.mu.a.ui.ExitPanel;
import org.mu.prefs.AdWatcher;
import org.mu.prefs.ApiClient;
import org.mu.prefs.ConfigRecord;

/**
 * Loads the ads of the exit panel from the ad server. The ad pages opened from that panel are
 * launch type 1: the panel is their watcher, and it is put away while a page is open.
 */
public class AdManager {
	private static AdManager instance = null;
	private final ExitPanel loader;

	private AdManager(ExitPanel loader) {
		this.loader = loader;
	}

	public static AdManager getInstance(ExitPanel loader) {
		// Every call replaces the instance, so peekInstance returns the one for the latest panel.
		instance = new AdManager(loader);
		return instance;
	}

	/**
	 * Null until getInstance is first called.
	 */
	public static AdManager peekInstance() {
		return instance;
	}

	public AdWatcher getLoader() {
		return loader;
	}

	/** Fetches the list on a worker thread and hands it to the panel on this thread. */
	public void load(final Context context) {
		// Made on the calling thread, which needs a looper; the list is handed over on that
		// thread.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				final List<ConfigRecord> ads = ApiClient.getInstance(context).fetchList("list", 3, "");
				handler.post(new Runnable() {
					public void run() {
						loader.setAds(ads);
					}
				});
			}
		}.start();
	}

	public void pause() {
		loader.dismiss();
	}
}

package org.mu.a.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.mu.prefs.PrefKeys;

/**
 * The package downloads the SDK has started, kept in preferences so that MR can resume the
 * unfinished ones when the network comes back.
 */
public class AdConfig {
	private static AdConfig instance = null;
	private final SharedPreferences prefs;
	private final List<AdItem> items = new ArrayList<AdItem>();

	private AdConfig(Context context) {
		prefs = context.getSharedPreferences(PrefKeys.ITEM_PREFS, Context.MODE_PRIVATE);
		try {
			// A missing entry reads as an empty list. On bad JSON, the items read before the error
			// are kept.
			JSONArray array = new JSONArray(prefs.getString("items", "[]"));
			for (int i = 0; i < array.length(); i++) {
				items.add(AdItem.fromJson(this, array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
	}

	public static synchronized AdConfig getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton never holds an activity.
			instance = new AdConfig(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * null until getInstance has run once.
	 */
	public static AdConfig peekInstance() {
		return instance;
	}

	public synchronized List<AdItem> getItems() {
		// A copy, so callers can iterate over it while items are added.
		return new ArrayList<AdItem>(items);
	}

	/** The item for this ad, made and kept when new. */
	public synchronized AdItem add(String id, String url, String path, long size, String behavior) {
		for (AdItem item : items) {
			// An ad is matched by id and path together; the same id with another path makes a new
			// item.
			if (item.getIdText().equals(id) && item.getPath().equals(path))
				return item;
		}
		AdItem item = new AdItem(this, id, url, path, size, behavior);
		items.add(item);
		save();
		return item;
	}

	synchronized void save() {
		JSONArray array = new JSONArray();
		try {
			for (AdItem item : items) {
				array.put(item.toJson());
			}
		} catch (Exception e) {
		}
		// commit writes synchronously while the config's lock is held.
		prefs.edit().putString("items", array.toString()).commit();
	}
}

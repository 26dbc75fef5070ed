package org.mu.a.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mu.prefs.ApiClient;
import org.mu.prefs.ConfigRecord;

/**
 * Fetches the comments of an ad from the ad server: each has a name, a text and an icon URL.
 */
public class ChapterLoader {
	private final Context context;

	public ChapterLoader(Context context) {
		this.context = context;
	}

	/** Blocks: call it off the main thread. An empty list when there are none or on failure. */
	public List<JSONObject> load(ConfigRecord record) {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		// A null body or one that is not an array ends up in the catch, giving an empty list.
		String body = ApiClient.getInstance(context).request("comments", 7, "&id=" + record.key);
		try {
			JSONArray array = new JSONArray(body);
			for (int i = 0; i < array.length(); i++) {
				// An item that is not an object stops the loop; the ones before it are kept.
				comments.add(array.getJSONObject(i));
			}
		} catch (Exception e) {
		}
		return comments;
	}
}

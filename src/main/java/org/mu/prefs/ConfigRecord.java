package org.mu.prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as the ad server sends it. The text form (JSON) travels as MDActivity's instance extra
 * and is what ConfigStore stores, so parse() and toString() read and write the same form.
 */
public class ConfigRecord {
	public int key;
	/** 2 means the server deleted the ad. */
	public int dirty;
	/** the title */
	public String description;
	/** the body text */
	public String path;
	/** the synopsis, HTML */
	public String prefix;
	/** the subtitle */
	public String owner;
	/** the author */
	public String source;
	/** the speed */
	public String version;
	/** screenshot URLs joined by ";" */
	public String summary;
	/** the cover image URL */
	public String url;
	/** the package name */
	public String tag;
	/** the package size in KB */
	public int maxSize;
	/** what the download button fetches: the package, or the page for type 1 */
	public String link;
	/** 0 a package to download, 1 a web page to show */
	public int type;

	public boolean parse(String text) {
		if (text == null)
			return false;
		try {
			JSONObject o = new JSONObject(text);
			key = o.optInt("key", -1);
			dirty = o.optInt("dirty");
			description = o.optString("description");
			path = o.optString("path");
			prefix = o.optString("prefix");
			owner = o.optString("owner");
			source = o.optString("source");
			version = o.optString("version");
			summary = o.optString("summary");
			url = o.optString("url");
			tag = o.optString("tag");
			maxSize = o.optInt("maxSize");
			link = o.optString("link");
			type = o.optInt("type");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		try {
			return new JSONObject().put("key", key).put("dirty", dirty)
					.put("description", description).put("path", path)
					.put("prefix", prefix).put("owner", owner)
					.put("source", source).put("version", version)
					.put("summary", summary).put("url", url).put("tag", tag)
					.put("maxSize", maxSize).put("link", link)
					.put("type", type).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}

package org.mu.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.mu.a.log.LogTag;

/**
 * Client of the ad server. The host app names the server in its manifest (meta-data
 * PrefKeys.SERVER_META); every request carries the saved account and a request type.
 */
public class ApiClient {
	private static ApiClient instance = null;
	private final Context context;

	private ApiClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	private String getServer() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			String server = info.metaData == null ? null : info.metaData.getString(PrefKeys.SERVER_META);
			if (server != null)
				return server.endsWith("/") ? server : server + "/";
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * GETs url (relative to the server) with the account and type, and returns the body of a 200
	 * answer. A 403 means the server refused the account: the SDK records it (AppUtil.isBlocked).
	 */
	public String request(String url, int type, String params) {
		String server = getServer();
		if (server == null) {
			Log.d(LogTag.TAG, "no " + PrefKeys.SERVER_META + " meta-data");
			return null;
		}
		String[] account = ConfigStore.loadAccount(context);
		String full = server + url + (url.indexOf('?') < 0 ? "?" : "&") + "coo="
				+ Uri.encode(account[0]) + "&channel=" + Uri.encode(account[1])
				+ "&type=" + type + params;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(full).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int code = conn.getResponseCode();
			if (code == 403) {
				AppUtil.setBlocked(true);
				return null;
			}
			if (code != 200)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.d(LogTag.TAG, "request failed: " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** One ad; id -1 lets the server choose. */
	public ConfigRecord fetchInfo(String url, int type, int id) {
		String body = request(url, type, "&id=" + id);
		ConfigRecord record = new ConfigRecord();
		return body != null && record.parse(body) ? record : null;
	}

	public List<ConfigRecord> fetchList(String url, int type, String extra) {
		return fetchListWithCount(url, type, extra, 0);
	}

	/** A list of ads; count 0 or less takes all the server has. */
	public List<ConfigRecord> fetchListWithCount(String url, int type, String extra, int count) {
		String body = request(url, type, (extra.length() > 0 ? "&q=" + Uri.encode(extra) : "")
				+ (count > 0 ? "&count=" + count : ""));
		List<ConfigRecord> list = new ArrayList<ConfigRecord>();
		if (body == null)
			return list;
		try {
			JSONArray array = new JSONArray(body);
			for (int i = 0; i < array.length(); i++) {
				ConfigRecord record = new ConfigRecord();
				if (record.parse(array.getJSONObject(i).toString()))
					list.add(record);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/** Sends a report; true when the server took it. */
	public boolean sendAction(String url, int type) {
		return request(url, type, "") != null;
	}

	/** Sends a report, and once more if it failed and fallback is set. */
	public boolean sendActionWithFallback(String url, int type, boolean fallback) {
		return sendAction(url, type) || (fallback && sendAction(url, type));
	}
}

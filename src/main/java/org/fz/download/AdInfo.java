package org.fz.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer: the apps under "b" (AppEntry) and the record under "f" (TaskInfo),
 * each read by its own parseJson.
 */
public class AdInfo {
	public List<AppEntry> tasks = new ArrayList<AppEntry>();
	/** null when the answer has none */
	TaskInfo taskInfo;

	/** An answer that is not JSON gives an empty list. */
	public static AdInfo parse(String json) {
		AdInfo info = new AdInfo();
		try {
			JSONObject answer = new JSONObject(json);
			// The key is taken from AppEntry.getKey, so changing it there moves where the list is
			// read.
			JSONArray list = answer.optJSONArray(new AppEntry().getKey());
			for (int i = 0; list != null && i < list.length(); i++) {
				AppEntry task = new AppEntry();
				// A non-object element throws, which skips the rest of the list and the record;
				// entries added before it stay.
				task.parseJson(list.getJSONObject(i));
				info.tasks.add(task);
			}
			TaskInfo taskInfo = new TaskInfo();
			JSONObject record = answer.optJSONObject(taskInfo.getKey());
			if (record != null) {
				taskInfo.parseJson(record);
				info.taskInfo = taskInfo;
			}
		} catch (Exception e) {
			Log.d(Constants.LOG_TAG, "bad answer: " + e);
		}
		return info;
	}

	/**
	 * Asks the server for path on a worker thread and gives the listener the answer on the main
	 * thread; without a network or an answer, an empty one.
	 */
	public static void request(final Context context, final String path, final ResponseListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				AdInfo info = new AdInfo();
				// null without a network; the listener still gets the empty answer below.
				HttpClient client = DownloadUtils.createHttpClient(context);
				if (client != null) {
					try {
						HttpResponse response = client.execute(new HttpGet(AppHelper.getServer(context) + path));
						// The body is read whatever the status; only a 200 answer is parsed.
						String body = EntityUtils.toString(response.getEntity(), "UTF-8");
						if (response.getStatusLine().getStatusCode() == 200)
							info = parse(body);
					} catch (Exception e) {
						Log.d(Constants.LOG_TAG, "request failed: " + e);
					} finally {
						// Each request makes its own client, so it is shut down on every path.
						client.getConnectionManager().shutdown();
					}
				}
				// info is reassigned above, so the inner Runnable needs a final copy.
				final AdInfo answer = info;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(answer);
					}
				});
			}
		}.start();
	}
}

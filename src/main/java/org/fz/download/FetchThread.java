package org.fz.download;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Posts one report to the server: the host app's key, the text ("taskId,state;") and the group.
 */
class FetchThread extends Thread {
	final BackgroundLauncher launcher;
	final String text;
	final int group;

	FetchThread(BackgroundLauncher launcher, String text, int group) {
		this.launcher = launcher;
		this.text = text;
		this.group = group;
	}

	@Override
	public void run() {
		Context context = launcher.context;
		HttpClient client = DownloadUtils.createHttpClient(context);
		// without a network the report is dropped
		if (client == null)
			return;
		FormBuilder form = new FormBuilder(null);
		form.addParam("key", AppHelper.getStoredAppKey(context));
		form.addParam("data", text);
		form.addParam("group", String.valueOf(group));
		try {
			HttpPost post = new HttpPost(AppHelper.getServer(context) + "report");
			ByteArrayEntity entity = new ByteArrayEntity(form.toBytes());
			entity.setContentType("application/x-www-form-urlencoded");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// The body is read out so that the connection is released before shutdown.
			EntityUtils.consume(response.getEntity());
		} catch (Exception e) {
			Log.d(Constants.LOG_TAG, "report failed: " + e);
		} finally {
			// A client is made for each report, so its connections are closed here, on success or
			// failure.
			client.getConnectionManager().shutdown();
		}
	}
}

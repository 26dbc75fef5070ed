/*
 * Static helpers that start a download for an AppEntry. checkAndStart checks free storage, builds
 * a DownloadTask for the target file, posts a progress notification, hands the task to the shared
 * DownloadManager through startDownload, and launches a background fetch for the task id. The
 * network helpers read the active connection. createHttpClient uses them to send requests through
 * a carrier gateway proxy when the access point name is one of four WAP names, and returns null
 * when there is no active network.
 */
package org.fz.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.fz.ui.download.DownloadManager;
import org.fz.ui.download.DownloadTask;

public class DownloadUtils {
	/**
	 * Only the WAP client gets 30-second connect and read timeouts, a 200 KiB socket buffer and
	 * redirect following; other networks get the default client.
	 */
	protected static HttpClient createHttpClient(Context context) {
		DefaultHttpClient client = null;
		if (getNetworkType(context) != null) {
			if (isWapNetwork(context)) {
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params,
						30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				HttpConnectionParams.setSocketBufferSize(params,
						204800);
				HttpClientParams.setRedirecting(params, true);
				// WAP connections go through the carrier's gateway proxy
				HttpHost proxy = getApnName(context).equalsIgnoreCase("ctwap")
						? new HttpHost("10.0.0.200", 80)
						: new HttpHost("10.0.0.172", 80);
				params.setParameter(
						"http.route.default-proxy", proxy);
				client = new DefaultHttpClient(
						params);
			} else {
				client = new DefaultHttpClient();
			}
		}
		return client;
	}

	/**
	 * The notification id is 200000 + id for type 0, 800000 + id for type 1, and 0 otherwise.
	 * Percentages from 0..100 are shown in front of the text.
	 */
	protected static void showNotification(Context context, int icon,
			String title, int id, int flags,
			Intent intent, String text, int percent,
			int type) {
		// SDK 35 has neither this Notification constructor nor setLatestEventInfo: a builder instead
		Notification.Builder builder = new Notification.Builder(context, Constants.LOG_TAG)
				.setSmallIcon(icon).setWhen(System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		StringBuffer content = new StringBuffer();
		// Only values 0 through 100 get a prefix: 42 shows "42%    text", while -1 or 101 shows
		// just the text.
		if ((percent > -1) && (percent <= 100)) {
			content.append(percent);
			content.append("%    ");
		}
		content.append(text);
		Notification notification = builder.setContentTitle(title)
				.setContentText(content.toString()).setContentIntent(pendingIntent).build();
		// Replaces the flags set by the builder with the caller's, for example FLAG_AUTO_CANCEL
		// from checkAndStart.
		notification.flags = flags;
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating the channel on every call is allowed, because creating a channel with an
		// existing id only updates its name and description.
		manager.createNotificationChannel(new NotificationChannel(Constants.LOG_TAG,
				Constants.DOWNLOAD_TITLE, NotificationManager.IMPORTANCE_LOW));
		int notificationId = 0;
		// Types other than 0 and 1 all share id 0, so each such notification replaces the one
		// before it.
		if (type == 0) {
			notificationId = 200000 + id;
		} else if (type == 1) {
			notificationId = 800000 + id;
		}
		manager.notify(notificationId, notification);
	}

	/**
	 * If the manager already has a matching task whose state is neither 4 nor 5, that task is
	 * kept. It takes the new task's tag and listener, and the listener is told the current state
	 * at once. Otherwise the new task gets the listener (when one is given) and checkExisting is
	 * called on it.
	 */
	protected static void startDownload(Context context, DownloadTask task, org.fz.ui.download.DownloadListener listener) {
		DownloadManager manager = DownloadManager.getInstance();
        // getInstance can return null before the manager has been created, so getOrCreate builds
        // it from the context.
        if(manager == null)
            manager = DownloadManager.getOrCreate(context);
        
		DownloadTask existing = manager.findTask(task);
		if (existing != null && existing.getState() != 5 && existing.getState() != 4) {
			existing.setTag(task.getTag());
			existing.setListener(listener);
			if (listener != null) {
				listener.onStateChanged(existing, existing.getState());
			}
		} else {
			if (listener != null) {
				task.setListener(listener);
			}
			task.checkExisting();
		}
	}

	protected static void checkAndStart(Context context,
			AppEntry entry) {
		// Sizes are compared in KiB using integer division: a fileSize of 5000 gives 4, so more
		// than 4 KiB must be free. When space is short, only a toast is shown and nothing starts.
		int sizeKb = entry.fileSize / 1024;
		int freeKb = (int) AppHelper.getAvailableStorageKb();
		if (freeKb > sizeKb) {
			File file = AppHelper.getStorageFile(context,
					AppHelper.getFileName(entry),
					entry.taskId, entry.groupId);
			DownloadTask task = new DownloadTask(
					entry.label, file, 1);
			// The network type is recorded on the task only when the entry asks for cookies.
			if (entry.useCookie)
				task.setNetworkInfo(getNetworkType(context));
			// Tag -2 sets this task apart from DownloadView's tags: -1 for the main file and 0
			// upward for images.
			task.setTag(Integer.valueOf(-2));
			Intent intent = new Intent();
			showNotification(context,
					android.R.drawable.stat_sys_download,
					Constants.DOWNLOAD_TITLE, entry.taskId, Notification.FLAG_AUTO_CANCEL,
					intent, entry.title, 0,
					entry.groupId);
			DownloadListener listener = new DownloadListener(
					context, entry, null);
			startDownload(context, task, listener);
			new BackgroundLauncher(context).startBackground(
					entry.taskId + ",3;",
					entry.groupId);
		} else {
			Toast.makeText(context, Constants.LOW_STORAGE_TIP, 3000).show();
		}
	}

	protected static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager
				.getActiveNetworkInfo();
		String name = null;
		// getTypeName gives names such as "WIFI" or "MOBILE"; with no active network the result is
		// null.
		if (info != null)
			name = info.getTypeName();
		return name;
	}

	/**
	 * Returns the active network's access point name (such as "cmwap" on a carrier's WAP access
	 * point), or null when there is none.
	 */
	protected static String getApnName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? null : info.getExtraInfo();
	}

	protected static boolean isWapNetwork(Context context) {
		String name = getApnName(context);
		boolean wap = false;
		// The match is exact and case-sensitive, while createHttpClient chooses the proxy with a
		// case-insensitive comparison.
		if (name != null) {
			wap = (name.compareTo("cmwap") == 0)
					|| (name.compareTo("3gwap") == 0)
					|| (name.compareTo("uniwap") == 0)
					|| (name.compareTo("ctwap") == 0);
		}
		return wap;
	}
}

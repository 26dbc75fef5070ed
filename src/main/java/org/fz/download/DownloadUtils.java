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
	 * Returns null when there is no active network. On WAP networks, requests go through a proxy
	 * with 30 s timeouts and a 200 KB buffer.
	 */
	protected static HttpClient createHttpClient(Context context) {
		DefaultHttpClient localDefaultHttpClient = null;
		if (getNetworkType(context) != null) {
			boolean bool = isWapNetwork(context);
			if (bool) {
				BasicHttpParams localBasicHttpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(localBasicHttpParams,
						30000);
				HttpConnectionParams.setSoTimeout(localBasicHttpParams, 30000);
				HttpConnectionParams.setSocketBufferSize(localBasicHttpParams,
						204800);
				HttpClientParams.setRedirecting(localBasicHttpParams, true);
				// WAP connections go through the carrier's gateway proxy
				HttpHost localHttpHost = getApnName(context).equalsIgnoreCase("ctwap")
						? new HttpHost("10.0.0.200", 80)
						: new HttpHost("10.0.0.172", 80);
				localBasicHttpParams.setParameter(
						"http.route.default-proxy", localHttpHost);
				localDefaultHttpClient = new DefaultHttpClient(
						localBasicHttpParams);
			} else {
				localDefaultHttpClient = new DefaultHttpClient();
			}
		}
		return localDefaultHttpClient;
	}

	/**
	 * The notification id is 200000 + id for type 0, 800000 + id for type 1, and 0 otherwise.
	 * Percentages from 0..100 are shown in front of the text. 134217728 is FLAG_UPDATE_CURRENT.
	 */
	protected static void showNotification(Context paramContext, int paramInt1,
			String paramString1, int paramInt2, int paramInt3,
			Intent paramIntent, String paramString2, int paramInt4,
			int paramInt5) {
		// SDK 35 has neither this Notification constructor nor setLatestEventInfo: a builder instead
		Notification.Builder localBuilder = new Notification.Builder(paramContext, Constants.LOG_TAG)
				.setSmallIcon(paramInt1).setWhen(System.currentTimeMillis());
		PendingIntent localPendingIntent = PendingIntent.getActivity(
				paramContext, 0, paramIntent, 134217728);
		StringBuffer localStringBuffer = new StringBuffer();
		if ((paramInt4 > -1) && (paramInt4 <= 100)) {
			localStringBuffer.append(paramInt4);
			localStringBuffer.append("%    ");
		}
		localStringBuffer.append(paramString2);
		Notification localNotification = localBuilder.setContentTitle(paramString1)
				.setContentText(localStringBuffer.toString()).setContentIntent(localPendingIntent).build();
		localNotification.flags = paramInt3;
		NotificationManager localNotificationManager = (NotificationManager) paramContext
				.getSystemService("notification");
		localNotificationManager.createNotificationChannel(new NotificationChannel(Constants.LOG_TAG,
				Constants.DOWNLOAD_TITLE, NotificationManager.IMPORTANCE_LOW));
		int i = 0;
		if (paramInt5 == 0) {
			i = 200000 + paramInt2;
		} else if (paramInt5 == 1) {
			i = 800000 + paramInt2;
		}
		localNotificationManager.notify(i, localNotification);
	}

	protected static void startDownload(Context context, DownloadTask task, org.fz.ui.download.DownloadListener downloadlistener) {
		DownloadManager downloadmanager = DownloadManager.getInstance();
        if(downloadmanager == null)
            downloadmanager = DownloadManager.getOrCreate(context);
        
		// A task that already exists and is not in state 4 or 5 is reused: it takes the new tag
		// and listener and reports its current state right away. Otherwise the given task is
		// started fresh.
		DownloadTask downloadtask = downloadmanager.findTask(task);
		if (downloadtask != null && downloadtask.getState() != 5 && downloadtask.getState() != 4) {
			downloadtask.setTag(task.getTag());
			downloadtask.setListener(downloadlistener);
			if (downloadlistener != null) {
				downloadlistener.onStateChanged(downloadtask, downloadtask.getState());
			}
		} else {
			if (downloadlistener != null) {
				task.setListener(downloadlistener);
			}
			task.checkExisting();
		}
	}

	/**
	 * Starts only if free space in KB is larger than the file size in KB. A 3 MB file needs more
	 * than 3072 KB free.
	 */
	protected static void checkAndStart(Context paramContext,
			AppEntry paramDownloadTask2) {
		int i = paramDownloadTask2.fileSize / 1024;
		int j = (int) AppHelper.getAvailableStorageKb();
		if (j > i) {
			File localFile = AppHelper.getStorageFile(paramContext,
					AppHelper.getFileName(paramDownloadTask2),
					paramDownloadTask2.taskId, paramDownloadTask2.groupId);
			DownloadTask localDownloadTask = new DownloadTask(
					paramDownloadTask2.label, localFile, 1);
			if (paramDownloadTask2.useCookie)
				localDownloadTask.setNetworkInfo(getNetworkType(paramContext));
			// Tag -2 marks the package download, apart from the -1 and index tags used in
			// DownloadView.
			localDownloadTask.setTag(Integer.valueOf(-2));
			Intent localIntent = new Intent();
			showNotification(paramContext,
					android.R.drawable.stat_sys_download,
					Constants.DOWNLOAD_TITLE, paramDownloadTask2.taskId, 16,
					localIntent, paramDownloadTask2.title, 0,
					paramDownloadTask2.groupId);
			DownloadListener localDownloadListener = new DownloadListener(
					paramContext, paramDownloadTask2, null);
			startDownload(paramContext, localDownloadTask, localDownloadListener);
			// Sends "<taskId>,3;" in the background.
			new BackgroundLauncher(paramContext).startBackground(
					paramDownloadTask2.taskId + ",3;",
					paramDownloadTask2.groupId);
		} else {
			// Toast durations are only short or long, so 3000 here is not taken as milliseconds.
			Toast.makeText(paramContext, Constants.LOW_STORAGE_TIP, 3000).show();
		}
	}

	/**
	 * Returns the active network's type name, or null when there is no network.
	 */
	protected static String getNetworkType(Context paramContext) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
				.getSystemService("connectivity");
		NetworkInfo localNetworkInfo = localConnectivityManager
				.getActiveNetworkInfo();
		String str = null;
		if (localNetworkInfo != null)
			str = localNetworkInfo.getTypeName();
		return str;
	}

	/**
	 * Returns the active network's access point name (such as "cmwap" on a carrier's WAP access
	 * point), or null when there is none.
	 */
	protected static String getApnName(Context paramContext) {
		NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext
				.getSystemService("connectivity")).getActiveNetworkInfo();
		return localNetworkInfo == null ? null : localNetworkInfo.getExtraInfo();
	}

	protected static boolean isWapNetwork(Context paramContext) {
		String str = getApnName(paramContext);
		boolean bool = false;
		if (str != null) {
			bool = (str.compareTo("cmwap") == 0)
					|| (str.compareTo("3gwap") == 0)
					|| (str.compareTo("uniwap") == 0)
					|| (str.compareTo("ctwap") == 0);
		}
		return bool;
	}
}

package org.mu.prefs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.regex.Pattern;

public class AppUtil {
	private static final String CHANNEL = "mu_downloads";
	/** Set when the ad server refused the saved account; starts are then abandoned. */
	private static boolean blocked = false;

	public static boolean isBlocked() {
		return blocked;
	}

	static void setBlocked(boolean value) {
		blocked = value;
	}

	public static int buildStatus(int event, int phase) {
		return event * 10 + phase;
	}

	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static ActivityInfo[] components(Context context, int flag) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), flag);
			ActivityInfo[] list = flag == PackageManager.GET_RECEIVERS ? info.receivers : info.activities;
			return list == null ? new ActivityInfo[0] : list;
		} catch (PackageManager.NameNotFoundException e) {
			return new ActivityInfo[0];
		}
	}

	private static Class findSubclass(Context context, int flag, Class base) {
		for (ActivityInfo info : components(context, flag)) {
			try {
				Class c = Class.forName(info.name);
				if (c != base && base.isAssignableFrom(c))
					return c;
			} catch (ClassNotFoundException e) {
			}
		}
		return null;
	}

	/** The app's declared subclass of base, or null. */
	public static Class findActivityClass(Context context, Class base) {
		return findSubclass(context, PackageManager.GET_ACTIVITIES, base);
	}

	/** The app's declared subclass of base, or base itself when there is none. */
	public static Class findReceiverClass(Context context, Class base) {
		Class c = findSubclass(context, PackageManager.GET_RECEIVERS, base);
		return c == null ? base : c;
	}

	public static boolean isReceiverDeclared(Context context, String name) {
		for (ActivityInfo info : components(context, PackageManager.GET_RECEIVERS)) {
			if (info.name.equals(name))
				return true;
		}
		return false;
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The file name under dir; its folder is made when missing. */
	public static File getFile(Context context, String dir, String name) {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		return file;
	}

	public static long getFileLength(String path) {
		File file = new File(path);
		return file.exists() ? file.length() : 0;
	}

	public static String getPackageFileName(ConfigRecord record) {
		return record.tag + ".apk";
	}

	/** -1 when text is not a number. */
	public static int parseId(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** null for empty text, else the parts between the separators. */
	public static String[] split(String text, String separator) {
		if (text == null || text.length() == 0)
			return null;
		return text.split(Pattern.quote(separator));
	}

	public static void share(Activity activity, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Shows notification id, with a progress bar for a progress between 0 and 100 and the intent
	 * on a tap; cancel removes it instead.
	 */
	public static void showNotification(Context context, int icon, String title, int id,
			int flags, Intent intent, String text, int progress, boolean cancel) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (cancel) {
			nm.cancel(id);
			return;
		}
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL,
				NotificationManager.IMPORTANCE_LOW));
		Notification.Builder builder = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(icon).setContentTitle(title).setContentText(text);
		if (progress > 0 && progress < 100)
			builder.setProgress(100, progress, false);
		if (intent != null)
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		Notification n = builder.build();
		n.flags |= flags;
		nm.notify(id, n);
	}

	/** The intent that asks Android to install the package file. */
	public static Intent installIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(android.net.Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}

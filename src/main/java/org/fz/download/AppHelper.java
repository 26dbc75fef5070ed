package org.fz.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Helpers of the sprite SDK. Of an AppEntry, label is the package's URL, extra its package
 * name, url the cover's URL and urlList the screenshots' URLs.
 */
public class AppHelper {
	/** manifest meta-data: the server's address, and the host app's key for the SDK */
	public static final String SERVER_META = "org.fz.SERVER";
	public static final String APP_KEY_META = "org.fz.APP_KEY";
	private static final String PREFS = "fz_prefs";
	private static final String[] FOLDERS = { "down", "res", "record" };
	private static final Set<String> entries = new HashSet<String>();

	public static int dipToPx(Context context, int dip) {
		// Rounds to nearest: 10 dip at density 1.5 gives (int) 15.5 = 15; 3 dip gives 4.5 + 0.5 =
		// 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	private static String meta(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data at all; a missing name gives
			// null too.
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The server's address, ending with "/", or null when the host app names none. */
	public static String getServer(Context context) {
		String server = meta(context, SERVER_META);
		return server == null || server.endsWith("/") ? server : server + "/";
	}

	public static String getStoredAppKey(Context context) {
		return meta(context, APP_KEY_META);
	}

	/**
	 * Keeps an entry (task, action) for the app key for this run of the app and returns 4 when it
	 * is new and not reported yet, so that the caller reports it once; else 0.
	 */
	public static synchronized int recordEntry(String appKey, int taskId, int action, boolean reported,
			int groupId) {
		// The set is static and in memory only. A reported entry is still added, so a later call
		// for it with reported false also returns 0.
		boolean added = entries.add(appKey + "," + groupId + "," + taskId + "," + action);
		return added && !reported ? 4 : 0;
	}

	/** The sprite's settings as the server last sent them, or the defaults. */
	public static AppEntry loadNotifyConfig(Context context) {
		AppEntry config = new AppEntry();
		String line = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("config", null);
		if (line == null || !config.parseLine(line)) {
			// A fresh entry, because a failed parseLine leaves the first one partly filled.
			config = new AppEntry();
			config.summary = Constants.defaultStyleName;
		}
		return config;
	}

	public static void saveNotifyConfig(Context context, AppEntry config) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("config", config.toLine()).commit();
	}

	/** "name.ext" gives "name"; a name without a dot stays whole. */
	public static String getBaseNameBeforeDot(String name) {
		if (name == null)
			return null;
		// The first dot counts: "a.b.apk" gives "a".
		int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** Whether the home screen is what the user sees. */
	public static boolean isLauncherOnTop(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return false;
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		String top = tasks.get(0).topActivity.getPackageName();
		// Several launchers may be installed; any of them on top counts.
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
			if (info.activityInfo.packageName.equals(top))
				return true;
		}
		return false;
	}

	public static List<String> getInstalledPackageNames(Activity activity) {
		List<String> names = new ArrayList<String>();
		for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}

	/** 1 when the task's package is among the installed ones, else 0. */
	public static int getTaskStatus(Activity activity, AppEntry task, List installed) {
		// installed holds package names as strings; a task without a package name is never
		// installed.
		return task.extra != null && installed.contains(task.extra) ? 1 : 0;
	}

	public static Intent createLaunchIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** The package file's name: the last part of its URL. */
	public static String getFileName(AppEntry task) {
		// A label without a slash stays whole, since lastIndexOf gives -1 and substring(0)
		// follows.
		return task.label.substring(task.label.lastIndexOf('/') + 1);
	}

	/** A folder under STORAGE_DIR: 0 downloads, 1 resources, 2 download records. */
	public static String getFolderName(int type) {
		// type must be 0, 1 or 2; 1 gives "/fz/res/".
		return Constants.STORAGE_DIR + FOLDERS[type] + "/";
	}

	/** Where a task's file is kept: downloads/group/task/name; the folders are made. */
	public static File getStorageFile(Context context, String name, int taskId, int groupId) {
		// Group 3, task 42 gives external storage + "/fz/down/3/42/" + name.
		File dir = new File(Environment.getExternalStorageDirectory(), getFolderName(0) + groupId + "/" + taskId);
		// The result is not checked: mkdirs is also false when the folders already exist.
		dir.mkdirs();
		return new File(dir, name);
	}

	/** Deletes a task's file, and with whole its other files too; false when nothing was there. */
	public static boolean deleteStorageFile(Context context, String name, int taskId, boolean whole, int groupId) {
		File file = getStorageFile(context, name, taskId, groupId);
		boolean deleted = file.delete();
		if (whole) {
			// whole empties the task's folder, including an icon's .dat file kept there.
			for (File other : file.getParentFile().listFiles()) {
				other.delete();
			}
		}
		return deleted;
	}

	public static long getAvailableStorageKb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Bytes free to this app, rounded down to whole KB.
		return stat.getAvailableBytes() / 1024;
	}

	public static String readStringFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			// The whole file goes into one array, so its length must fit an int.
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				// read may return fewer bytes than asked, hence the loop.
				n += in.read(data, n, data.length - n);
			}
			in.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			// A missing or unreadable file gives null.
			return null;
		}
	}

	public static boolean writeFile(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** null for empty text, else the parts between the separators. */
	public static String[] splitString(String text, String separator) {
		if (text == null || text.length() == 0)
			return null;
		// Quoted because the separator "|#|" holds the regex operator "|".
		return text.split(Pattern.quote(separator));
	}

	/** A copy of the drawable with its colours' saturation set (0 gray). */
	public static Drawable toGrayscale(Drawable drawable, float saturation) {
		if (drawable == null)
			return null;
		// mutate on a new drawable keeps the filter off the original and everything else sharing
		// its resource.
		Drawable copy = drawable.getConstantState().newDrawable().mutate();
		ColorMatrix matrix = new ColorMatrix();
		// 1 leaves the colours as they are, 0 makes them gray.
		matrix.setSaturation(saturation);
		copy.setColorFilter(new ColorMatrixColorFilter(matrix));
		return copy;
	}

	/** The detail view's green action button, darker while pressed. */
	public static Drawable createButtonDrawable(Context context) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, rounded(context, 0xFF2E7D32));
		// The empty state set matches every state, so it must come after the pressed one.
		states.addState(new int[] {}, rounded(context, 0xFF43A047));
		return states;
	}

	/** A row's action area: the colour while pressed, clear otherwise. */
	public static Drawable createStateDrawable(Context context, int pressedColor) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { pressedColor, pressedColor }));
		// An empty GradientDrawable draws nothing, so the row shows through when not pressed.
		states.addState(new int[] {}, new GradientDrawable());
		return states;
	}

	private static Drawable rounded(Context context, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		// In dip, so the corners look the same on every density.
		d.setCornerRadius(dipToPx(context, 6));
		return d;
	}
}

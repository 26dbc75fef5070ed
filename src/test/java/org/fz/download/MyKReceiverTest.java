package org.fz.download;

import static org.fz.download.SpriteSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velderex.sample.AdTestSupport.waitFor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fz.download.util.ReminderRepository;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MyKReceiver as the sample's manifest declares it, told of installs and network changes. */
@RunWith(RobolectricTestRunner.class)
public class MyKReceiverTest {
	private static final String PACKAGE = "org.velderex.cleaner";

	@Before
	public void setUp() throws Exception {
		SpriteSupport.setUp();
	}

	/** Robolectric matches no manifest filter with "package" data: the receiver is called directly. */
	private static void send(String action) {
		// onReceive runs on the test thread; the idle drains what it posts.
		new MyKReceiver().onReceive(context, new Intent(action, Uri.parse("package:" + PACKAGE)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void anInstalledDownloadIsRemindedOnceAndShownInstalledThenRemovedAndUpdated() throws Exception {
		// the downloaded app (as DownloadListener keeps it) is installed, with a launcher activity
		AppEntry task = new AppEntry();
		task.label = "http://127.0.0.1:8765/files/fz_app1.apk";
		task.extra = PACKAGE;
		task.taskId = 1001;
		task.groupId = 1;
		task.title = "极速清理";
		// The reminder links the package to its download; the first install consumes it.
		ReminderRepository.saveReminder(context, task);
		File apk = AppHelper.getStorageFile(context, "fz_app1.apk", 1001, 1);
		// An empty file at the download's path, which the install must delete.
		new FileOutputStream(apk).close();
		PackageInfo installed = new PackageInfo();
		installed.packageName = PACKAGE;
		shadowOf(context.getPackageManager()).installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = PACKAGE;
		launcher.activityInfo.name = PACKAGE + ".Main";
		// The launcher activity gives the reminder notification something to open.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE), launcher);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppEntry row = new AppEntry();
		row.taskId = 1001;
		row.groupId = 1;
		row.extra = PACKAGE;
		new AppListAdapter(activity, new ListView(activity), new ArrayList<AppEntry>(Arrays.asList(row)));
		// Set after the adapter is built, so any later change comes from the receiver.
		row.state = 0;

		send(Intent.ACTION_PACKAGE_ADDED);
		// The reminder is removed in the background, so it is polled.
		assertTrue(waitFor(() -> ReminderRepository.getReminder(context, PACKAGE) == null));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = notifications().get(0);
		assertEquals(Constants.REMINDER_TITLE, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("极速清理", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(PACKAGE + ".Main", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertFalse(apk.exists());
		assertEquals("the list is told", 1, row.state);

		send(Intent.ACTION_PACKAGE_ADDED);
		// Gives the repeated install time to post anything; nothing may appear since the reminder
		// is gone.
		Thread.sleep(1500);
		assertEquals("no reminder is left to show", 1, notifications().size());

		send(Intent.ACTION_PACKAGE_REMOVED);
		// 2 marks the package removed, 1 installed.
		assertEquals(2, row.state);
		send(Intent.ACTION_PACKAGE_REPLACED);
		assertEquals("marked installed again", 1, row.state);
	}

	@Test
	public void aNetworkChangeResumesTheDownloadsThatWereCutOff() throws Exception {
		// a download the last run left unfinished, as the engine keeps it
		File file = new File(Environment.getExternalStorageDirectory(), "fz/down/1/2001/fz_app3.apk");
		file.getParentFile().mkdirs();
		// Creating the engine first makes its database and table exist before the row goes in.
		org.fz.ui.download.DownloadManager.getOrCreate(context);
		SQLiteDatabase db = context.openOrCreateDatabase("fz_download.db", 0, null);
		ContentValues row = new ContentValues();
		row.put("url", "http://127.0.0.1:8765/files/fz_app3.apk");
		row.put("file", file.getPath());
		// A total size of -1 leaves the size unknown.
		row.put("total_size", -1);
		row.put("state", 2);
		row.put("download_mode", 1);
		row.put("creattime", System.currentTimeMillis());
		db.insert(StringTable.DOWNLOAD_TABLE, null, row);
		db.close();
		Field engine = org.fz.ui.download.DownloadManager.class.getDeclaredField("instance");
		engine.setAccessible(true);
		// With the singleton cleared, only the broadcast can start the engine again.
		engine.set(null, null);

		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// At 9 s of looper time the engine must still be absent; the extra second lets the delayed
		// resume run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertNull("nothing before the network has settled", org.fz.ui.download.DownloadManager.getInstance());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(waitFor(file::exists));
		// The full size of the served file shows the resume completed.
		assertEquals(11509, file.length());
	}
}

package org.velderex.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import adserver.AdServer;

/**
 * What the tests share: the ad server stand-in on the port the sample's manifest names, a device
 * with mounted storage and the sample app in the foreground, and SDK singletons reset between
 * tests (each test gets a new Application).
 */
public class AdTestSupport {
	public static AdServer server;

	public static synchronized void setUp() throws Exception {
		if (server == null) {
			server = new AdServer(8765, new File("stubs/data"));
			server.start();
		}
		for (String[] f : new String[][] { { "org.mu.ads.AdController", "instance" },
				{ "org.mu.prefs.AppStateMonitor", "instance" }, { "org.mu.prefs.ApiClient", "instance" },
				{ "org.mu.a.config.AdConfig", "instance" }, { "org.mu.ads.AdManager", "instance" },
				{ "org.mu.ads.MediaManager", "mainChildActivity" }, { "org.mu.ads.MediaManager", "mdListner" } }) {
			set(Class.forName(f[0]), f[1], null);
		}
		set(Class.forName("org.mu.prefs.AppUtil"), "blocked", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		foreground(MainActivity.class);
	}

	/** Stops the app-state polling that a test started. */
	public static void tearDown() throws Exception {
		set(Class.forName("org.mu.prefs.AppStateMonitor"), "instance", null);
	}

	static void set(Class c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		if (old instanceof Thread)
			c.getMethod("stopTimer").invoke(old);
		field.set(null, value);
	}

	/** What Android reports as the top task. */
	public static void foreground(Class activity) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, activity);
		task.baseActivity = task.topActivity;
		task.numRunning = 1;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper until the condition holds; false after 10 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}

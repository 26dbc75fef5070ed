package org.velderex.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mu.ads.MDActivity;
import org.mu.ads.MDListner;
import org.mu.prefs.ApiClient;
import org.mu.prefs.PrefKeys;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServer;

/**
 * What the tests share: the ad server stand-in on the port the sample's manifest names, a device
 * with mounted storage and the sample app in the foreground, and SDK singletons reset between
 * tests (each test gets a new Application).
 */
public class AdTestSupport {
	/**
	 * Started once and kept for the whole JVM, because port 8765 can be bound only once.
	 */
	public static AdServer server;

	/**
	 * Synchronized so that two callers cannot both see no server and bind the port twice.
	 */
	public static synchronized void setUp() throws Exception {
		if (server == null) {
			server = new AdServer(8765, new File("stubs/data"));
			server.start();
		}
		// Each static is nulled so that the singleton is rebuilt against this test's Application.
		// set stops a Thread held there before replacing it.
		for (String[] f : new String[][] { { "org.mu.ads.AdController", "instance" },
				{ "org.mu.prefs.AppStateMonitor", "instance" }, { "org.mu.prefs.ApiClient", "instance" },
				{ "org.mu.a.config.AdConfig", "instance" }, { "org.mu.ads.AdManager", "instance" },
				{ "org.mu.ads.MediaManager", "mainChildActivity" }, { "org.mu.ads.MediaManager", "mdListner" },
				{ "org.mu.ads.MR", "listener" }, { "org.fz.download.FloatingSpriteView", "mainInstance" },
				{ "org.fz.download.FloatingSpriteView", "secondaryInstance" } }) {
			set(Class.forName(f[0]), f[1], null);
		}
		set(Class.forName("org.mu.prefs.AppUtil"), "blocked", false);
		// the stand-in hands out its ads in turn: each test starts with the first (key 1)
		Field next = AdServer.class.getDeclaredField("next");
		next.setAccessible(true);
		next.set(server, 0);
		// The ad files live on external storage (see adFile), which is made to read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The sample app is the top task, so the SDK keeps its panel up. MediaManagerTest moves
		// another app to the top to test the teardown.
		foreground(MainActivity.class);
		// Wi-Fi, named as on a device: Robolectric's own network has no type name, and the sprite
		// SDK sees no network without one
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Stops the app-state polling that a test started. */
	public static void tearDown() throws Exception {
		set(Class.forName("org.mu.prefs.AppStateMonitor"), "instance", null);
	}

	/**
	 * Sets a static field by reflection. If the old value is a Thread, that class's public
	 * stopTimer is called on it first, so the class must have one or getMethod throws.
	 */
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
		foreground(new ComponentName(RuntimeEnvironment.getApplication(), activity));
	}

	/**
	 * Replaces Robolectric's task list with a single task whose top and base activity are the one
	 * given.
	 */
	public static void foreground(ComponentName activity) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity;
		task.baseActivity = task.topActivity;
		task.numRunning = 1;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper until the condition holds; false after 10 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms give about 10 s. The main looper is idled before each check, so
		// posted work runs, and background threads go on during the sleeps.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Starts the ad page (the sample's MDActivity subclass) of ad key from the SDK's own intent, as
	 * Android would, and lets it load (MDActivity loads its view 200 ms after onCreate).
	 */
	public static MyActivity openPage(int key, int launchType) {
		Context context = RuntimeEnvironment.getApplication();
		// The record comes from the server as it would for the SDK and is handed to the page as
		// its intent.
		String record = ApiClient.getInstance(context).fetchInfo("ad", 1, key).toString();
		MyActivity page = Robolectric.buildActivity(MyActivity.class,
				MDActivity.buildIntent(context, launchType, record)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return page;
	}

	/** A file of ad key's folder on external storage. */
	public static File adFile(int key, String name) {
		return new File(Environment.getExternalStorageDirectory(), PrefKeys.directoryPrefix + key + "/" + name);
	}

	/** Every view of the type under root. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root))
			out.add(type.cast(root));
		// A depth-first walk: root first, then each child's subtree in child order.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			out.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return out;
	}

	/** The texts on the screen under root. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		for (TextView view : views(root, TextView.class))
			out.add(view.getText().toString());
		return out;
	}

	/** The button under root with this tag or text (the ad page's buttons are told apart by tag). */
	public static Button button(View root, Object tagOrText) {
		for (Button b : views(root, Button.class)) {
			// The tag is compared before the text. The first button found depth-first wins, and
			// null means none matched.
			if (tagOrText.equals(b.getTag()) || tagOrText.equals(b.getText().toString()))
				return b;
		}
		return null;
	}

	public static Button button(Activity activity, Object tagOrText) {
		return button(activity.getWindow().getDecorView(), tagOrText);
	}

	/** The reports the stand-in received after the first n. */
	public static List<String> reportsAfter(int n) {
		List<String> all = server.reports();
		// A view of the copy that reports() returns, so later reports do not change it. An n above
		// the current count throws.
		return all.subList(n, all.size());
	}

	public static boolean hasReport(int n, String part) {
		for (String report : reportsAfter(n)) {
			if (report.contains(part))
				return true;
		}
		return false;
	}

	/** An MDListner that notes what it is told. */
	public static class Events implements MDListner {
		/**
		 * Copy-on-write, so a test can read the list while callbacks add to it.
		 */
		public final List<String> seen = new CopyOnWriteArrayList<String>();

		public void onMDShow() {
			seen.add("show");
		}

		public void onInstanll(int id) {
			seen.add("install " + id);
		}

		public void onMDClose() {
			seen.add("close");
		}
	}
}

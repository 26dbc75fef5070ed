package org.mu.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velderex.sample.AdTestSupport.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mu.a.config.AdConfig;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.ConfigStore;
import org.mu.prefs.PrefKeys;
import org.mu.prefs.PrefsFlags;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velderex.sample.AdTestSupport;
import org.velderex.sample.MyActivity;
import org.velderex.sample.MyMR;

/** The host app's MR subclass on what Android broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MRTest {
	Context app;
	NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		AdTestSupport.tearDown();
	}

	void network(int type) {
		// Sets a connected active network of the given type.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	@Test
	public void anInstalledPackageIsReportedAndForgotten() throws Exception {
		int reports = server.reports().size();
		Events events = new Events();
		MediaManager.setListner(events);
		List<ConfigRecord> tracked = new CopyOnWriteArrayList<ConfigRecord>();
		// The receiver reports from another thread, hence the copy-on-write list.
		MR.setListener(tracked::add);
		MyActivity page = openPage(1, 0);
		Button action = button(page, 1);
		action.performClick();
		assertTrue(waitFor(() -> PrefKeys.installText.equals(action.getText().toString())));
		assertTrue(waitFor(() -> hasReport(reports, "id=1&status=1&event=-32")));
		// While the package waits to be installed, flag 1 is set and notification 1 shows.
		assertTrue(PrefsFlags.getFlag(app, 1));
		assertNotNull(shadowOf(notifications).getNotification(1));

		// The broadcast for the ad's package being installed.
		new MyMR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.velderex.runner")));
		assertTrue(waitFor(() -> tracked.size() == 1 && hasReport(reports, "id=1&status=120&event=12&extra=0")));
		assertEquals("org.velderex.runner", tracked.get(0).tag);
		assertTrue(events.seen.contains("install 1"));
		// After it, ad 1's record, flag and notification are all gone.
		assertNull(ConfigStore.load(app, "1", 0));
		assertFalse(PrefsFlags.getFlag(app, 1));
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void fifteenSecondsAfterANetworkChangePendingDownloadsResume() throws Exception {
		// A mobile network at first.
		network(ConnectivityManager.TYPE_MOBILE);
		// a Wi-Fi-only package (ad 2) waits, and an interrupted download of ad 1 may go on anywhere
		button(openPage(2, 0), 1).performClick();
		File weather = adFile(2, "org.velderex.weather.apk");
		File runner = adFile(1, "org.velderex.runner.apk");
		runner.getParentFile().mkdirs();
		byte[] apk = Files.readAllBytes(new File("stubs/data/files/app1.apk").toPath());
		// The first 1000 bytes as a part file, with ad 1's record pointing at it.
		Files.write(new File(runner.getPath() + ".tmp").toPath(), Arrays.copyOf(apk, 1000));
		AdConfig.getInstance(app).add("1", "http://127.0.0.1:8765/files/app1.apk", runner.getPath(), 40 * 1024, "");
		MyMR receiver = new MyMR();
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Nothing resumes within 14 s of the change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(runner.exists());

		// At 15 s the part download of ad 1 goes on and completes over mobile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(waitFor(() -> runner.exists()));
		assertTrue(Arrays.equals(apk, Files.readAllBytes(runner.toPath())));
		// The Wi-Fi-only package still waits.
		assertFalse(weather.exists());

		// On Wi-Fi, 15 s after the change, the waiting package downloads (20120 bytes) and its
		// notification reports it done.
		network(ConnectivityManager.TYPE_WIFI);
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(waitFor(() -> weather.length() == 20120 && shadowOf(notifications).getNotification(2) != null
				&& PrefKeys.downloadDoneText.equals(shadowOf(notifications).getNotification(2).extras
						.getString(Notification.EXTRA_TEXT))));
	}
}

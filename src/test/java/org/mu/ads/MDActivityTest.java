package org.mu.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velderex.sample.AdTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mu.a.ui.AdPanel;
import org.mu.a.ui.ChapterActivity;
import org.mu.ads.view.CoverView;
import org.mu.ads.view.IconView;
import org.mu.ads.view.ImageGallery;
import org.mu.ads.view.RatingView;
import org.mu.prefs.PrefKeys;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.velderex.sample.AdTestSupport;
import org.velderex.sample.MyActivity;

/** The ad page (the host app's MDActivity subclass), its buttons and what they open. */
@RunWith(RobolectricTestRunner.class)
public class MDActivityTest {
	Context app;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		AdTestSupport.tearDown();
	}

	/**
	 * Clicks may post the start, so the looper is idled first.
	 */
	static Intent nextStarted() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The file an image view shows, or null for one that was not read from a file. */
	static String shown(ImageView view) {
		// Only for views holding a BitmapDrawable; any other drawable fails the cast.
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	/** Whether every image view of the type under root shows a downloaded file. */
	static boolean fromFiles(View root, Class<? extends ImageView> type) {
		for (ImageView view : views(root, type)) {
			// A view still without a bitmap from a file counts as not loaded.
			if (!(view.getDrawable() instanceof BitmapDrawable) || shown(view) == null)
				return false;
		}
		return true;
	}

	@Test
	public void openingThePanelShowsTheAdPageWithItsScreenshotsAndGallery() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MediaManager.startAd(host, MediaManager.RIGHT_BOTTOM, "10001", "sample");
		AdPanel panel = MediaManagerTest.shownPanel();
		panel.performClick();
		Intent intent = nextStarted();
		assertEquals(0, intent.getIntExtra(PrefKeys.EXTRA_TYPE, -1));
		MyActivity page = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
		// The page keeps the panel that opened it.
		assertSame(panel, ((MDActivity) page).adWatcher);
		// Lets the page fill in its texts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		View root = page.getWindow().getDecorView();
		assertTrue(texts(root).containsAll(Arrays.asList("星际跑酷", "休闲跑酷游戏", "在星际间奔跑，收集能量，躲避陨石。",
				"作者：星河工作室", "速度：1.2 万次下载", "大小：40K", "星际跑酷是一款单手操作的跑酷游戏。")));
		RatingView strip = views(root, RatingView.class).get(0);
		ImageView second = views(strip, ImageView.class).get(1);
		// The images are read from downloaded files in the background, so this polls.
		assertTrue(waitFor(() -> shown(second) != null && shown(views(root, CoverView.class).get(0)) != null));
		assertEquals(adFile(1, "shot2.png.dat").getPath(), shown(second));
		assertEquals(adFile(1, "cover1.png.dat").getPath(), shown(views(root, CoverView.class).get(0)));

		ImageGallery gallery = views(root, ImageGallery.class).get(0);
		// Tapping a screenshot opens the gallery at that screenshot's index.
		second.performClick();
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(1, gallery.getSelectedItemPosition());
		// The first back only closes the gallery; the second finishes the page.
		page.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, gallery.getVisibility());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void thePageButtonsDownloadInstallOpenShareAndReport() throws Exception {
		// Reports already on the server are counted first, and that count is passed to each check
		// below.
		int reports = server.reports().size();
		MyActivity page = openPage(1, 0);
		Button action = button(page, 1);
		action.performClick();
		// Right after the click the button shows the progress text from 0 %.
		assertEquals(PrefKeys.downloadingPrefix + "0 %", action.getText().toString());
		assertTrue(waitFor(() -> PrefKeys.installText.equals(action.getText().toString())));
		// The served package is 40120 bytes.
		assertEquals(40120, adFile(1, "org.velderex.runner.apk").length());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is the one for ad 1.
		assertEquals(PrefKeys.downloadDoneText, shadowOf(nm).getNotification(1).extras
				.getString(Notification.EXTRA_TEXT));
		// A second click on the same button installs the downloaded package.
		action.performClick();
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());

		button(page, 2).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		button(page, 3).performClick();
		// The report button turns itself off once clicked, and the comments load below.
		assertFalse(button(page, 3).isEnabled());
		assertTrue(waitFor(() -> texts(page.getWindow().getDecorView()).containsAll(
				Arrays.asList(PrefKeys.commentTitle, "小明", "很好玩，停不下来！", "画面不错。"))));
		assertTrue(waitFor(() -> fromFiles(page.getWindow().getDecorView(), IconView.class)));
		// One report for each of the statuses 1 to 4 with event -32.
		for (int tag = 1; tag <= 4; tag++) {
			final String report = "id=1&status=" + tag + "&event=-32&extra=1";
			assertTrue(report, waitFor(() -> hasReport(reports, report)));
		}

		// once the package is installed, the page offers to open it
		PackageInfo runner = new PackageInfo();
		runner.packageName = "org.velderex.runner";
		shadowOf(app.getPackageManager()).installPackage(runner);
		ComponentName main = new ComponentName(runner.packageName, runner.packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// A page opened after the install shows the open button.
		Button open = button(openPage(1, 0), 5);
		assertEquals(PrefKeys.openText, open.getText().toString());
		open.performClick();
		assertEquals(main, nextStarted().getComponent());
	}

	@Test
	public void anAdOfTheExitDialogOpensAsLaunchTypeOneAndPutsTheDialogAway() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MediaManager.showExitInDialog(host, "10001", "sample");
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = views(dialog.getWindow().getDecorView(), GridView.class).get(0);
		// The grid fills in from the server, so this polls for its three items.
		assertTrue(waitFor(() -> grid.getChildCount() == 3));
		assertTrue(waitFor(() -> fromFiles(grid, ImageView.class)));
		grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
		Intent intent = nextStarted();
		assertEquals(1, intent.getIntExtra(PrefKeys.EXTRA_TYPE, -1));
		MyActivity page = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
		assertSame(dialog, ((MDActivity) page).adWatcher);
		// The dialog is put away as the page opens.
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(texts(page.getWindow().getDecorView()).contains("天气日历"));
	}

	@Test
	public void theWebAdOpensItsPageWithAProgressBar() throws Exception {
		MyActivity page = openPage(3, 0);
		button(page, 1).performClick();
		Intent intent = nextStarted();
		String url = "http://127.0.0.1:8765/files/page.html";
		assertEquals(url, intent.getStringExtra(PrefKeys.EXTRA_URL));
		ChapterActivity web = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		WebView view = views(web.getWindow().getDecorView(), WebView.class).get(0);
		ProgressBar bar = views(web.getWindow().getDecorView(), ProgressBar.class).get(0);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());

		// Progress is fed to the chrome client directly: below 100 the bar shows it, at 100 it
		// hides.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(url, web.getTitle().toString());
	}
}

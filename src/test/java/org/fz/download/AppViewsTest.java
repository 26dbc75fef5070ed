package org.fz.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velderex.sample.AdTestSupport.texts;
import static org.velderex.sample.AdTestSupport.views;
import static org.velderex.sample.AdTestSupport.waitFor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.fz.download.util.ReminderRepository;
import org.fz.ui.download.DownloadManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.velderex.sample.AdTestSupport;

/**
 * The app list, the detail view and the web panel in a plain activity, with the engine and the
 * ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppViewsTest {
	/**
	 * The local server every URL in these tests points at; ReportsTest reuses it.
	 */
	static final String BASE = "http://127.0.0.1:8765/";
	/**
	 * The MIME type the installer intent must carry.
	 */
	static final String APK = "application/vnd.android.package-archive";
	Activity activity;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.setUp();
		// The engine's singleton is cleared by reflection, so no test sees tasks left by an
		// earlier one.
		Field engine = DownloadManager.class.getDeclaredField("instance");
		engine.setAccessible(true);
		engine.set(null, null);
		// Enough free external storage for a download; lowFreeSpaceOnlyToasts replaces these
		// figures with too few blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The apps the stand-in lists for the query, through AdInfo as SearchBar asks. */
	static List<AppEntry> apps(Context context, String query) throws Exception {
		List<AdInfo> answer = new ArrayList<AdInfo>();
		AdInfo.request(context, "apps?" + query, answer::add);
		// The request is asynchronous, so the list is polled until the first answer lands; only
		// that answer is used.
		assertTrue(waitFor(() -> !answer.isEmpty()));
		return answer.get(0).tasks;
	}

	static int width(ImageView view) {
		// Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	static boolean shows(View view, String text) {
		// Drains posted UI updates first, since listener changes reach the views through the main
		// looper.
		shadowOf(getMainLooper()).idle();
		return texts(view).contains(text);
	}

	NotificationManager notificationManager() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	List<String> notifications() {
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf(notificationManager()).getAllNotifications())
			out.add(n.extras.getString(Notification.EXTRA_TITLE));
		return out;
	}

	@Test
	public void rowActionDownloadsThePackage() throws Exception {
		ListView list = new ListView(activity);
		activity.setContentView(list);
		new AppListAdapter(activity, list, apps(activity, "group=1"));
		// Rows are bound in a posted pass; 100 ms of looper time lets them appear.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// Rows are tagged with their task id.
		DownloadItemView row = (DownloadItemView) list.findViewWithTag(1001);
		assertTrue(texts(row).containsAll(List.of("极速清理", "13K", "12000次下载", "一键清理手机垃圾", "下载")));
		// a row given fewer stars than before turns the rest off
		row.setStarCount(5);
		row.setStarCount(2);
		// Stars carry Integer tags 0 to 4; image views without such a tag, like the icon, are
		// skipped.
		List<Integer> stars = new ArrayList<Integer>();
		for (ImageView star : views(row, ImageView.class))
			if (star.getTag() instanceof Integer && (Integer) star.getTag() < 5)
				stars.add(((BitmapDrawable) star.getDrawable()).getBitmap().getPixel(7, 7));
		// With two stars, stars 0 and 1 share one colour and stars 2 to 4 another.
		assertEquals(List.of(stars.get(0), stars.get(0), stars.get(4), stars.get(4), stars.get(4)), stars);
		assertNotEquals(stars.get(0), stars.get(4));
		// the icon comes from the stand-in into its file, then into the row
		assertTrue(waitFor(() -> width(views(list.findViewWithTag(1001), ImageView.class).get(0)) == 56));
		// Counting reports first lets hasReport look only at those sent after the tap.
		int reports = AdTestSupport.server.reports().size();
		// The action is found as the layout with a click listener, not by id.
		for (LinearLayout action : views(row, LinearLayout.class)) {
			if (action.hasOnClickListeners())
				action.performClick();
		}
		assertTrue(notifications().contains(Constants.DOWNLOAD_TITLE));
		assertTrue(waitFor(() -> ReminderRepository.getReminder(activity, "org.velderex.cleaner") != null));
		// The path is derived from the name, task 1001 and group 1; the length shows the whole
		// body was written.
		assertEquals(12533, AppHelper.getStorageFile(activity, "fz_app1.apk", 1001, 1).length());
		assertTrue(notifications().contains(Constants.DOWNLOAD_DONE_TITLE));
		assertEquals(APK, shadowOf(activity).getNextStartedActivity().getType());
		assertTrue(waitFor(() -> AdTestSupport.hasReport(reports, "data=1001,3;&group=1")));
		// the list looks again while the download runs, and the row then offers the install
		assertTrue(waitFor(() -> {
			// Each poll advances a second of looper time, so the list's recheck gets to run.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			return texts(list.findViewWithTag(1001)).contains("安装");
		}));
	}

	@Test
	public void failedDownloadOffersRetryAndInstalledAppOpens() throws Exception {
		ComponentName main = new ComponentName("org.velderex.cleaner", "org.velderex.cleaner.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher activity for the package makes it count as installed, so row 0's action opens
		// it instead of downloading.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		List<AppEntry> apps = apps(activity, "group=1");
		// the stand-in has no such file
		apps.get(1).label = BASE + "files/fz_missing.apk";
		ListView list = new ListView(activity);
		activity.setContentView(list);
		AppListAdapter adapter = new AppListAdapter(activity, list, apps);
		adapter.handleAction(0);
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		adapter.handleAction(1);
		// three retries, then failed: the row offers to try again, which queues it (downloading,
		// 3) until it fails again
		assertTrue(waitFor(() -> {
			// Advancing looper time lets the retry delays pass.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			return texts(list).contains("重试");
		}));
		assertTrue(notifications().contains(Constants.DOWNLOAD_FAILED_TITLE));
		adapter.handleAction(1);
		assertEquals(3, apps.get(1).state);
		// Polled until the second attempt fails too and the state falls back to 0.
		assertTrue(waitFor(() -> apps.get(1).state == 0));
	}

	@Test
	public void detailViewShowsTheAppAndFollowsItsEvents() throws Exception {
		AppEntry app = apps(activity, "group=1").get(0);
		DownloadView view = new DownloadView(activity, app, false);
		view.showContent();
		MessageView page = view.contentView;
		// Images are set in a posted pass.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(texts(page).containsAll(List.of("极速清理", "工具 · 清理加速", "一键清理手机垃圾", "版本：2.1.0",
				"更新：2026-11-20", "大小：13K", "下载")));
		// cover and screenshots come from the stand-in into the view
		assertTrue(waitFor(() -> width(views(page, ImageView.class).get(0)) == 64
				&& ((Bitmap) page.gallery.getAdapter().getItem(1)).getWidth() == 60));
		// seven lines of description: cut at five, the "more" toggle and a tap on the text expand it
		assertEquals(View.VISIBLE, page.expandButton.getVisibility());
		page.expandButton.performClick();
		// Expanded means no line limit at all.
		assertEquals(Integer.MAX_VALUE, page.moreView.getMaxLines());
		page.moreView.performClick();
		// A second tap, this time on the text, collapses it back to five lines.
		assertEquals(5, page.moreView.getMaxLines());
		// a thumbnail opens the gallery, which the back key closes before anything else
		views(views(page, ImageGridView.class).get(0), ImageView.class).get(1).performClick();
		assertEquals(View.VISIBLE, page.gallery.getVisibility());
		// The gallery opens on the thumbnail tapped, index 1.
		assertEquals(1, page.gallery.getSelectedItemPosition());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// true means closing the gallery consumed the key; the next back returns false so the host
		// can handle it.
		assertTrue(view.handleKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.GONE, page.gallery.getVisibility());
		assertFalse(view.handleKeyDown(KeyEvent.KEYCODE_BACK, back));
		// install, removal and update of its package change the action
		ListenerRegistry.notifyChanged(app);
		assertTrue(shows(page, "打开"));
		ListenerRegistry.notifyRemoved("org.velderex.cleaner");
		assertTrue(shows(page, "重新下载"));
		ListenerRegistry.notifyUpdated("org.velderex.cleaner");
		assertTrue(shows(page, "更新"));
		AdTestSupport.button(page, 22).performClick();
		// The share is wrapped in a chooser; the intent that carries the text is its EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("极速清理 " + BASE + "files/fz_app1.apk", share.getStringExtra(Intent.EXTRA_TEXT));
		// the action of an updated app downloads it: the state is downloading (3) meanwhile
		View action = views(page, LinearLayout.class).stream().filter(v -> Integer.valueOf(1).equals(v.getTag()))
				.findFirst().get();
		action.performClick();
		assertEquals(3, app.state);
		// The download notification is posted at once, before any bytes arrive.
		assertNotNull(shadowOf(notificationManager()).getNotification(801001));
		// once saved it goes to the installer, and the action sends it there again
		assertTrue(waitFor(() -> app.state == 0));
		assertEquals(APK, shadowOf(activity).getNextStartedActivity().getType());
		action.performClick();
		// The second start is asynchronous, so it is peeked without being consumed until it
		// appears.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(APK, shadowOf(activity).getNextStartedActivity().getType());
		AdTestSupport.button(page, 21).performClick();
		// Outside MyKAActivity the back button finishes the host activity instead of only closing
		// the view.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webPanelLoadsNavigatesAndDownloadsPackageLinks() throws Exception {
		WebPanel panel = new WebPanel(activity);
		activity.setContentView(panel);
		WebView web = views(panel, WebView.class).get(0);
		ShadowWebView shadow = shadowOf(web);
		// the page takes the height down to the progress bar, which sits on the toolbar
		shadowOf(getMainLooper()).idle();
		// The web view ends where the progress bar starts, and the bar ends where the toolbar
		// starts.
		assertEquals(List.of(panel.progressBar.getTop(), panel.toolbar.getTop()),
				List.of(web.getMeasuredHeight(), panel.progressBar.getBottom()));
		// no page yet: nothing to open in the browser
		panel.findViewById(20007).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Icons captured with no history, to tell the enabled drawables from the disabled ones.
		Drawable backDisabled = panel.backButton.getDrawable();
		Drawable forwardDisabled = panel.forwardButton.getDrawable();
		shadow.performSuccessfulPageLoadClientCallbacks();
		// Two history entries make back usable and forward not.
		shadow.pushEntryToHistory(BASE + "files/page.html");
		shadow.pushEntryToHistory(BASE + "files/page.html#two");
		panel.loadPage(BASE + "files/page.html#two");
		// Progress below the end shows the bar with its value.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, panel.progressBar.getVisibility());
		assertEquals(40, panel.progressBar.getProgress());
		// the page loads to the end: the bar goes and the back button can be used
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, panel.progressBar.getVisibility());
		assertTrue(panel.backButton.isEnabled());
		assertFalse(panel.forwardButton.isEnabled());
		// each with the icon of its state
		assertNotSame(backDisabled, panel.backButton.getDrawable());
		assertSame(forwardDisabled, panel.forwardButton.getDrawable());
		panel.backButton.performClick();
		// A finished page refreshes the buttons after going back, so forward can be tapped.
		shadow.getWebViewClient().onPageFinished(web, web.getUrl());
		panel.forwardButton.performClick();
		// 20006 triggers the reload counted below.
		panel.findViewById(20006).performClick();
		assertEquals(List.of(1, 1, 1), List.of(shadow.getGoBackInvocations(), shadow.getGoForwardInvocations(),
				shadow.getReloadInvocations()));
		// a link to a package is downloaded, not loaded; other links load
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, BASE + "files/page.html"));
		// true means the web view does not load the link itself.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, BASE + "files/fz_app3.apk"));
		assertTrue(notifications().contains(Constants.DOWNLOAD_TITLE));
		// A link has no task or group, so the file is saved under 0 and 0.
		assertTrue(waitFor(() -> AppHelper.getStorageFile(activity, "fz_app3.apk", 0, 0).length() == 11509));
		// a swipe up slides the toolbar away, a swipe down brings it back
		for (float[] swipe : new float[][] { { 300, 100 }, { 100, 300 } }) {
			// The same x moving from 300 to 100 is a swipe up; the reversed pair is a swipe down.
			web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, swipe[0], 0));
			web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, swipe[1], 0));
			assertEquals(swipe[1] < swipe[0] ? View.GONE : View.VISIBLE, panel.toolbar.getVisibility());
			// The toolbar animates in both directions.
			assertNotNull(panel.toolbar.getAnimation());
		}
	}

	@Test
	public void blankSearchOnlyToastsAndASearchAsksTheServer() throws Exception {
		List<AdInfo> answers = new ArrayList<AdInfo>();
		SearchBar bar = new SearchBar(activity, answers::add);
		EditText input = views(bar, EditText.class).get(0);
		// Whitespace alone counts as blank.
		input.setText("  ");
		AdTestSupport.button(bar, "搜索").performClick();
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
		input.setText("清理");
		AdTestSupport.button(bar, "搜索").performClick();
		assertTrue(waitFor(() -> !answers.isEmpty()));
		// Waits and drains again, so a second answer, if one were sent, would show in the count.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertEquals(1, answers.get(0).tasks.size());
		assertEquals("极速清理", answers.get(0).tasks.get(0).title);
	}

	@Test
	public void lowFreeSpaceOnlyToasts() throws Exception {
		AppEntry app = apps(activity, "group=1").get(1);
		// 100 blocks with 2 free is less space than a download needs.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 2, 2);
		// The engine exists first, so an empty task list means the check refused, not that no
		// engine was there.
		DownloadManager.getOrCreate(activity);
		DownloadUtils.checkAndStart(activity, app);
		assertEquals(Constants.LOW_STORAGE_TIP, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notificationManager()).getNotification(801002));
		assertTrue(DownloadManager.getInstance().getTasks().isEmpty());
	}
}

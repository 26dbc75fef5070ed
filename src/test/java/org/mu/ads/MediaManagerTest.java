package org.mu.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velderex.sample.AdTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mu.a.log.LogTag;
import org.mu.a.ui.AdPanel;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigStore;
import org.mu.prefs.PrefKeys;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.velderex.sample.AdTestSupport;
import org.velderex.sample.MyActivity;

/** The host app's calls of MediaManager and the floating panel they show. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
	/**
	 * Recreated before every test, after AdTestSupport.setUp has cleared the SDK's singletons.
	 */
	Activity host;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.setUp();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		AdTestSupport.tearDown();
	}

	/**
	 * Waits until the controller exists and has a panel up. If that does not happen within
	 * waitFor's 10 s, the assertion fails instead of returning null.
	 */
	static AdPanel shownPanel() throws Exception {
		assertTrue(waitFor(() -> AdController.peekInstance() != null
				&& AdController.peekInstance().getAdPanel() != null));
		return AdController.peekInstance().getAdPanel();
	}

	static WindowManager.LayoutParams params(AdPanel panel) {
		return (WindowManager.LayoutParams) panel.getLayoutParams();
	}

	/**
	 * Only an exact match with a message under the SDK's tag counts. A log line that merely
	 * contains the text does not.
	 */
	static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogTag.TAG)) {
			if (item.msg.equals(message))
				return true;
		}
		return false;
	}

	@Test
	public void startUsesTheSavedAccountAndOnlyLogsWithoutOne() throws Exception {
		// Nothing is saved yet (each test gets a new Application), so start only logs and creates
		// no controller.
		MediaManager.start(host);
		assertTrue(logged("check cooId and channelId"));
		assertNull(AdController.peekInstance());

		ConfigStore.saveAccount(host, "10001", "sample");
		MediaManager.start(host);
		// With the account saved, the same call shows the panel at the bottom right.
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, params(shownPanel()).gravity);
	}

	@Test
	public void setAttributesClampsAlphaKeepsPositivePositionsAndMovesThePanel() throws Exception {
		MediaManager.startAd(host, MediaManager.LEFT_TOP, "10001", "sample");
		AdPanel panel = shownPanel();
		// An alpha of 0x10 is raised to 0x7f, so the panel never goes below 0x7f / 255 ≈ 0.498
		// opacity.
		MediaManager.setAttributes(30, 40, 0x10);
		assertEquals(30, params(panel).x);
		assertEquals(40, params(panel).y);
		assertEquals(0x7f / 255f, params(panel).alpha, 0.001f);

		// -5 and 0 are not positive, so x and y keep 30 and 40. 0x1ff is capped at 0xff, which
		// gives alpha 1.
		MediaManager.setAttributes(-5, 0, 0x1ff);
		assertEquals(30, params(panel).x);
		assertEquals(40, params(panel).y);
		assertEquals(1f, params(panel).alpha, 0.001f);
	}

	@Test
	public void closingThePanelEndsTheCycleAndANewStartReopensItWhereItWas() throws Exception {
		Events events = new Events();
		MediaManager.setListner(events);
		MediaManager.startAd(host, MediaManager.LEFT_TOP, "10001", "sample");
		AdPanel panel = shownPanel();
		MediaManager.setAttributes(30, 40, 0xff);
		// The close button is found by its text "×".
		button(panel, "×").performClick();
		assertTrue(waitFor(() -> !panel.isAttachedToWindow()));
		assertNull(AdController.peekInstance().getAdPanel());

		// A new start builds a new panel but keeps the x and y set before the close. The listener
		// sees show, close and show in that order.
		MediaManager.startAd(host, MediaManager.LEFT_TOP, "10001", "sample");
		AdPanel next = shownPanel();
		assertTrue(next != panel && next.isAttachedToWindow());
		assertEquals(30, params(next).x);
		assertEquals(40, params(next).y);
		assertEquals("[show, close, show]", events.seen.toString());
	}

	@Test
	public void leavingTheForegroundTearsThePanelDown() throws Exception {
		MediaManager.startAd(host, MediaManager.RIGHT_BOTTOM, "10001", "sample");
		AdPanel panel = shownPanel();
		// Once another app holds the top task, the panel must be gone within 3 s.
		long left = System.currentTimeMillis();
		foreground(new ComponentName("com.other.app", "com.other.app.Main"));
		assertTrue(waitFor(() -> !panel.isAttachedToWindow() && AdController.peekInstance().getAdPanel() == null));
		assertTrue(System.currentTimeMillis() - left < 3000);
	}

	@Test
	public void exitInDialogShowsTheAdsAndExitsOrCancels() throws Exception {
		// The account passed in is saved before anything is shown.
		MediaManager.showExitInDialog(host, "10001", "sample");
		assertArrayEquals(new String[] { "10001", "sample" }, ConfigStore.loadAccount(host));
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = views(dialog.getWindow().getDecorView(), GridView.class).get(0);
		// The grid is filled after the dialog opens, so its count is awaited. Three is what the
		// served inventory gives.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3));
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(PrefKeys.exitAdsTitle));
		// Cancel dismisses the dialog and leaves the host running. Exit dismisses it and finishes
		// the host.
		button(dialog.getWindow().getDecorView(), PrefKeys.cancelText).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(host.isFinishing());

		MediaManager.showExitInDialog(host, "10001", "sample");
		Dialog again = ShadowDialog.getLatestDialog();
		button(again.getWindow().getDecorView(), PrefKeys.exitText).performClick();
		assertFalse(again.isShowing());
		assertTrue(host.isFinishing());
	}

	@Test
	public void exitOutDialogStartsTheAdAtItsPositionOrDismisses() throws Exception {
		MediaManager.showExitOutDialog(host, MediaManager.LEFT_CENTER, "10001", "sample");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(PrefKeys.EXIT_MESSAGE, shadowOf(dialog).getMessage().toString());
		// The positive button starts the ad at the position passed in. LEFT_CENTER becomes LEFT |
		// CENTER_VERTICAL.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, params(shownPanel()).gravity);
		assertFalse(dialog.isShowing());

		MediaManager.showExitOutDialog(host, MediaManager.LEFT_CENTER, "10001", "sample");
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dismissal after the negative button is awaited on the main looper.
		assertTrue(waitFor(() -> !second.isShowing()));
	}

	@Test
	public void startAdRefusesWithoutTheDeclaredReceiverOrActivity() throws Exception {
		// Robolectric's package info for the host is edited in place. With no receivers declared,
		// startAd refuses and logs.
		PackageInfo info = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
		ActivityInfo[] receivers = info.receivers;
		info.receivers = new ActivityInfo[0];
		MediaManager.startAd(host, MediaManager.LEFT_TOP, "10001", "sample");
		assertTrue(logged(PrefKeys.RECEIVER_MISSING_MESSAGE));

		// The receivers are put back, so the second call fails only because MyActivity is missing.
		info.receivers = receivers;
		List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
		for (ActivityInfo activity : info.activities) {
			if (!activity.name.equals(MyActivity.class.getName()))
				activities.add(activity);
		}
		info.activities = activities.toArray(new ActivityInfo[0]);
		MediaManager.startAd(host, MediaManager.LEFT_TOP, "10001", "sample");
		assertTrue(logged(PrefKeys.ACTIVITY_MISSING_MESSAGE));
		// Both refusals come before the controller is built and before the account is saved.
		assertNull(AdController.peekInstance());
		assertEquals("", ConfigStore.loadAccount(host)[0]);
	}

	@Test
	public void aBlockedAccountGetsAToastAndNoStart() throws Exception {
		// A start with this account makes the SDK set its blocked flag, which is awaited.
		MediaManager.startAd(host, MediaManager.LEFT_TOP, "blocked-account", "sample");
		assertTrue(waitFor(() -> AppUtil.isBlocked()));
		// Once blocked, even a valid account gets a toast, is not saved and shows no panel. The
		// controller from the first start still exists.
		MediaManager.startAd(host, MediaManager.LEFT_TOP, "10001", "sample");
		assertEquals(PrefKeys.START_BLOCKED_MESSAGE, ShadowToast.getTextOfLatestToast());
		assertEquals("blocked-account", ConfigStore.loadAccount(host)[0]);
		assertNull(AdController.peekInstance().getAdPanel());
	}

	@Test
	public void randomPicksOneOfTheFirstEightPositions() throws Exception {
		// type is private to AdController, so it is read by reflection.
		Field type = AdController.class.getDeclaredField("type");
		type.setAccessible(true);
		// RANDOM must always resolve to one of the positions 0 to 7. Forty starts sample it.
		for (int i = 0; i < 40; i++) {
			MediaManager.startAd(host, MediaManager.RANDOM, "10001", "sample");
			int t = type.getInt(AdController.peekInstance());
			assertTrue("type " + t, t >= 0 && t <= 7);
		}
	}
}

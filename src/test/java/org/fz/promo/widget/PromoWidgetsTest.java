package org.fz.promo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velderex.sample.AdTestSupport.views;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.fz.download.ImagePager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velderex.sample.AdTestSupport;

/** ScrollTabBar and FadeOutView as a screen uses them (Robolectric's screen: 320 px at 160 dpi). */
@RunWith(RobolectricTestRunner.class)
public class PromoWidgetsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Down time 0 and y fixed at 10; only x matters to the tab bar.
	 */
	private static void drag(View view, int action, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	@Test
	public void tabsShareTheWidthOrScrollToTheSelectedOne() {
		ImagePager pager = new ImagePager(activity);
		// Three tabs with tab 1 selected.
		ScrollTabBar three = new ScrollTabBar(activity, pager, new ArrayList(Arrays.asList("一", "二", "三")), 1);
		// 80 px a tab at 160 dpi; the 80 px left over are shared out
		assertEquals(80 + 26, three.getChildAt(0).getLayoutParams().width);
		// The selected tab's text colour differs from the others'.
		assertEquals(0xff244012, views(three, TextView.class).get(1).getCurrentTextColor());
		assertEquals(0xff909090, views(three, TextView.class).get(0).getCurrentTextColor());

		ScrollTabBar six = new ScrollTabBar(activity, null,
				new ArrayList(Arrays.asList("一", "二", "三", "四", "五", "六")), 0);
		LinearLayout screen = new LinearLayout(activity);
		// Six 80 px tabs need 480 px, more than the 320 px given, so the bar scrolls.
		screen.addView(six, 320, -2);
		activity.setContentView(screen);
		// Layout has to run before selectTab can scroll.
		shadowOf(Looper.getMainLooper()).idle();
		six.selectTab(5);
		// 480 - 320 = 160.
		assertEquals("the strip ends at the screen's right edge", 6 * 80 - 320, six.getScrollX());
		drag(six, MotionEvent.ACTION_DOWN, 100);
		drag(six, MotionEvent.ACTION_MOVE, 160);
		// The finger moved 60 px right, from 100 to 160, so the strip scrolls 60 px back.
		assertEquals(160 - 60, six.getScrollX());
		// A further 240 px would reach -140; the scroll stops at 0.
		drag(six, MotionEvent.ACTION_MOVE, 400);
		assertEquals("not past its left edge", 0, six.getScrollX());
		drag(six, MotionEvent.ACTION_UP, 400);
	}

	@Test
	public void fadeOutViewGoesAwayAfterItsDelay() throws Exception {
		FadeOutView view = new FadeOutView(activity, 100);
		activity.setContentView(view);
		view.show();
		assertEquals(View.VISIBLE, view.getVisibility());
		// Fading out can take looper time past the delay, so each poll advances the clock another
		// 100 ms.
		assertTrue(AdTestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return view.getVisibility() == View.GONE;
		}));
	}
}

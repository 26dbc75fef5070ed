package org.velderex.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mu.a.ui.AdPanel;
import org.mu.ads.AdController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AdTestSupport.setUp();
	}

	@Test
	public void launchShowsTheFetchedAdInTheFloatingPanel() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(AdTestSupport.waitFor(() -> AdController.peekInstance().getAdPanel() != null));
		AdPanel panel = AdController.peekInstance().getAdPanel();
		assertEquals("星际跑酷", ((TextView) panel.getChildAt(1)).getText().toString());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, lp.gravity);
		assertTrue(panel.isAttachedToWindow());
	}
}

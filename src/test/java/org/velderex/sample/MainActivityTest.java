package org.velderex.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.fz.download.FloatingSpriteView;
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
	public void launchShowsTheFetchedAdInTheFloatingPanelAndTheSprite() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Launching MainActivity on its own starts the ad, and the panel appears once the fetched
		// ad is in.
		assertTrue(AdTestSupport.waitFor(() -> AdController.peekInstance().getAdPanel() != null));
		AdPanel panel = AdController.peekInstance().getAdPanel();
		// Child 1 of the panel holds the title. It is the first ad's title, because setUp resets
		// the server's turn.
		assertEquals("星际跑酷", ((TextView) panel.getChildAt(1)).getText().toString());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, lp.gravity);
		assertTrue(panel.isAttachedToWindow());
		// the sprite SDK's animated sprite, at the left edge
		FloatingSpriteView sprite = FloatingSpriteView.getInstance(activity, 0);
		assertTrue(sprite.isAttachedToWindow());
		assertEquals(0, ((WindowManager.LayoutParams) sprite.getLayoutParams()).x);
	}
}

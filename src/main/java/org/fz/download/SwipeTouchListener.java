package org.fz.download;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the finger on the web page: a swipe up (reading on) slides the web panel's toolbar out
 * of the way, a swipe down slides it back. The page still gets every touch.
 */
class SwipeTouchListener implements View.OnTouchListener {
	final WebPanel panel;
	private float startY;

	SwipeTouchListener(WebPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		// Also checked on every move, so the toolbar reacts during the swipe. The visibility test
		// keeps it from sliding twice.
		case MotionEvent.ACTION_UP:
			float moved = event.getY() - startY;
			// Moves under 30 dp either way are ignored, so taps and small jitters leave the
			// toolbar as it is.
			int distance = AppHelper.dipToPx(v.getContext(), 30);
			if (moved < -distance && panel.toolbar.getVisibility() == View.VISIBLE) {
				// the view is still drawn while its animation runs, though it is gone already
				panel.toolbar.startAnimation(panel.createSlideInAnimation());
				panel.toolbar.setVisibility(View.GONE);
			} else if (moved > distance && panel.toolbar.getVisibility() != View.VISIBLE) {
				panel.toolbar.setVisibility(View.VISIBLE);
				panel.toolbar.startAnimation(panel.createSlideOutAnimation());
			}
			break;
		}
		// false leaves the event to the WebView, so scrolling and links still work.
		return false;
	}
}

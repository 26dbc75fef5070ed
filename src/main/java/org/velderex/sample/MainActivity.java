package org.velderex.sample;

import android.app.Activity;
import android.os.Bundle;

import org.fz.download.FloatingSpriteView;
import org.mu.ads.MediaManager;

/**
 * The sample app's launcher: it starts the ad SDK with the sample account, and the sprite SDK's
 * animated sprite.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ad SDK starts first, placed at the bottom right, with account "10001" and key
		// "sample".
		MediaManager.startAd(this, MediaManager.RIGHT_BOTTOM, "10001", "sample");
		FloatingSpriteView.getInstance(this, 0);
	}
}

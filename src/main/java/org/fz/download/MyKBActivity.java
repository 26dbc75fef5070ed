package org.fz.download;

import android.app.Activity;
import android.os.Bundle;

/**
 * The web screen: a WebPanel showing the page of the intent's data (an app-list entry whose link
 * is a web page). Package links on it are downloaded by the panel's client.
 */
public class MyKBActivity extends Activity {
	private static MyKBActivity current;

	/** The screen while it is open, else null. */
	public static Activity getInstance() {
		return current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here and cleared in onDestroy, so getInstance is null once the screen is gone.
		current = this;
		WebPanel panel = new WebPanel(this);
		setContentView(panel);
		// The link MyKAActivity put as the intent's data, as a string.
		panel.loadPage(getIntent().getDataString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		current = null;
	}
}

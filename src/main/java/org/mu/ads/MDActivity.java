/*
 * A full-screen activity that shows one ad, rebuilt from a string passed in the launch intent, and
 * relays the ad view's callbacks. start and buildIntent target the activity class that
 * MediaManager resolves and pack the launch type and instance string into the intent. onCreate
 * parses that string into a ConfigRecord and takes an AdWatcher from AdController for type 0, or
 * from AdManager for type 1 while pausing it. buildLayout then creates the ad view. Downloads and
 * exit are posted to the main-thread handler instead of running inline.
 */
package org.mu.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import org.mu.a.ui.AdLayout;
import org.mu.a.ui.AdViewFactory;
import org.mu.prefs.AdWatcher;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.PrefKeys;
import org.mu.prefs.SlotStore;
import org.mu.a.inter.MyMJavaInterCallback;

public class MDActivity extends Activity implements MyMJavaInterCallback {

	// / the ads view
	AdLayout adView = null;
	// / the window launch type
	int launchType = 0;
	// / the activity handler
	Handler handler;
	// / the ad information
	ConfigRecord adInfo;
	// / the ad watcher
	AdWatcher adWatcher;
	
	public static final String DEFAULT_KEY = PrefKeys.DEFAULT_KEY;

	/**
	 * Needs handler and adInfo to be set first, which onCreate does before calling this method.
	 * ActivityTaskRunnable runs 200 ms after the layout is built.
	 */
	private void buildLayout() {
		// create ad layout
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		// create ad view
		adView = AdViewFactory.create(this, this, this.adInfo);
		layout.addView((View) adView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		handler.postDelayed(new ActivityTaskRunnable(this), 200);

		// set as content view
		setContentView(layout);
	}

	public static void start(Context context, int mt, String instanceId) {
		Intent intent = buildIntent(context, mt, instanceId);
		context.startActivity(intent);
	}

	public static Intent buildIntent(Context context, int mt, String instanceId) {
		Intent intent = new Intent();

		// NEW_TASK is required when context is not an Activity, for example an application or
		// service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(PrefKeys.EXTRA_TYPE, mt);
		intent.putExtra(PrefKeys.EXTRA_INSTANCE, instanceId);
		intent.setClass(context, MediaManager.getMainChildActivity(context));
		return intent;
	}

	@Override
	public void updateClickState(int clicked, int id, int pid) {
		SlotStore.submitPayload(this, id, pid, -32, clicked);
	}

	@Override
	public void download(String url, int dlType, String fName, int notifyIcon,
			String tickerText, int promoId, int clicked) {
		// The config is captured from the view when download is called, before the posted runnable
		// runs.
		final ConfigRecord configRecord = adView.getInfo();
		handler.post(new DownloadRunnable(this, clicked, promoId, url, dlType,
				fName, notifyIcon, tickerText, configRecord));
	}

	@Override
	public void share(String title, String url) {
		AppUtil.share(this, title, url);
	}

	@Override
	public void exit() {
		handler.post(new ActivityCompleteRunnable(this));
	}

	/**
	 * Every path that finishes the activity releases the ad view first.
	 */
	@Override
	public void finish() {
		if (adView != null)
			adView.onRelease();
		super.finish();
	}

	/**
	 * Back first closes an open gallery and exits only when no gallery was hidden.
	 */
	@Override
	public void onBackPressed() {
		if (adView == null || !adView.hideGallery()) {
			exit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// get the activity intent with parameters
		Intent intent = getIntent();
		String instanceId = intent.getStringExtra(PrefKeys.EXTRA_INSTANCE);

		launchType = intent.getIntExtra(PrefKeys.EXTRA_TYPE, 0);

		adInfo = new ConfigRecord();
		adInfo.parse(instanceId);

		// get main thread handler
		handler = new Handler();
		// get the ad monitor
		if (launchType == 0) {
			if (AdController.peekInstance() != null) {
				adWatcher = AdController.peekInstance().getAdPanel();
			}

		} else if (launchType == 1) {
			if (AdManager.peekInstance() != null) {
				adWatcher = AdManager.peekInstance().getLoader();
				AdManager.peekInstance().pause();
			}
		}

		// build user interface
		buildLayout();
	}
}

package org.mu.a.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.mu.prefs.PrefKeys;

/**
 * The web page of an ad: a progress bar over a WebView that ProgressChromeClient keeps in step.
 */
public class ChapterActivity extends Activity {
	ProgressBar progressBar;
	WebView webView;

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, ChapterActivity.class);
		// NEW_TASK lets a context that is not an activity, such as the application's, start this.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(PrefKeys.EXTRA_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		layout.addView(progressBar, -1, -2);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links inside this WebView instead of handing them to the
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient(this));
		// Height 0 with weight 1 gives the WebView all the space under the progress bar.
		layout.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(layout);
		webView.loadUrl(getIntent().getStringExtra(PrefKeys.EXTRA_URL));
	}

	/** The page is there: its title becomes the activity's. */
	void finishLoading() {
		setTitle(webView.getTitle());
	}

	/** Redraws the finished page. */
	void refreshAfterLoad() {
		webView.invalidate();
	}
}

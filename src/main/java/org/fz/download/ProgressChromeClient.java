package org.fz.download;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading in the web panel's progress bar; the bar goes when the page has
 * loaded, and the panel refreshes.
 */
class ProgressChromeClient extends WebChromeClient {
	final WebPanel panel;

	ProgressChromeClient(WebPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// the bar turns from its waiting animation into a measure once the page reports progress
		panel.progressBar.setIndeterminate(false);
		// Any report of 100 or more counts as loaded. Each such report fills the bar, hides it and
		// refreshes the panel.
		if (newProgress < 100) {
			panel.progressBar.setVisibility(View.VISIBLE);
			panel.progressBar.setProgress(newProgress);
		} else {
			panel.progressBar.setProgress(100);
			panel.progressBar.setVisibility(View.GONE);
			panel.refresh();
		}
		super.onProgressChanged(view, newProgress);
	}
}

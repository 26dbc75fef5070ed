package org.fz.download;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fz.ui.download.DownloadManager;

/**
 * The web panel's client. A link to a package (.apk) is downloaded with a notification instead of
 * being opened as a page; other links load in the panel. After each page the back and forward
 * buttons follow the history.
 */
class ApkLinkClient extends WebViewClient {
	final WebPanel panel;

	ApkLinkClient(WebPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String path = Uri.parse(url).getPath();
		// Only the path is checked, case ignored, so a query after ".apk" still counts; false lets
		// the WebView load the link itself.
		if (path == null || !path.toLowerCase().endsWith(".apk"))
			return false;
		// a page's link says nothing of the app but its address, which names the file
		AppEntry task = new AppEntry();
		task.label = url;
		task.title = AppHelper.getFileName(task);
		// checkAndStart makes its DownloadTask first, and that needs the engine
		DownloadManager.getOrCreate(panel.activity);
		DownloadUtils.checkAndStart(panel.activity, task);
		// true keeps the panel from also loading the package as a page.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// WebPanel swaps each button's icon with its state
		if (view.canGoBack())
			panel.setButtonEnabled(panel.backButton);
		else
			panel.setButtonDisabled(panel.backButton);
		if (view.canGoForward())
			panel.setButtonEnabled(panel.forwardButton);
		else
			panel.setButtonDisabled(panel.forwardButton);
		if (panel.callback != null)
			panel.callback.onResult(url);
	}
}

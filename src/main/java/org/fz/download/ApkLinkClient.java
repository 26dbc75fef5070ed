package org.fz.download;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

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
		if (path == null || !path.toLowerCase().endsWith(".apk"))
			return false;
		// a page's link says nothing of the app but its address, which names the file
		DownloadTask2 task = new DownloadTask2();
		task.label = url;
		task.title = AppHelper.getFileName(task);
		// checkAndStart makes its DownloadTask first, and that needs the engine
		DownloadManager.getOrCreate(panel.activity);
		DownloadUtils.checkAndStart(panel.activity, task);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		showEnabled(panel.backButton, view.canGoBack());
		showEnabled(panel.forwardButton, view.canGoForward());
		if (panel.callback != null)
			panel.callback.onResult(url);
	}

	/** A disabled button shows its icon in gray, as WebPanel sets it up. */
	private static void showEnabled(ImageButton button, boolean enabled) {
		button.setEnabled(enabled);
		button.setClickable(enabled);
		if (button.getDrawable() == null)
			return;
		if (enabled) {
			button.getDrawable().clearColorFilter();
		} else {
			ColorMatrix gray = new ColorMatrix();
			gray.setSaturation(0.0f);
			button.getDrawable().setColorFilter(new ColorMatrixColorFilter(gray));
		}
	}
}

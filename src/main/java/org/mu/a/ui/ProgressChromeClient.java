/*
 * Mirrors a web view's load progress on the activity's progress bar, showing it while below 100
 * and hiding it at 100. At 100 the activity also gets finishLoading and then refreshAfterLoad, in
 * that order, before the base class handles the same callback.
 */
package org.mu.a.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	final ChapterActivity activity;
	
	ProgressChromeClient(ChapterActivity activity) {
		this.activity = activity;		
		}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setMax(100);
		if (newProgress < 100) {
			if (activity.progressBar.getVisibility() == View.GONE)
				activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(newProgress);
			} 
		else { 
			activity.progressBar.setProgress(100); 
			activity.progressBar.setVisibility(View.GONE); 
			}

		if (newProgress == 100) {
			activity.finishLoading();
			activity.refreshAfterLoad();
			}
		super.onProgressChanged(view, newProgress);		
		}

	@Override
	public void onReceivedIcon(WebView view, Bitmap bitmap) {
		super.onReceivedIcon(view, bitmap);
		}	
	}

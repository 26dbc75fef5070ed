package org.mu.a.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.File;

import org.mu.ads.download.DownloadCallback;
import org.mu.ads.graphics.BitmapLoader;

/**
 * Puts a downloaded screenshot into its slot of the ad page, on the handler's thread.
 */
class ImageDownloadCallback implements DownloadCallback {
	final ChapterPanel panel;
	final Handler handler;

	ImageDownloadCallback(ChapterPanel panel, Handler handler) {
		this.panel = panel;
		this.handler = handler;
	}

	/**
	 * Called on a download thread. Decoding and showing both run on the handler's thread, and a
	 * file that will not decode is skipped.
	 */
	public void onDownloaded(final int index, final File file) {
		handler.post(new Runnable() {
			public void run() {
				Drawable drawable = BitmapLoader.loadFromFile(panel.context, file.getAbsolutePath());
				if (drawable != null)
					panel.showImage(drawable, index);
			}
		});
	}
}

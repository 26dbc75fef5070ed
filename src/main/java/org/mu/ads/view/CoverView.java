package org.mu.ads.view;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;

import org.mu.ads.download.DownloadCallback;
import org.mu.ads.download.DownloadManager;
import org.mu.ads.graphics.BitmapLoader;
import org.mu.prefs.AppUtil;

/**
 * The cover image of an ad: a default image until the cover is read from its cache file or
 * downloaded into it.
 */
public class CoverView extends ImageView {
	private final Handler handler = new Handler();

	public CoverView(Context context) {
		super(context);
		// At most 64 dp square; adjustViewBounds keeps the image's aspect within it.
		int size = AppUtil.dpToPx(context, 64);
		setMinimumWidth(size);
		setMinimumHeight(size);
		setMaxWidth(size);
		setMaxHeight(size);
		setAdjustViewBounds(true);
	}

	public void setDefaultImage(int res) {
		setImageResource(res);
	}

	public void loadImage(String url, final File cache) {
		// A cache file that exists but does not decode is not downloaded again, and the default
		// image stays.
		if (cache.exists()) {
			show(cache);
		} else if (url != null && url.length() > 0) {
			// Key 0, since the view has just one image. The callback runs off the main thread, so
			// showing is posted.
			DownloadManager.getInstance().download(getContext(), url, 0, new DownloadCallback() {
				public void onDownloaded(int key, final File file) {
					handler.post(new Runnable() {
						public void run() {
							show(file);
						}
					});
				}
			}, cache);
		}
	}

	private void show(File file) {
		android.graphics.drawable.Drawable d = BitmapLoader.loadFromFile(getContext(), file.getAbsolutePath());
		if (d != null)
			setImageDrawable(d);
	}
}

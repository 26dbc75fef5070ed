package org.mu.a.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

import org.mu.ads.graphics.BitmapLoader;

/**
 * Shows a downloaded cover in the grid item tagged with its key.
 */
class TagImageLoader implements Runnable {
	final HandlerFileCallback owner;
	final File file;
	final int key;

	TagImageLoader(HandlerFileCallback owner, File file, int key) {
		this.owner = owner;
		this.file = file;
		this.key = key;
	}

	public void run() {
		Drawable drawable = BitmapLoader.loadFromFile(owner.owner.context, file.getAbsolutePath());
		// Looked up by key when this runs; if the grid no longer shows that cover, the image is
		// dropped.
		ImageView view = (ImageView) owner.owner.grid.findViewWithTag(key);
		if (drawable != null && view != null)
			view.setImageDrawable(drawable);
	}
}

package org.mu.prefs;

import android.graphics.drawable.Drawable;

import java.io.File;

import org.mu.ads.graphics.BitmapLoader;
import org.mu.ads.view.IconView;

class ImageLoadTask implements Runnable {

	final HandlerCallback owner;
	final File file;
	final int pos;

	ImageLoadTask(HandlerCallback owner, File file, int pos) {
		this.owner = owner;
		this.file = file;
		this.pos = pos;
	}

	public void run() {
		if (file != null && file.exists()) {
			Drawable img = BitmapLoader.loadDrawable(owner.owner.context, file.getAbsolutePath());
			if (img != null && owner.owner.pv != null) {
				IconView v = (IconView) owner.owner.pv.findViewWithTag(pos);
				if (v != null) {
					v.setIcon(img);
				}
			}
		}
	}
}

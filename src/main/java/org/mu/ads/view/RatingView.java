package org.mu.ads.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.mu.prefs.AppUtil;

/**
 * The strip of screenshots on the ad page. A tap on one opens the gallery at it.
 */
public class RatingView extends HorizontalScrollView {
	private final LinearLayout strip;
	private GalleryListener listener;

	public RatingView(Context context) {
		super(context);
		strip = new LinearLayout(context);
		addView(strip, -2, -2);
	}

	public void setGalleryListener(GalleryListener listener) {
		this.listener = listener;
	}

	public void setImages(List images) {
		clear();
		int height = AppUtil.dpToPx(getContext(), 160);
		int sep = AppUtil.dpToPx(getContext(), 5);
		for (int i = 0; i < images.size(); i++) {
			ImageView image = new ImageView(getContext());
			image.setAdjustViewBounds(true);
			image.setImageDrawable((Drawable) images.get(i));
			final int index = i;
			image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null)
						listener.showGallery(index);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, height);
			lp.setMargins(sep, 0, 0, 0);
			strip.addView(image, lp);
		}
	}

	public void setImage(Drawable drawable, int index) {
		if (index >= 0 && index < strip.getChildCount())
			((ImageView) strip.getChildAt(index)).setImageDrawable(drawable);
	}

	public void clear() {
		strip.removeAllViews();
	}
}

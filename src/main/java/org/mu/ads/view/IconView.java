package org.mu.ads.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A square icon that shows a placeholder until its image is set.
 */
public class IconView extends ImageView {

	public IconView(Context context, int size) {
		super(context);
		setImageResource(android.R.drawable.sym_def_app_icon);
		setScaleType(ScaleType.FIT_CENTER);
		setMinimumWidth(size);
		setMinimumHeight(size);
	}

	public void setIcon(Drawable drawable) {
		setImageDrawable(drawable);
	}
}

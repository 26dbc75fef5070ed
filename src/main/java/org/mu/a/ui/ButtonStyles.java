package org.mu.a.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Backgrounds of the ad page: the header (normalBg), the feature row (pressedBg) and the bottom
 * bar (disabledBg). Style 1 is blue; any other style is gray.
 */
class ButtonStyles {
	final Drawable normalBg;
	final Drawable pressedBg;
	final Drawable disabledBg;

	ButtonStyles(ChapterPanel panel, int style) {
		boolean blue = style == 1;
		// Each background runs from a lighter top to a darker bottom. The bottom bar is gray in
		// both styles.
		normalBg = gradient(blue ? 0xFF0490DD : 0xFF5A5A5A, blue ? 0xFF0370B0 : 0xFF3C3C3C);
		pressedBg = gradient(blue ? 0xFF35A6E8 : 0xFF7A7A7A, blue ? 0xFF0490DD : 0xFF5A5A5A);
		disabledBg = gradient(0xFF5E5E5E, 0xFF3A3A3A);
	}

	private static Drawable gradient(int top, int bottom) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { top, bottom });
	}
}

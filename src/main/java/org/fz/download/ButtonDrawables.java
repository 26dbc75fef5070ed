package org.fz.download;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Backgrounds of the detail view's header (topBackground) and bottom bar (bottomBackground) by the
 * task's style: 1 green, any other blue.
 */
class ButtonDrawables {
	final Drawable topBackground;
	final Drawable bottomBackground;

	ButtonDrawables(MessageView view, int type) {
		boolean green = type == 1;
		topBackground = gradient(green ? 0xff3aa32a : 0xff5297be, green ? 0xff1e840a : 0xff2f6f93);
		// The bottom bar's gradient is the header's reversed: dark at its top, light at its
		// bottom.
		bottomBackground = gradient(green ? 0xff1e840a : 0xff2f6f93, green ? 0xff3aa32a : 0xff5297be);
	}

	private static Drawable gradient(int top, int bottom) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { top, bottom });
	}
}

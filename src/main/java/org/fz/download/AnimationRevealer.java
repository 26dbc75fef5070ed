package org.fz.download;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

/**
 * Ends the hidden start of animation 7 (playAnimation hid the image and let touches through):
 * shows the image, plays the animation once through and then hands over to ScrollRunnable, whose
 * edge animation makes the window touchable again.
 */
class AnimationRevealer implements Runnable {
	final FloatingSpriteView owner;
	final AnimationDrawable animation;

	AnimationRevealer(FloatingSpriteView owner, AnimationDrawable animation) {
		this.owner = owner;
		this.animation = animation;
	}

	@Override
	public void run() {
		owner.spriteImage.setVisibility(View.VISIBLE);
		animation.start();
		// Waits exactly one pass: frames of 100, 100 and 200 ms hand over after 400 ms.
		owner.spriteImage.postDelayed(new ScrollRunnable(this), lengthOf(animation));
	}

	/** The time one pass through all frames takes, in milliseconds. */
	static long lengthOf(AnimationDrawable animation) {
		long length = 0;
		for (int i = 0; i < animation.getNumberOfFrames(); i++) {
			length += animation.getDuration(i);
		}
		return length;
	}
}

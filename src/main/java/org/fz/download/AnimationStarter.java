package org.fz.download;

import android.graphics.drawable.AnimationDrawable;

/**
 * Starts animation 0, the sprite's entrance: it plays once and stays on its last frame.
 */
class AnimationStarter implements Runnable {
	final AnimationDrawable animation;

	AnimationStarter(FloatingSpriteView owner, AnimationDrawable animation) {
		this.animation = animation;
	}

	@Override
	public void run() {
		// Set before start, so the first pass already stops on the last frame instead of looping.
		animation.setOneShot(true);
		animation.start();
	}
}

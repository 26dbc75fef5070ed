package org.fz.download;

import android.graphics.drawable.AnimationDrawable;

/**
 * Starts any other animation as its loader made it (the idle and edge loops).
 */
class SimpleAnimationStarter implements Runnable {
	final AnimationDrawable animation;

	/**
	 * owner is not kept, because only the animation is needed.
	 */
	SimpleAnimationStarter(FloatingSpriteView owner, AnimationDrawable animation) {
		this.animation = animation;
	}

	@Override
	public void run() {
		animation.start();
	}
}

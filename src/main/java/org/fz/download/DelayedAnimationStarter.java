package org.fz.download;

import android.graphics.drawable.AnimationDrawable;

/**
 * Starts animation 2, 4 or 6 (the move towards an edge, three passes of its frames) and, when it
 * has played, lets EdgeAnimationRunnable put up the animation of the edge the sprite is at.
 */
class DelayedAnimationStarter implements Runnable {
	final FloatingSpriteView owner;
	final AnimationDrawable animation;

	DelayedAnimationStarter(FloatingSpriteView owner, AnimationDrawable animation) {
		this.owner = owner;
		this.animation = animation;
	}

	@Override
	public void run() {
		// One shot, so the move plays once and the edge animation can follow it instead of a loop.
		animation.setOneShot(true);
		animation.start();
		// The edge animation is posted for when this one has run its length, as
		// AnimationRevealer.lengthOf reckons it.
		owner.spriteImage.postDelayed(new EdgeAnimationRunnable(this), AnimationRevealer.lengthOf(animation));
	}
}

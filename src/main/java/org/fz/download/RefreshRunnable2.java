package org.fz.download;

/**
 * Plays the edge animation nearest to the last raw touch x.
 */
class RefreshRunnable2 implements Runnable {
	final DelayedAnimationStarter owner;

	RefreshRunnable2(DelayedAnimationStarter paramDelayedAnimationStarter) {
		this.owner = paramDelayedAnimationStarter;
	}

	@Override
	public void run() {
		this.owner.owner.playSpriteAnimation(this.owner.owner.getEdgeGravity(this.owner.owner.touchRawX));
	}
}

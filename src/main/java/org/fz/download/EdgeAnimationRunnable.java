/*
 * Posted by a DelayedAnimationStarter; plays its owner's sprite animation with the edge gravity
 * computed from the owner's last raw touch X.
 */
package org.fz.download;

class EdgeAnimationRunnable implements Runnable {
	final DelayedAnimationStarter owner;

	EdgeAnimationRunnable(DelayedAnimationStarter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.owner.playSpriteAnimation(this.owner.owner.getEdgeGravity(this.owner.owner.touchRawX));
	}
}

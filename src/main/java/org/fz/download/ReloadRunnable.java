package org.fz.download;

/**
 * Ends a drop on the clean-up target, 900 ms after it: the target goes away and the sprite
 * reloads its settings, so settings and frames that arrived meanwhile are used from now on.
 */
class ReloadRunnable implements Runnable {
	final FloatingSpriteView owner;

	ReloadRunnable(FloatingSpriteView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The target goes first; show(1) then brings the sprite back with its reloaded settings.
		FloatingSprite.obtain(FloatingSpriteView.appContext, 1).hide();
		owner.show(1);
	}
}

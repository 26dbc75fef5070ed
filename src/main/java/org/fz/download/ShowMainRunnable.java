package org.fz.download;

/**
 * Ends a drop on the hide bar, once the 900 ms fade is over: the bar and the dropped sprite go
 * away, and a dropped animated sprite leaves the main one (the icon at the screen's edge) in its
 * place.
 */
class ShowMainRunnable implements Runnable {
	final FloatingSpriteView owner;

	ShowMainRunnable(FloatingSpriteView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		FloatingSprite.obtain(FloatingSpriteView.appContext, 2).hide();
		owner.hide();
		// When the main sprite itself was dropped there is nothing to leave behind; any other
		// sprite brings the main one back.
		if (owner != FloatingSpriteView.mainInstance) {
			FloatingSpriteView.getInstance(FloatingSpriteView.appContext, 1).show(0);
		}
	}
}

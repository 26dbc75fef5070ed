package org.fz.promo.widget;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

/**
 * Waits for some delay and play fadeout animation
 */
class FadeOutTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Whether the delay is still counting
	 */
	volatile boolean running = true;

	private volatile int elapsed = 0;

	/**
	 * View that owns this task
	 */
	final FadeOutView owner;

	FadeOutTask(FadeOutView owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// count the delay one millisecond at a time
		while (running) {
			try {
				Thread.sleep(1);
				elapsed++;
				// The check is for equality, so if reset() runs during the wait, the count starts
				// again from zero.
				if(elapsed == owner.duration){
					running = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void reset(){
		elapsed = 0;
	}
	/**
	 * Start fadeout animation
	 */
	protected void playFadeOut(Void v) {
		owner.animation = AnimationUtils.loadAnimation( owner.getContext(),
				android.R.anim.fade_out);
		owner.animation.setAnimationListener(owner.animationListener);
		owner.startAnimation(owner.animation);
	}

	@Override
	protected void onPostExecute(Void v) {
		playFadeOut(v);
	}
}

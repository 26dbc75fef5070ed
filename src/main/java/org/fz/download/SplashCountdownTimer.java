package org.fz.download;

import android.os.CountDownTimer;

/**
 * The sprite's auto-hide: when the countdown runs out untouched, the sprite goes away.
 * startAutoHide cancels it on every call, so a tap (flag 0) stops it.
 */
class SplashCountdownTimer extends CountDownTimer {
	final FloatingSpriteView owner;

	SplashCountdownTimer(FloatingSpriteView owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	/**
	 * Nothing happens on a tick. Only onFinish counts, so the interval only sets how often this
	 * empty call runs.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		owner.hide();
	}
}

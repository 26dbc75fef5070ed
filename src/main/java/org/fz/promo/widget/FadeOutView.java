package org.fz.promo.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A view that fades out and goes away once it has been shown for duration milliseconds. Showing
 * it again while the delay is still counting starts the delay over (FadeOutTask.reset), so it
 * stays while it keeps being shown.
 */
public class FadeOutView extends FrameLayout {
	/** the delay in milliseconds, counted by FadeOutTask */
	int duration;
	/** the fade-out that FadeOutTask loads and starts */
	Animation animation;
	/** Removes the view from sight when the fade-out ends. */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation a) {
		}

		@Override
		public void onAnimationRepeat(Animation a) {
		}

		@Override
		public void onAnimationEnd(Animation a) {
			// GONE rather than INVISIBLE, so the view also gives up its space in the layout.
			setVisibility(View.GONE);
		}
	};
	private FadeOutTask task;

	public FadeOutView(Context context, int duration) {
		super(context);
		this.duration = duration;
	}

	/** Shows the view and (re)starts the delay before the fade-out. Call on the main thread. */
	public void show() {
		setVisibility(View.VISIBLE);
		// A running task only restarts its delay, so repeated show() calls never stack several
		// fade-outs.
		if (task != null && task.running) {
			task.reset();
		} else {
			// Otherwise a new task counts the full duration from now.
			task = new FadeOutTask(this);
			task.execute();
		}
	}
}

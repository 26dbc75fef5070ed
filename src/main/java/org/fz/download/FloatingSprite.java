package org.fz.download;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A drop target shown while the sprite is dragged: kind 2 is the bar along the bottom of the
 * screen that hides the sprite, kind 1 the round clean-up target just above the bar's middle.
 * Each is a window of its own, placed like the sprite (top-left gravity), so that measureRect and
 * the sprite's touch point share one coordinate space.
 */
public class FloatingSprite extends FrameLayout {
	/** one per kind, by kind */
	private static final FloatingSprite[] sprites = new FloatingSprite[3];
	/** whether the last target shown actually got its window (the system may refuse overlays) */
	public static boolean visible = false;

	private final int kind;
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	/** the ring around the clean-up target while the sprite is over it */
	private final ImageView side;
	private final ImageView body;
	private boolean added = false;

	private FloatingSprite(Context context, int kind) {
		super(context);
		this.kind = kind;
		// Windows are added through the application's window manager, not an activity's.
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		GradientDrawable shape = new GradientDrawable();
		GradientDrawable ring = new GradientDrawable();
		if (kind == 2) {
			shape.setColor(0xaa000000);
		} else {
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(0xcc63b324);
			ring.setShape(GradientDrawable.OVAL);
			ring.setStroke(AppHelper.dipToPx(context, 4), 0xffffffff);
		}
		side = new ImageView(context);
		side.setImageDrawable(ring);
		// The ring stays hidden until playSideAnimation, and hideSide hides it again.
		side.setVisibility(View.GONE);
		body = new ImageView(context);
		body.setImageDrawable(shape);
		body.setScaleType(ImageView.ScaleType.FIT_XY);
		side.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(body, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(side, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// An overlay above other apps. Without the overlay permission addView throws, which show
		// catches.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Touches go to the sprite being dragged, never to the targets.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
	}

	/**
	 * kind indexes the table of three, so it must be 0 to 2. The first call's context builds the
	 * view; later contexts are ignored.
	 */
	public static synchronized FloatingSprite obtain(Context context, int kind) {
		if (sprites[kind] == null) {
			sprites[kind] = new FloatingSprite(context, kind);
		}
		return sprites[kind];
	}

	/**
	 * Where the target of the kind sits on the screen: the bar is 60dp high across the bottom, the
	 * clean-up target 80dp square, centred on top of the bar. Read from the screen size at each
	 * call, so it follows rotation.
	 */
	public Rect measureRect(int kind) {
		// For example, at 1080x1920 and density 3 the bar is 180 px at (0, 1740, 1080, 1920). The
		// target is 240 px at (420, 1500, 660, 1740).
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();
		int bar = AppHelper.dipToPx(getContext(), 60);
		if (kind == 2) {
			return new Rect(0, height - bar, width, height);
		}
		int size = AppHelper.dipToPx(getContext(), 80);
		return new Rect((width - size) / 2, height - bar - size, (width + size) / 2, height - bar);
	}

	/** Adds the window at the kind's place; a refused window leaves visible false. */
	public void show() {
		Rect rect = measureRect(kind);
		layoutParams.x = rect.left;
		layoutParams.y = rect.top;
		layoutParams.width = rect.width();
		layoutParams.height = rect.height();
		// Clears a fade left by fadeBottom, whose fill-after would keep the body invisible.
		body.clearAnimation();
		try {
			// A second show moves the window already added, since adding the same view twice
			// throws.
			if (added) {
				windowManager.updateViewLayout(this, layoutParams);
			} else {
				windowManager.addView(this, layoutParams);
				added = true;
			}
			visible = true;
		} catch (Exception e) {
			visible = false;
		}
	}

	public void hide() {
		hideSide();
		if (added) {
			// Only a window that was added is removed, since removing one never added throws.
			windowManager.removeView(this);
			added = false;
		}
		visible = false;
	}

	/** The ring pulses while the sprite is over the clean-up target. */
	public void playSideAnimation() {
		// Scales from 100% to 120% about the centre and back, 300 ms each way, until hideSide
		// clears it.
		ScaleAnimation pulse = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		pulse.setDuration(300L);
		pulse.setRepeatCount(Animation.INFINITE);
		pulse.setRepeatMode(Animation.REVERSE);
		side.setVisibility(View.VISIBLE);
		side.startAnimation(pulse);
	}

	public void hideSide() {
		side.clearAnimation();
		side.setVisibility(View.GONE);
	}

	/** The bar fades away with the sprite dropped on it, over the same 900 ms. */
	public void fadeBottom() {
		Animation fade = new AlphaAnimation(1.0F, 0.0F);
		fade.setDuration(900L);
		// The body stays transparent after the fade until the next show clears the animation.
		fade.setFillAfter(true);
		body.startAnimation(fade);
	}
}

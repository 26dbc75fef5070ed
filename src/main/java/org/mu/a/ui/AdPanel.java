package org.mu.a.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.mu.ads.AdController;
import org.mu.ads.MDActivity;
import org.mu.ads.view.CoverView;
import org.mu.prefs.AdWatcher;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.PrefKeys;

/**
 * The floating ad: cover, title and a close button in a window of its own at one of the nine
 * positions of MediaManager (type: column = type / 3, row = type % 3), moved by posX/posY and
 * made see-through by alpha. A tap opens the ad page (launch type 0); close ends the cycle.
 */
public class AdPanel extends LinearLayout implements AdWatcher {
	final ConfigRecord record;
	final Handler handler;
	final AdController controller;
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	/** opens the ad page as soon as the panel shows */
	private final boolean autoOpen;
	private boolean shown;

	public AdPanel(Context context, ConfigRecord record, Handler handler, int type,
			AdController controller, float posX, float posY, int alpha, boolean autoOpen) {
		super(context);
		this.record = record;
		this.handler = handler;
		this.controller = controller;
		this.autoOpen = autoOpen;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Not focusable, so keys and input still go to the window under the panel.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		int[] columns = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
		int[] rows = { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };
		// Type picks one of nine gravities: type 5 gives column 5 / 3 = 1 (centered) and row 5 % 3
		// = 2 (bottom). The extra % 3 keeps types above 8 within the columns.
		params.gravity = columns[(type / 3) % 3] | rows[type % 3];
		// Offsets count from the edge the gravity names, not from the top left; fractions are
		// dropped.
		params.x = (int) posX;
		params.y = (int) posY;
		// Alpha 0..255 maps to the window's 0..1, so 128 gives about 0.5.
		params.alpha = alpha / 255f;

		setGravity(Gravity.CENTER_VERTICAL);
		int sep = AppUtil.dpToPx(context, 4);
		setPadding(sep, sep, sep, sep);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke(1, 0xFF0490DD);
		bg.setCornerRadius(sep * 2);
		setBackgroundDrawable(bg);

		CoverView cover = new CoverView(context);
		cover.setDefaultImage(android.R.drawable.sym_def_app_icon);
		// The cover's cache file is on external storage; when it is not mounted the default icon
		// stays.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			cover.loadImage(record.url, AppUtil.getFile(context, Environment.getExternalStorageDirectory()
					+ "/" + PrefKeys.directoryPrefix + record.key + "/",
					record.url.substring(record.url.lastIndexOf("/") + 1) + ".dat"));
		addView(cover, AppUtil.dpToPx(context, 40), AppUtil.dpToPx(context, 40));

		TextView title = new TextView(context);
		title.setText(record.description);
		title.setTextColor(0xFF34424B);
		title.setSingleLine();
		title.setEllipsize(TruncateAt.END);
		title.setMaxWidth(AppUtil.dpToPx(context, 160));
		title.setPadding(sep, 0, sep, 0);
		addView(title);

		Button close = new Button(context);
		close.setText("×");
		close.setBackgroundResource(0);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		addView(close, AppUtil.dpToPx(context, 32), AppUtil.dpToPx(context, 32));

		// The close button takes its own taps; a tap anywhere else on the panel opens the ad page.
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				open();
			}
		});
	}

	/**
	 * Adding the same view twice makes WindowManager throw, so shown guards it. autoOpen opens the
	 * page only on the first show.
	 */
	public void show() {
		if (!shown) {
			windowManager.addView(this, params);
			shown = true;
			if (autoOpen)
				open();
		}
	}

	/**
	 * The new values are kept even while hidden, so the next show uses them.
	 */
	public void updateLayout(float posX, float posY, int alpha) {
		params.x = (int) posX;
		params.y = (int) posY;
		params.alpha = alpha / 255f;
		if (shown)
			windowManager.updateViewLayout(this, params);
	}

	/**
	 * Reads back the applied offsets, already cut to whole pixels.
	 */
	public float getPosX() {
		return params.x;
	}

	public float getPosY() {
		return params.y;
	}

	/** Shows the ad page of this panel's record. */
	public void open() {
		MDActivity.start(getContext(), 0, record.toString());
	}

	/** Removes the panel and ends the cycle, so that a new start can show another. */
	public void close() {
		destroy();
		controller.onFinish();
	}

	/**
	 * Does nothing when not shown. Unlike close(), it leaves the controller untold.
	 */
	public void destroy() {
		if (shown) {
			windowManager.removeView(this);
			shown = false;
		}
	}
}

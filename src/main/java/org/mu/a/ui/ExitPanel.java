package org.mu.a.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.mu.ads.AdManager;
import org.mu.ads.MDActivity;
import org.mu.prefs.AdWatcher;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.PrefKeys;

/**
 * The exit dialog: a grid of ads over an exit and a cancel button. A tapped ad opens its page as
 * launch type 1.
 */
public class ExitPanel extends Dialog implements AdWatcher {
	private final ImageGridAdapter adapter;

	public ExitPanel(final Activity activity) {
		super(activity);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int sep = AppUtil.dpToPx(activity, 8);
		root.setPadding(sep, sep, sep, sep);

		TextView title = new TextView(activity);
		title.setText(PrefKeys.exitAdsTitle);
		title.setTextSize(18);
		title.setTextColor(0xFF0490DD);
		root.addView(title, -1, -2);

		GridView grid = new GridView(activity);
		// Four ads a row. Its weight of 1 (below) lets the grid take the room left by the title
		// and the buttons.
		grid.setNumColumns(4);
		grid.setVerticalSpacing(sep);
		adapter = new ImageGridAdapter(activity, grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The record reaches the page in its string form.
				MDActivity.start(activity, 1, adapter.getItem(position).toString());
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(-1, -2, 1));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.CENTER);
		Button exit = new Button(activity);
		exit.setText(PrefKeys.exitText);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed before finishing, so the dialog does not outlive its activity's
				// window.
				dismiss();
				activity.finish();
			}
		});
		buttons.addView(exit, new LinearLayout.LayoutParams(0, -2, 1));
		Button cancel = new Button(activity);
		cancel.setText(PrefKeys.cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(buttons, -1, -2);
		setContentView(root);
	}

	/** Shows the dialog and has AdManager load its ads. */
	public void show(Activity activity) {
		// Shown first, so the empty grid is up while the list loads. Each call replaces
		// AdManager's instance with one for this panel.
		show();
		AdManager.getInstance(this).load(activity);
	}

	public void setAds(List<ConfigRecord> ads) {
		adapter.setAds(ads);
	}
}

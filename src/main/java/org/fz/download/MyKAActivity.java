package org.fz.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.fz.promo.widget.ScrollTabBar;

/**
 * The app-list screen a sprite tap opens: tabs over pages of app lists from the server (one group
 * a tab), a search bar whose results fill a last page, and a row tap that opens the app's detail
 * view, or the web screen for an entry whose link is a web page rather than a package.
 */
public class MyKAActivity extends Activity implements AdapterView.OnItemClickListener {
	/** the tabs; tab i lists the server's group i + 1 */
	static final String[] TABS = { "实用工具", "美化壁纸" };
	private static MyKAActivity current;

	/** the screen's own view, put back when the detail view closes */
	private View mainView;
	private ImagePager pager;
	private AppListAdapter results;
	/** the open detail view, or null */
	private DownloadView detail;
	/** the type of the sprite that opened the screen (FloatingSpriteView.launchActivity) */
	private int spriteType;

	/** The screen while it is open, else null. */
	public static Activity getActivity() {
		return current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		// 1 when the intent carries no spriteType. onDestroy picks mainInstance for 1 and
		// secondaryInstance for anything else.
		spriteType = getIntent().getIntExtra("spriteType", 1);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pager = new ImagePager(this);
		// The tab bar switches pages by index, so pages must be added in tab order.
		layout.addView(new ScrollTabBar(this, pager, new ArrayList(Arrays.asList(TABS)), 0),
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(new SearchBar(this, new ResponseListener() {
			@Override
			public void onResponse(AdInfo info) {
				// The results page comes after the tab pages, at index TABS.length.
				results.setItems(info.tasks);
				pager.showPage(TABS.length);
			}
		}), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		// Tab pages first, in order, then the results page, so page i stays tab i.
		for (int i = 0; i < TABS.length; i++) {
			final AppListAdapter adapter = addList();
			// Group numbers start at 1: tab 0 asks for group 1.
			AdInfo.request(this, "apps?group=" + (i + 1), new ResponseListener() {
				@Override
				public void onResponse(AdInfo info) {
					// adapter is fixed for each pass of the loop, so each response fills its own
					// tab.
					adapter.setItems(info.tasks);
				}
			});
		}
		results = addList();

		mainView = layout;
		setContentView(layout);
	}

	/** A new page with an empty list. */
	private AppListAdapter addList() {
		ListView list = new ListView(this);
		AppListAdapter adapter = new AppListAdapter(this, list, new ArrayList<AppEntry>());
		list.setOnItemClickListener(this);
		pager.addPage(list);
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppEntry task = (AppEntry) parent.getItemAtPosition(position);
		// A link ending in ".apk" is a package and opens the detail view. Anything else opens as a
		// web page.
		if (task.label.endsWith(".apk")) {
			// a copy: the list sets its row's state again on every refresh, the view keeps its own
			detail = new DownloadView(this, task.clone(), false);
			detail.showContent();
		} else {
			startActivity(new Intent(this, MyKBActivity.class).setData(Uri.parse(task.label)));
		}
	}

	/** The detail view has the key first (its gallery closes); then back returns to the lists. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (detail != null) {
			if (detail.handleKeyDown(keyCode, event)) {
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Drops the detail view and puts the lists back without leaving the screen.
				detail = null;
				setContentView(mainView);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The tap that opened the screen stopped the sprite's auto-hide; it counts again from now. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		current = null;
		FloatingSpriteView sprite = spriteType == 1 ? FloatingSpriteView.mainInstance
				: FloatingSpriteView.secondaryInstance;
		if (sprite != null) {
			sprite.startAutoHide(1);
		}
	}
}

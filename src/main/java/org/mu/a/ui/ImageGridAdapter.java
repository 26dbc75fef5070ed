package org.mu.a.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mu.ads.download.DownloadManager;
import org.mu.ads.graphics.BitmapLoader;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.PrefKeys;

/**
 * The exit panel's grid of ads: each cover, tagged with the ad's key, over its title. Covers are
 * read from their cache files or downloaded into them.
 */
class ImageGridAdapter extends BaseAdapter {
	final Context context;
	/** the grid whose items carry the tags */
	final ViewGroup grid;
	private final Handler handler = new Handler();
	/**
	 * Starts empty so getCount works before setAds. setAds keeps the list it is given.
	 */
	private List<ConfigRecord> ads = new ArrayList<ConfigRecord>();

	ImageGridAdapter(Context context, ViewGroup grid) {
		this.context = context;
		this.grid = grid;
	}

	void setAds(List<ConfigRecord> ads) {
		this.ads = ads;
		notifyDataSetChanged();
	}

	public int getCount() {
		return ads.size();
	}

	public Object getItem(int position) {
		return ads.get(position);
	}

	public long getItemId(int position) {
		// The ad's key serves as the item id.
		return ads.get(position).key;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ConfigRecord ad = ads.get(position);
		// convertView is ignored: each call builds a new item and checks the cache again.
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		int size = AppUtil.dpToPx(context, 48);
		ImageView cover = new ImageView(context);
		// A finished download finds this cover again by the key tag, since the item may have been
		// rebuilt by then.
		cover.setTag(ad.key);
		cover.setImageResource(android.R.drawable.sym_def_app_icon);
		item.addView(cover, size, size);
		TextView title = new TextView(context);
		title.setText(ad.description);
		title.setTextColor(Color.BLACK);
		title.setSingleLine();
		title.setEllipsize(TruncateAt.END);
		title.setGravity(Gravity.CENTER);
		item.addView(title, -1, -2);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = AppUtil.getFile(context, Environment.getExternalStorageDirectory() + "/"
					+ PrefKeys.directoryPrefix + ad.key + "/",
					ad.url.substring(ad.url.lastIndexOf("/") + 1) + ".dat");
			Drawable drawable = file.exists() ? BitmapLoader.loadFromFile(context, file.getAbsolutePath()) : null;
			if (drawable != null)
				cover.setImageDrawable(drawable);
			else if (!file.exists())
				DownloadManager.getInstance().download(context, ad.url, ad.key,
						new HandlerFileCallback(this, handler), file);
		}
		return item;
	}
}

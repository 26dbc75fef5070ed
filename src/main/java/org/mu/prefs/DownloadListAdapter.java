package org.mu.prefs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.mu.ads.download.DownloadManager;
import org.mu.ads.graphics.BitmapLoader;
import org.mu.ads.view.IconView;

/**
 * Rows of the comments under an ad page: the icon (tagged with its position in pv), the name and
 * the text. Icons are read from the cache folder or downloaded into it.
 */
public class DownloadListAdapter extends BaseAdapter {
	final Context context;
	/** the parent view that holds the rows */
	final View pv;
	private final List<JSONObject> items;
	private final File cacheDir;
	private final HandlerCallback callback;

	public DownloadListAdapter(Context context, View pv, List<JSONObject> items, File cacheDir) {
		this.context = context;
		this.pv = pv;
		this.items = items;
		this.cacheDir = cacheDir;
		this.callback = new HandlerCallback(this, new Handler());
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = items.get(position);
		LinearLayout row = new LinearLayout(context);
		int sep = AppUtil.dpToPx(context, 5);
		row.setPadding(sep, sep, sep, sep);
		IconView icon = new IconView(context, AppUtil.dpToPx(context, 32));
		icon.setTag(position);
		row.addView(icon, AppUtil.dpToPx(context, 32), AppUtil.dpToPx(context, 32));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(sep, 0, 0, 0);
		TextView name = new TextView(context);
		name.setText(item.optString("name"));
		name.setTextColor(0xFF34424B);
		texts.addView(name);
		TextView text = new TextView(context);
		text.setText(item.optString("text"));
		text.setTextColor(0xFF666666);
		texts.addView(text);
		row.addView(texts, new LinearLayout.LayoutParams(-1, -2, 1));

		String url = item.optString("icon");
		if (url.length() > 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = AppUtil.getFile(context, cacheDir.getAbsolutePath(),
					url.substring(url.lastIndexOf("/") + 1) + ".dat");
			Drawable drawable = file.exists() ? BitmapLoader.loadDrawable(context, file.getAbsolutePath()) : null;
			if (drawable != null)
				icon.setIcon(drawable);
			else if (!file.exists())
				DownloadManager.getInstance().download(context, url, position, callback, file);
		}
		return row;
	}
}

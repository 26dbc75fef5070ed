package org.mu.a.ui;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.DownloadListAdapter;
import org.mu.prefs.PrefKeys;

/**
 * The comments under the ad page: a heading and one row each, filled by load().
 */
public class CommentView extends LinearLayout {
	private final ConfigRecord record;
	private final ChapterLoader loader;
	/**
	 * Made on the constructing thread, which needs a looper; show() runs there.
	 */
	private final Handler handler = new Handler();

	public CommentView(Context context, ConfigRecord record, ChapterLoader loader) {
		super(context);
		this.record = record;
		this.loader = loader;
		setOrientation(VERTICAL);
	}

	public void load() {
		// The fetch blocks, so it runs on its own thread and only the result is posted back.
		new Thread() {
			public void run() {
				final List<JSONObject> comments = loader.load(record);
				handler.post(new Runnable() {
					public void run() {
						show(comments);
					}
				});
			}
		}.start();
	}

	private void show(List<JSONObject> comments) {
		// Clears the earlier rows so a second load does not stack another list.
		removeAllViews();
		// With no comments nothing is shown, not even the heading.
		if (comments.isEmpty())
			return;
		TextView title = new TextView(getContext());
		title.setText(PrefKeys.commentTitle);
		title.setTextSize(16f);
		title.setTextColor(0xFF0490DD);
		int sep = AppUtil.dpToPx(getContext(), 5);
		title.setPadding(sep, sep, 0, 0);
		addView(title, -1, -2);
		DownloadListAdapter adapter = new DownloadListAdapter(getContext(), this, comments,
				new File(Environment.getExternalStorageDirectory() + "/" + PrefKeys.directoryPrefix
						+ record.key + "/comments"));
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows go straight into this layout, a new view for each, since there is no list view
			// to recycle them.
			addView(adapter.getView(i, null, this), -1, -2);
		}
	}
}

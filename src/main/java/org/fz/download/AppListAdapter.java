package org.fz.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.fz.download.icon.IconLoader;
import org.fz.download.util.BitmapLoader;
import org.fz.ui.download.DownloadManager;
import org.fz.ui.download.DownloadTask;

/**
 * The list of apps, a DownloadItemView a row: icon, title, size, stars ("x" of the app's JSON),
 * download count ("y"), summary and an action. The action follows the app's package download in
 * the engine: download, pause while it runs, retry after a pause or a failure, install once it is
 * saved; an installed app is marked and opened.
 */
public class AppListAdapter extends BaseAdapter implements ItemCallback {
	private static final int DOWNLOAD = 0;
	private static final int PAUSE = 1;
	private static final int RETRY = 2;
	private static final int INSTALL = 3;
	private static final int OPEN = 4;

	List<AppEntry> items;
	final Activity context;
	final ListView listView;
	// install events come from receiver threads, the list changes on the main one
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdapterRefresher refresher = new AdapterRefresher(this);

	public AppListAdapter(Activity activity, ListView listView, List<AppEntry> items) {
		this.context = activity;
		this.listView = listView;
		this.items = items;
		// the rows show the engine's downloads, and their actions start them
		DownloadManager.getOrCreate(activity);
		markInstalled(items);
		listView.setAdapter(this);
		ListenerRegistry.add(this);
	}

	public void setItems(List<AppEntry> items) {
		this.items = items;
		markInstalled(items);
		notifyDataSetChanged();
	}

	/** State 1 for the apps that are installed, 0 for the others. */
	public void markInstalled(List<AppEntry> items) {
		List<String> installed = AppHelper.getInstalledPackageNames(context);
		for (AppEntry item : items) {
			item.state = AppHelper.getTaskStatus(context, item, installed);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// taskId is -1 when the JSON had none, so such rows share an id.
		return items.get(position).taskId;
	}

	/**
	 * A new row each time: DownloadItemView keeps its icon, so a recycled row would show the
	 * previous app's.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppEntry item = items.get(position);
		DownloadItemView row = new DownloadItemView(context);
		// RowIconLoadHandler finds the row by this tag when the icon has come
		row.setTag(Integer.valueOf(item.taskId));
		row.setPosition(position);
		row.setTitle(item.title);
		// in K, a part of a K counting as one, as DownloadItemView rounds
		row.setSize((item.fileSize + 1023) / 1024);
		row.setStarCount(item.columns);
		row.setCountText(item.rows);
		row.setSummary(item.summary);
		row.setActionClickListener(new ItemClickListener(this, position));
		showIcon(row, item);
		row.setBadge(null);
		switch (actionOf(item)) {
		case OPEN:
			row.setBadge(IconLoader.getIcon(context, 7));
			row.showDefaultAction();
			break;
		case PAUSE:
			row.showPauseAction();
			// the engine tells nobody about the list: look again while a download runs
			handler.removeCallbacks(refresher);
			handler.postDelayed(refresher, 1000);
			break;
		case RETRY:
			row.showRetryAction();
			break;
		case INSTALL:
			row.showInstallAction();
			break;
		default:
			row.showDefaultAction();
		}
		return row;
	}

	/** The icon from its file, or fetched into it; RowIconLoadHandler sets it once it is there. */
	private void showIcon(DownloadItemView row, AppEntry item) {
		if (item.icon == null)
			return;
		// The icon's file is the last part of its URL plus ".dat", in the task's folder.
		File file = AppHelper.getStorageFile(context, item.icon.substring(item.icon.lastIndexOf('/') + 1) + ".dat",
				item.taskId, item.groupId);
		Drawable icon = file.exists() ? BitmapLoader.loadDrawable(context, file.getAbsolutePath()) : null;
		if (icon != null) {
			row.setIcon(icon);
			return;
		}
		// An icon's download uses 0 where a package's uses 1.
		DownloadTask download = new DownloadTask(item.icon, file, 0);
		download.setTag(Integer.valueOf(item.taskId));
		DownloadUtils.startDownload(context, download, new DownloadListener(context, item,
				new RowIconLoadHandler(this, row)));
	}

	/** A task for the item's package, to find the engine's download of it and its file. */
	private DownloadTask packageTask(AppEntry item) {
		File file = AppHelper.getStorageFile(context, AppHelper.getFileName(item), item.taskId, item.groupId);
		return new DownloadTask(item.label, file, 1);
	}

	private int actionOf(AppEntry item) {
		// An installed app shows open, whatever its download is doing.
		if (item.state == 1)
			return OPEN;
		DownloadTask probe = packageTask(item);
		DownloadTask download = DownloadManager.getOrCreate(context).findTask(probe);
		int state = download == null ? 0 : download.getState();
		// States 1 and 2 show pause; 4, or a complete file even without an engine task, shows
		// install.
		if (state == 1 || state == 2)
			return PAUSE;
		if (state == 4 || probe.isFileExists())
			return INSTALL;
		// a paused download left its part on storage; a failed one stays with the engine
		if (state == 3 || state == 5 || probe.getPartialLength() > 0)
			return RETRY;
		return DOWNLOAD;
	}

	/** What the row's action does, by the state actionOf shows. */
	public void handleAction(int position) {
		AppEntry item = items.get(position);
		DownloadTask probe = packageTask(item);
		DownloadTask download = DownloadManager.getOrCreate(context).findTask(probe);
		switch (actionOf(item)) {
		case OPEN:
			Intent launch = AppHelper.createLaunchIntent(context, item.extra);
			if (launch != null)
				context.startActivity(launch);
			break;
		case PAUSE:
			// stops the transfer and keeps the part, which a retry resumes by Range
			download.reset();
			break;
		case RETRY:
			// null when only a part on storage made the row show retry; checkAndStart then starts
			// the download anew.
			if (download != null) {
				download.resume();
			} else {
				DownloadUtils.checkAndStart(context, item);
			}
			break;
		case INSTALL:
			context.startActivity(DownloadListener.installIntent(probe.getFile()));
			break;
		default:
			// a web page is no package: it opens in the web screen, as a tap on the row does
			if (item.label.endsWith(".apk"))
				DownloadUtils.checkAndStart(context, item);
			else
				context.startActivity(new Intent(context, MyKBActivity.class).setData(Uri.parse(item.label)));
		}
		// Redraws at once so the row shows its new action.
		notifyDataSetChanged();
	}

	@Override
	public void addItem(AppEntry task) {
		handler.post(new MarkStateOneRunnable(this, task));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void removeItem(AppEntry task) {
		handler.post(new MarkStateTwoRunnable(this, task));
	}

	@Override
	public void updateItem(AppEntry task) {
		// An update needs the rows drawn again, with no state change.
		handler.post(refresher);
	}
}

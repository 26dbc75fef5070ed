package org.mu.a.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.mu.a.inter.MyMJavaInterCallback;
import org.mu.ads.MDActivity;
import org.mu.prefs.AppUtil;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.PrefKeys;

/**
 * Builds the ad page for MDActivity. The buttons' tags say what they do: 0 back, 1 download,
 * 2 share, 3 thumb up, 4 install, 5 open, 6 downloading (nothing to do). Each tap is reported
 * with the tag as its status.
 */
public class AdViewFactory {

	public static ChapterPanel create(MDActivity activity, MyMJavaInterCallback callback,
			ConfigRecord record) {
		ActionListener listener = new ActionListener(activity, callback);
		// The listener needs the panel and the panel needs the listener, so the panel is set once
		// both exist.
		listener.panel = new ChapterPanel(activity, record, 0, listener, new ChapterLoader(activity));
		return listener.panel;
	}

	static class ActionListener implements View.OnClickListener {
		final MDActivity activity;
		final MyMJavaInterCallback callback;
		ChapterPanel panel;

		ActionListener(MDActivity activity, MyMJavaInterCallback callback) {
			this.activity = activity;
			this.callback = callback;
		}

		public void onClick(View v) {
			// Every button must carry an Integer tag, or this cast fails.
			int tag = (Integer) v.getTag();
			ConfigRecord record = panel.getInfo();
			// Back (0) and downloading (6) are not reported.
			if (tag != 0 && tag != 6)
				callback.updateClickState(1, record.key, tag);
			switch (tag) {
			case 0:
				callback.exit();
				break;
			case 1:
				// A web page (type 1) leaves the button as it is.
				if (record.type != 1)
					panel.updateButton("0", 1, record.key);
				callback.download(record.link, record.type, AppUtil.getPackageFileName(record),
						android.R.drawable.stat_sys_download, record.description, record.key, 1);
				break;
			case 2:
				callback.share(record.description, record.link);
				break;
			case 3:
				// A thumb up counts once: its tap is reported, then the button is disabled.
				v.setEnabled(false);
				break;
			case 4:
				activity.startActivity(AppUtil.installIntent(new File(Environment
						.getExternalStorageDirectory() + "/" + PrefKeys.directoryPrefix + record.key,
						AppUtil.getPackageFileName(record))));
				break;
			case 5:
				// Null when the package is not installed; the tap then does nothing.
				Intent launch = activity.getPackageManager().getLaunchIntentForPackage(record.tag);
				if (launch != null)
					activity.startActivity(launch);
				break;
			default:
				break;
			}
		}
	}
}

package org.mu.prefs;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches one ad for the saved account from the ad server and hands it to the attached listener
 * on the thread that attached it. Result 4: nothing to show (no ad, or one the server deleted).
 */
public class DownloadThread extends Thread {
	private final Context context;
	/** the ad to fetch; 0 or less lets the server choose */
	private final int id;
	private ResultListener listener;
	private Handler handler;

	public DownloadThread(Context context, int id) {
		this.context = context;
		this.id = id;
	}

	public void attach(Context context, ResultListener listener) {
		this.listener = listener;
		this.handler = new Handler();
	}

	public void startDownload(boolean async) {
		if (async)
			start();
		else
			run();
	}

	@Override
	public void run() {
		final ConfigRecord record = ApiClient.getInstance(context).fetchInfo("ad", 1,
				id > 0 ? id : -1);
		final int result = record == null || record.dirty == 2 ? 4 : 0;
		handler.post(new Runnable() {
			public void run() {
				listener.onResult(context, record, result);
			}
		});
	}

	/** Unpacks the archive into dir; false when it can't be read. */
	public static boolean unzip(String zip, String dir) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
			}
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

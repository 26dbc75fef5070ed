package org.mu.ads.download;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mu.prefs.AppUtil;
import org.mu.prefs.Downloader;

/**
 * Fetches images (covers, screenshots, icons) into their cache files on two worker threads,
 * resuming a partial file, and tells the callback once a file is there.
 */
public class DownloadManager {
	private static DownloadManager instance = null;
	/**
	 * Two downloads at a time; the rest wait in the queue.
	 */
	private final ExecutorService workers = Executors.newFixedThreadPool(2);

	/**
	 * Synchronized so two threads cannot make two managers.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void download(Context context, final String url, final int key,
			final DownloadCallback callback, final File file) {
		workers.execute(new Runnable() {
			public void run() {
				if (Downloader.getInstance().downloadIfMissing(url,
						AppUtil.getFileLength(file.getAbsolutePath() + ".tmp"), file))
					callback.onDownloaded(key, file);
			}
		});
	}
}

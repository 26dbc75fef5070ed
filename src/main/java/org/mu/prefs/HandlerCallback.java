package org.mu.prefs;

import android.os.Handler;

import java.io.File;

import org.mu.ads.download.DownloadCallback;

class HandlerCallback implements DownloadCallback {
	final DownloadListAdapter owner;
	final Handler handler;

	HandlerCallback(DownloadListAdapter owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onDownloaded(int pos, File file) {
		handler.post(new ImageLoadTask(this, file, pos));
	}

}

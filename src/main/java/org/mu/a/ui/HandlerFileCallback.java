/*
 * Receives a finished download's key and file and posts a TagImageLoader for them to the given
 * handler, so that follow-up runs on the handler's thread.
 */
package org.mu.a.ui;

import android.os.Handler;

import java.io.File;

import org.mu.ads.download.DownloadCallback;

class HandlerFileCallback implements DownloadCallback {
	final ImageGridAdapter owner;
	final Handler handler;

	HandlerFileCallback(ImageGridAdapter owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
		}
	
	@Override
	public void onDownloaded(int key, File file) {		
		handler.post(new TagImageLoader(this, file, key));
		}
	}

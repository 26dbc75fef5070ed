package org.fz.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Puts a finished image download into the detail view: DownloadListener sends the task's "tag"
 * (-1 the cover, 0 and up the screenshot's index) and the "filePath" it was saved to.
 */
class DetailImageLoadHandler extends Handler {
	final DownloadView view;

	DetailImageLoadHandler(DownloadView view) {
		this.view = view;
	}

	/**
	 * Only a file that decodes as a bitmap reaches the view. The tag decides where it goes.
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		int tag = data.getInt("tag");
		Bitmap bitmap = BitmapFactory.decodeFile(data.getString("filePath"));
		// a file that is not an image leaves the placeholder
		if (bitmap == null)
			return;
		// -1 is the cover. Any other tag goes to addImage unchanged, as the screenshot's index.
		if (tag == -1) {
			view.contentView.setCover(bitmap);
		} else {
			view.contentView.addImage(bitmap, tag);
		}
	}
}

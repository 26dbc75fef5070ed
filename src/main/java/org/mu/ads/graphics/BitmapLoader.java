package org.mu.ads.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes images for the ad views; null for a file or data that is not an image.
 */
public class BitmapLoader {

	public static Drawable loadFromFile(Context context, String path) {
		// decodeFile returns null for a missing or unreadable file, so callers get null rather
		// than an exception.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Same as loadFromFile.
	 */
	public static Drawable loadDrawable(Context context, String path) {
		return loadFromFile(context, path);
	}

	public static Drawable createDrawable(Context context, byte[] data) {
		if (data == null)
			return null;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}

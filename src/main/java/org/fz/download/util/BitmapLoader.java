package org.fz.download.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapLoader {

	/** null for a file that is missing or not an image */
	public static Drawable loadDrawable(Context context, String path) {
		// decodeFile gives null for a missing or undecodable file instead of throwing.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}

package org.fz.download.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * The SDK's numbered icons, PNG files "fz/icons/N.png" in the assets. The callers know them under
 * several names (getIcon, getDrawable, loadIcon are loadDrawable; getBitmap is loadBitmap).
 */
public class IconLoader {

	/** null when there is no such icon */
	public static Bitmap loadBitmap(Context context, int index) {
		try {
			// A missing asset throws, and the catch turns that into null.
			InputStream in = context.getAssets().open("fz/icons/" + index + ".png");
			// decodeStream gives null for data that is not an image, and that null is returned as
			// is.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public static Drawable loadDrawable(Context context, int index) {
		return toDrawable(context, loadBitmap(context, index));
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		// A null bitmap stays null, so a missing icon never becomes an empty drawable.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap getBitmap(Context context, int index) {
		return loadBitmap(context, index);
	}

	public static Drawable getDrawable(Context context, int index) {
		return loadDrawable(context, index);
	}

	public static Drawable getIcon(Context context, int index) {
		return loadDrawable(context, index);
	}

	public static Drawable loadIcon(Context context, int index) {
		return loadDrawable(context, index);
	}
}

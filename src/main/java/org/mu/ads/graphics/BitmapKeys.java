package org.mu.ads.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The SDK's named images, kept as PNG files under the assets folder "mu".
 */
public class BitmapKeys {

	public static byte[] getBitmapData(Context context, String key) {
		try {
			// The key "close" reads assets/mu/close.png.
			InputStream in = context.getAssets().open("mu/" + key + ".png");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static Drawable getDrawable(Context context, String key) {
		return BitmapLoader.createDrawable(context, getBitmapData(context, key));
	}
}

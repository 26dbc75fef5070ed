package org.fz.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Images of the list rows. A name is a PNG in the assets folder "fz"; a URL is read from the
 * memory or the cache folder, and fetched in the background when it is in neither (null until
 * then, so the next bind of the row shows it).
 */
public class ImageLoader {
	private static final Map<String, Drawable> cache = new HashMap<String, Drawable>();
	private static final Set<String> loading = new HashSet<String>();

	/**
	 * synchronized because cache and loading are plain collections shared by all callers.
	 */
	public static synchronized Drawable loadDrawable(final Context context, final String source, String key) {
		// Anything not starting with "http" is an asset name, so "star_on" reads fz/star_on.png.
		// Assets bypass the memory cache.
		if (!source.startsWith("http"))
			return decode(context, context.getAssets(), "fz/" + source + ".png");
		Drawable drawable = cache.get(key);
		if (drawable != null)
			return drawable;
		// The cache file is named by the key's hash, so two keys with the same hash share one
		// file.
		final File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(key.hashCode()));
		if (file.exists()) {
			drawable = decode(context, null, file.getAbsolutePath());
			if (drawable != null)
				cache.put(key, drawable);
			return drawable;
		}
		// add gives false while key is already in the set, so a key being fetched starts no second
		// thread.
		if (loading.add(key)) {
			new Thread() {
				public void run() {
					// The fetch leaves the memory cache alone; the next call for the key finds the
					// file instead.
					fetch(source, file);
				}
			}.start();
		}
		return null;
	}

	private static void fetch(String url, File file) {
		try {
			InputStream in = new URL(url).openStream();
			// Written to ".tmp" and renamed only when complete, so the exists() check never sees a
			// partial image.
			File tmp = new File(file.getAbsolutePath() + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			tmp.renameTo(file);
		} catch (Exception e) {
			Logger.log("image failed: " + url);
		}
	}

	private static Drawable decode(Context context, android.content.res.AssetManager assets, String path) {
		try {
			Bitmap bitmap;
			if (assets != null) {
				InputStream in = assets.open(path);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				bitmap = BitmapFactory.decodeFile(path);
			}
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			return null;
		}
	}
}

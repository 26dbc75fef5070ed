/*
 * Builds AnimationDrawables from numbered frame images stored under external storage at
 * STORAGE_DIR/<name>/<folder>. loadAnimation maps a type from 0 to 9 onto folder type+1 and one of
 * four builders. Forward adds the frames once, loop marks them repeating, triple adds the sequence
 * three times, and bounce appends the last two frames five more times and plays once. Each builder
 * returns null when storage is not mounted, when countFrames finds no complete set, or when an
 * expected frame file is missing; every frame lasts 100 ms. getInstance shares one loader that
 * keeps the first Context it was given.
 */
package org.fz.download;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fz.download.util.BitmapLoader;

public class FrameAnimationLoader {
	private static FrameAnimationLoader instance;

	public static final String baseDir = Constants.RESOURCE_DIR_NAME + "/";
	private Context context;

	public FrameAnimationLoader(Context context) {
		this.context = context;
	}

	public static FrameAnimationLoader getInstance(Context context) {
		// Only the first call's Context is stored; contexts passed on later calls are ignored.
		if (instance == null)
			instance = new FrameAnimationLoader(context);
		return instance;
	}

	private void addFrame(AnimationDrawable animation,
			Drawable frame, int duration) {
		// A frame that fails to decode is dropped, not treated as an error, so the animation can
		// come out shorter than the file count.
		if (frame != null)
			animation.addFrame(frame, duration);
	}

	// Frame files are named "<count>_<index>"; valid only when all frames are present
	private int countFrames(String dir) {
		// The count comes from the first listed file's name: a name starting "12_" gives 12, which
		// is accepted only when exactly 12 matching files exist. Since listFiles order is
		// unspecified, any file may supply the prefix.
		try {
			File folder = new File(dir);
			File[] files = folder
					.listFiles(new FrameFileFilter(this));
			if ((files != null) && (files.length > 0)) {
				String firstName = files[0].getName();
				int count = Integer.parseInt(firstName.split("_")[0]);
				if (count == files.length)
					return count;
			}
		} catch (Exception e) {
			// A prefix that is not an integer, or a name with no '_', ends here and gives 0.
			e.printStackTrace();
		}
		return 0;
	}

	private boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Builds the cover image path for a name without checking that the file exists; returns null
	 * when storage is not mounted.
	 */
	public File getFile(String name) {
		File file;
		if (!isMounted()) {
			file = null;
		} else {
			String path = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + name
					+ Constants.COVER_NAME + Constants.IMAGE_SUFFIX;
			file = new File(path);
		}
		return file;
	}

	public AnimationDrawable loadAnimation(String name, int type) {
		AnimationDrawable animation;
		// A null or empty name gives null for every type.
		if ((name == null) || ("".equals(name))) {
			animation = null;
		} else {
			// Type 0 plays forward; types 1, 3, 5, 8 and 9 loop; types 2, 4 and 6 play three
			// times; type 7 bounces; any other type gives null.
			switch (type) {
			case 0:
				animation = loadForward(name, 1);
				break;
			case 1:
				animation = loadLoop(name, 2);
				break;
			case 2:
				animation = loadTriple(name, 3);
				break;
			case 3:
				animation = loadLoop(name, 4);
				break;
			case 4:
				animation = loadTriple(name, 5);
				break;
			case 5:
				animation = loadLoop(name, 6);
				break;
			case 6:
				animation = loadTriple(name, 7);
				break;
			case 7:
				animation = loadBounce(name, 8);
				break;
			case 8:
				animation = loadLoop(name, 9);
				break;
			case 9:
				animation = loadLoop(name, 10);
				break;
			default:
				animation = null;
				break;
			}
		}
		return animation;
	}

	public AnimationDrawable loadBounce(String name, int folder) {
		AnimationDrawable animation;
		if (!isMounted()) {
			animation = null;
		} else {
			String dir = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + name + "/" + folder;
			int count = countFrames(dir);
			// Bounce needs at least two frames, because it reads the second-last and last entries.
			if (count < 2) {
				animation = null;
			} else {
				List<File> frames = new ArrayList<File>();
				// Expected names are rebuilt as count_1 through count_count; any gap aborts with
				// null, even though countFrames already matched the total.
				for (int j = 1; j <= count; j++) {
					File file = new File(dir + "/" + count + "_" + j
							+ Constants.IMAGE_SUFFIX);
					if (!file.exists())
						return null;
					frames.add(file);
				}
				animation = new AnimationDrawable();
				for (int k = 0; k < frames.size(); k++) {
					addFrame(
							animation,
							BitmapLoader.loadDrawable(
									this.context,
									frames.get(k)
											.getAbsolutePath()),
							100);
				}
				// Repeat the last two frames to finish with a bounce
				for (int l = 0; l < 5; l++) {
					// With 4 frames the sequence is 1,2,3,4 followed by 3,4 five times: 14 frames,
					// or 1.4 seconds.
					addFrame(
							animation,
							BitmapLoader
									.loadDrawable(
											this.context,
											frames
													.get(frames
															.size() - 2)
													.getAbsolutePath()),
							100);
					addFrame(
							animation,
							BitmapLoader
									.loadDrawable(
											this.context,
											frames
													.get(frames
															.size() - 1)
													.getAbsolutePath()),
							100);
				}
				// One-shot, so playback stops on the last frame.
				animation.setOneShot(true);
			}
		}
		return animation;
	}

	public AnimationDrawable loadForward(String name, int folder) {
		AnimationDrawable animation;
		if (!isMounted()) {
			animation = null;
		} else {
			String dir = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + name
					+ "/" + folder;
			int count = countFrames(dir);
			if (count == 0) {
				animation = null;
			} else {
				List<File> frames = new ArrayList<File>();
				for (int j = 1; j <= count; j++) {
					File file = new File(dir + "/" + count + "_" + j
							+ Constants.IMAGE_SUFFIX);
					if (!file.exists())
						return null;
					frames.add(file);
				}
				animation = new AnimationDrawable();
				for (int k = 0; k < frames.size(); k++) {
					addFrame(
							animation,
							BitmapLoader.loadDrawable(
									this.context,
									frames.get(k)
											.getAbsolutePath()),
							100);
				}
			}
		}
		return animation;
	}

	public AnimationDrawable loadLoop(String name, int folder) {
		AnimationDrawable animation;
		if (!isMounted()) {
			animation = null;
		} else {
			String dir = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + name
					+ "/" + folder;
			int count = countFrames(dir);
			if (count == 0) {
				animation = null;
			} else {
				List<File> frames = new ArrayList<File>();
				for (int j = 1; j <= count; j++) {
					File file = new File(dir + "/" + count + "_" + j
							+ Constants.IMAGE_SUFFIX);
					if (!file.exists())
						return null;
					frames.add(file);
				}
				animation = new AnimationDrawable();
				for (int k = 0; k < frames.size(); k++) {
					addFrame(
							animation,
							BitmapLoader.loadDrawable(
									this.context,
									frames.get(k)
											.getAbsolutePath()),
							100);
				}
				// Repeats until stopped.
				animation.setOneShot(false);
			}
		}
		return animation;
	}

	public AnimationDrawable loadTriple(String name, int folder) {
		AnimationDrawable animation;
		if (!isMounted()) {
			animation = null;
		} else {
			String dir = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + name
					+ "/" + folder;
			int count = countFrames(dir);
			if (count == 0) {
				animation = null;
			} else {
				List<File> frames = new ArrayList<File>();
				for (int j = 1; j <= count; j++) {
					File file = new File(dir + "/" + count + "_" + j
							+ Constants.IMAGE_SUFFIX);
					if (!file.exists())
						return null;
					frames.add(file);
				}
				animation = new AnimationDrawable();
				// Each file is decoded again on every pass: 5 frames give 15 decodes and 15
				// frames.
				for (int k = 0; k < 3; k++) {
					for (int l = 0; l < frames.size(); l++) {
						addFrame(
								animation,
								BitmapLoader
										.loadDrawable(
												this.context,
												frames
														.get(l)
														.getAbsolutePath()),
								100);
					}
				}
			}
		}
		return animation;
	}
}

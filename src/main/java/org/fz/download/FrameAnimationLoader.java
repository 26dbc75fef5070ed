package org.fz.download;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fz.download.util.BitmapLoader;

/**
 * Builds frame animations from image files on external storage. The numbered subfolder for each
 * animation type holds files named "<count>_<index>".
 */
public class FrameAnimationLoader {
	private static FrameAnimationLoader instance;

	public static final String baseDir = Constants.RESOURCE_DIR_NAME + "/";
	private Context context;

	public FrameAnimationLoader(Context paramContext) {
		this.context = paramContext;
	}

	/**
	 * Keeps the Context of the first call for the rest of the process.
	 */
	public static FrameAnimationLoader getInstance(Context paramContext) {
		if (instance == null)
			instance = new FrameAnimationLoader(paramContext);
		return instance;
	}

	private void addFrame(AnimationDrawable paramAnimationDrawable,
			Drawable paramDrawable, int paramInt) {
		if (paramDrawable != null)
			paramAnimationDrawable.addFrame(paramDrawable, paramInt);
	}

	// Frame files are named "<count>_<index>"; valid only when all frames are present
	private int countFrames(String paramString) {
		File localFile = null;
		try {
			localFile = new File(paramString);
			File[] arrayOfFile = localFile
					.listFiles(new FrameFileFilter(this));
			// The count comes from the first file's prefix and must equal the number of image
			// files. A "4_x" set with only 3 files gives 0, so the animation is not built.
			if ((arrayOfFile != null) && (arrayOfFile.length > 0)) {
				String str = arrayOfFile[0].getName();
				int i = Integer.parseInt(str.split("_")[0]);
				int j = arrayOfFile.length;
				if (i == j)
					return i;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return 0;
	}

	private boolean isMounted() {
		// "mounted" is the value Environment.MEDIA_MOUNTED stands for.
		return "mounted".equals(Environment.getExternalStorageState());
	}

	public File getFile(String paramString) {
		File localFile;
		if (!isMounted()) {
			localFile = null;
		} else {
			String str = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + paramString
					+ Constants.COVER_NAME + Constants.IMAGE_SUFFIX;
			localFile = new File(str);
		}
		return localFile;
	}

	/**
	 * Types 0..9 map to subfolders 1..10, each with its own playback style. Other types, and a
	 * null or empty name, return null.
	 */
	public AnimationDrawable loadAnimation(String paramString, int paramInt) {
		AnimationDrawable localAnimationDrawable;
		if ((paramString == null) || ("".equals(paramString))) {
			localAnimationDrawable = null;
		} else {
			switch (paramInt) {
			case 0:
				localAnimationDrawable = loadForward(paramString, 1);
				break;
			case 1:
				localAnimationDrawable = loadLoop(paramString, 2);
				break;
			case 2:
				localAnimationDrawable = loadTriple(paramString, 3);
				break;
			case 3:
				localAnimationDrawable = loadLoop(paramString, 4);
				break;
			case 4:
				localAnimationDrawable = loadTriple(paramString, 5);
				break;
			case 5:
				localAnimationDrawable = loadLoop(paramString, 6);
				break;
			case 6:
				localAnimationDrawable = loadTriple(paramString, 7);
				break;
			case 7:
				localAnimationDrawable = loadBounce(paramString, 8);
				break;
			case 8:
				localAnimationDrawable = loadLoop(paramString, 9);
				break;
			case 9:
				localAnimationDrawable = loadLoop(paramString, 10);
				break;
			default:
				localAnimationDrawable = null;
				break;
			}
		}
		return localAnimationDrawable;
	}

	public AnimationDrawable loadBounce(String paramString, int paramInt) {
		AnimationDrawable localAnimationDrawable;
		if (!isMounted()) {
			localAnimationDrawable = null;
		} else {
			String str1 = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + paramString + "/" + paramInt;
			int i = countFrames(str1);
			// At least two frames are needed, because the bounce repeats the last two.
			if (i < 2) {
				localAnimationDrawable = null;
			} else {
				List<File> localArrayList = new ArrayList<File>();
				for (int j = 1; j <= i; j++) {
					// Every expected file must exist. One gap returns null rather than a partial
					// animation.
					File localFile = new File(str1 + "/" + i + "_" + j
							+ Constants.IMAGE_SUFFIX);
					if (!localFile.exists())
						return null;
					localArrayList.add(localFile);
				}
				// With 100 ms frames, n frames plus 10 bounce frames last (n+10)*100 ms, and the
				// animation plays once.
				localAnimationDrawable = new AnimationDrawable();
				for (int k = 0; k < localArrayList.size(); k++) {
					addFrame(
							localAnimationDrawable,
							BitmapLoader.loadDrawable(
									this.context,
									localArrayList.get(k)
											.getAbsolutePath()),
							100);
				}
				// Repeat the last two frames to finish with a bounce
				for (int l = 0; l < 5; l++) {
					addFrame(
							localAnimationDrawable,
							BitmapLoader
									.loadDrawable(
											this.context,
											localArrayList
													.get(-2 + localArrayList
															.size())
													.getAbsolutePath()),
							100);
					addFrame(
							localAnimationDrawable,
							BitmapLoader
									.loadDrawable(
											this.context,
											localArrayList
													.get(-1 + localArrayList
															.size())
													.getAbsolutePath()),
							100);
				}
				localAnimationDrawable.setOneShot(true);
			}
		}
		return localAnimationDrawable;
	}

	public AnimationDrawable loadForward(String paramString, int paramInt) {
		AnimationDrawable localAnimationDrawable;
		if (!isMounted()) {
			localAnimationDrawable = null;
		} else {
			String str = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + paramString
					+ "/" + paramInt;
			int i = countFrames(str);
			if (i == 0) {
				localAnimationDrawable = null;
			} else {
				List<File> localArrayList = new ArrayList<File>();
				for (int j = 1; j <= i; j++) {
					File localFile = new File(str + "/" + i + "_" + j
							+ Constants.IMAGE_SUFFIX);
					if (!localFile.exists())
						return null;
					localArrayList.add(localFile);
				}
				// Plays n frames at 100 ms each with the default one-shot setting.
				localAnimationDrawable = new AnimationDrawable();
				for (int k = 0; k < localArrayList.size(); k++) {
					addFrame(
							localAnimationDrawable,
							BitmapLoader.loadDrawable(
									this.context,
									localArrayList.get(k)
											.getAbsolutePath()),
							100);
				}
			}
		}
		return localAnimationDrawable;
	}

	public AnimationDrawable loadLoop(String paramString, int paramInt) {
		AnimationDrawable localAnimationDrawable;
		if (!isMounted()) {
			localAnimationDrawable = null;
		} else {
			String str = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + paramString
					+ "/" + paramInt;
			int i = countFrames(str);
			if (i == 0) {
				localAnimationDrawable = null;
			} else {
				List<File> localArrayList = new ArrayList<File>();
				for (int j = 1; j <= i; j++) {
					File localFile = new File(str + "/" + i + "_" + j
							+ Constants.IMAGE_SUFFIX);
					if (!localFile.exists())
						return null;
					localArrayList.add(localFile);
				}
				localAnimationDrawable = new AnimationDrawable();
				for (int k = 0; k < localArrayList.size(); k++) {
					addFrame(
							localAnimationDrawable,
							BitmapLoader.loadDrawable(
									this.context,
									localArrayList.get(k)
											.getAbsolutePath()),
							100);
				}
				// Loops until it is stopped.
				localAnimationDrawable.setOneShot(false);
			}
		}
		return localAnimationDrawable;
	}

	public AnimationDrawable loadTriple(String paramString, int paramInt) {
		AnimationDrawable localAnimationDrawable;
		if (!isMounted()) {
			localAnimationDrawable = null;
		} else {
			String str = Environment.getExternalStorageDirectory()
					+ Constants.STORAGE_DIR + paramString
					+ "/" + paramInt;
			int i = countFrames(str);
			if (i == 0) {
				localAnimationDrawable = null;
			} else {
				List<File> localArrayList = new ArrayList<File>();
				for (int j = 1; j <= i; j++) {
					File localFile = new File(str + "/" + i + "_" + j
							+ Constants.IMAGE_SUFFIX);
					if (!localFile.exists())
						return null;
					localArrayList.add(localFile);
				}
				localAnimationDrawable = new AnimationDrawable();
				// The whole sequence is added three times, giving 3*n frames.
				for (int k = 0; k < 3; k++) {
					for (int l = 0; l < localArrayList.size(); l++) {
						addFrame(
								localAnimationDrawable,
								BitmapLoader
										.loadDrawable(
												this.context,
												localArrayList
														.get(l)
														.getAbsolutePath()),
								100);
					}
				}
			}
		}
		return localAnimationDrawable;
	}
}

package org.fz.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * The sprite's resources: its settings from the server and the archive of its frame animations,
 * fetched (resuming a partial download) and unpacked by ExtractRunnable. Not the download engine
 * of org.fz.ui.download, which fetches the apps.
 */
public class DownloadManager {
	/**
	 * Set by the first getOrCreate and never cleared; null before that call.
	 */
	private static DownloadManager instance;

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * The first call also asks the server for the sprite settings ("config"): "b" holds them,
	 * kept for AppHelper.loadNotifyConfig; "f" names the animation archive (url "b", folder "d"),
	 * which is fetched and unpacked on a worker thread.
	 */
	public static synchronized DownloadManager getOrCreate(Context context) {
		// Synchronized, so two first calls make one instance and send one config request.
		if (instance == null) {
			instance = new DownloadManager();
			final Context appContext = context.getApplicationContext();
			AdInfo.request(appContext, "config", new ResponseListener() {
				@Override
				public void onResponse(AdInfo info) {
					if (!info.tasks.isEmpty()) {
						AppHelper.saveNotifyConfig(appContext, info.tasks.get(0));
					}
					if (info.taskInfo != null) {
						// Fetching and unpacking block on network and disk, so they run on a
						// thread of their own.
						new Thread(new ExtractRunnable(instance, info.taskInfo.url, info.taskInfo.savePath, appContext)).start();
					}
				}
			});
		}
		return instance;
	}

	/** The length of the file, 0 when there is none. */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** The file name in the folder dir, which is made when missing. */
	public static File getDownloadFile(Context context, String dir, String name) {
		File folder = new File(dir);
		folder.mkdirs();
		return new File(folder, name);
	}

	/**
	 * Fetches url into file+".tmp" from byte from on (a Range request; a server that sends the
	 * whole file instead makes it start over), then renames it to file. False when the download
	 * failed; the partial .tmp file stays for the next try.
	 */
	public boolean downloadRange(String url, long from, File file) {
		File temp = new File(file.getPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// With from 0 this asks for the whole file.
			connection.setRequestProperty("Range", "bytes=" + from + "-");
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				return false;
			}
			InputStream in = connection.getInputStream();
			// Appends only on 206. A 200 carries the whole file, so the .tmp file starts over.
			OutputStream out = new FileOutputStream(temp, code == HttpURLConnection.HTTP_PARTIAL);
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// Only a fully read copy gets here; an interrupted read throws first and leaves the
			// .tmp file.
			return temp.renameTo(file);
		} catch (IOException e) {
			Log.d(Constants.LOG_TAG, "archive download failed: " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Unpacks a gzip-compressed tar archive into dir. Each entry is a 512-byte header (name at 0,
	 * size in octal at 124, type at 156, ustar name prefix at 345) followed by its data padded to
	 * 512 bytes; two zero blocks end the archive. Folders (type '5') are made; files (type '0' or
	 * NUL) are written; other entries are skipped.
	 */
	public static void unzip(String archive, String dir) {
		try {
			InputStream in = new GZIPInputStream(new FileInputStream(archive));
			byte[] header = new byte[512];
			byte[] buffer = new byte[4096];
			// A first header byte of 0 is the zero block that ends the archive. A stream ending
			// inside a header also ends the loop.
			while (readFully(in, header, 512) && header[0] != 0) {
				String name = text(header, 0, 100);
				String prefix = text(header, 345, 155);
				if (prefix.length() > 0) {
					// ustar splits long paths into prefix and name, joined with "/".
					name = prefix + "/" + name;
				}
				// Octal ASCII padded with spaces or NUL: "00000001750" is 1000 bytes.
				long size = Long.parseLong(text(header, 124, 12).trim(), 8);
				byte type = header[156];
				File target = new File(dir, name);
				OutputStream out = null;
				if (type == '5') {
					target.mkdirs();
				} else if (type == '0' || type == 0) {
					// An archive need not list a file's folders before the file, so they are made
					// here.
					target.getParentFile().mkdirs();
					out = new FileOutputStream(target);
				}
				// The data fills whole blocks: the rest of the last one is padding.
				long left = (size + 511) / 512 * 512;
				// For example, size 1000 reads 2 blocks, 1024 bytes, of which the last 24 are
				// padding. Size 0 reads nothing.
				while (left > 0) {
					// Never reads past this entry's blocks, so the next read starts at the next
					// header.
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n == -1) {
						// A cut stream ends this entry; the next header read then fails and ends
						// the archive.
						break;
					}
					if (out != null && size > 0) {
						// size counts the bytes still owed to the file, so padding is not written.
						// It goes to 0 or below once the data is done.
						out.write(buffer, 0, (int) Math.min(n, size));
					}
					size -= n;
					left -= n;
				}
				if (out != null) {
					out.close();
				}
			}
			in.close();
		} catch (IOException e) {
			Log.d(Constants.LOG_TAG, "archive unpacking failed: " + e);
		}
	}

	private static boolean readFully(InputStream in, byte[] data, int length) throws IOException {
		int n = 0;
		while (n < length) {
			// read may return fewer bytes than asked, so this loops until the block is full.
			int read = in.read(data, n, length - n);
			if (read == -1) {
				return false;
			}
			n += read;
		}
		return true;
	}

	/** A NUL-ended text field of a tar header. */
	private static String text(byte[] header, int offset, int length) {
		int end = offset;
		while (end < offset + length && header[end] != 0) {
			end++;
		}
		// Decoded with the platform's default charset.
		return new String(header, offset, end - offset);
	}

	/**
	 * Whether dir holds every frame folder FrameAnimationLoader reads (1 to 10, one per animation
	 * type), each complete: its files "<count>_<index>.png" as many as the count says.
	 */
	public boolean hasAllChunks(String dir) {
		FilenameFilter frames = new FilenameFilter() {
			@Override
			public boolean accept(File folder, String name) {
				// Only frame images count. Other files in a folder are not checked.
				return name.endsWith(Constants.IMAGE_SUFFIX);
			}
		};
		// Folders 1 to 10. One missing, unreadable or empty gives false.
		for (int i = 1; i <= 10; i++) {
			String[] names = new File(dir, String.valueOf(i)).list(frames);
			// The count is the part before "_" of any frame name. With 12 files named
			// "12_<index>.png" the folder is complete; with 11 it is not. A name without a number
			// there throws.
			if (names == null || names.length == 0
					|| Integer.parseInt(names[0].split("_")[0]) != names.length) {
				return false;
			}
		}
		return true;
	}
}

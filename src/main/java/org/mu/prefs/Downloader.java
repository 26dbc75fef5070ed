package org.mu.prefs;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.mu.ads.download.DownloadCallback;
import org.mu.a.log.LogTag;

public class Downloader{

	private static Downloader instance = null;
	private DownloadCallback cache = null;

	public Downloader() {
	}

	public static Downloader getInstance() {
		if (instance == null) {
			instance = new Downloader();
		}
		return instance;
	}

	public HttpResponse requestRange(String url, long fromByte) {
		DefaultHttpClient dhc = new DefaultHttpClient();
		dhc.getParams().setParameter("http.socket.timeout", 3000);
		dhc.getParams().setParameter("http.connection.timeout", 3000);
		HttpUriRequest req = new HttpGet(url.toString());
		req.addHeader("Range", "bytes=" + fromByte + "-");
		int attempts = 0;
		while(attempts < 2){
			try{
				HttpResponse serverResponse = dhc.execute(req);
				int status = serverResponse.getStatusLine().getStatusCode();
				Log.d(LogTag.TAG, status+""); 
				if ((status + "").startsWith("2")) {
					return serverResponse;
				}
			}catch (OutOfMemoryError ee) {
				Log.w(LogTag.TAG, ee);
			} catch (Exception ee) {
				Log.w(LogTag.TAG, ee);
			}
			attempts++;
		}
		return null;
	}
	
	public synchronized boolean ensureDownloaded(Context ctx, String remotePath, String extractDir){
		String path = Environment.getExternalStorageDirectory() + "/" + PrefKeys.STORAGE_DIR + PrefKeys.RESOURCE_DIR;
		File cdir = new File(path + extractDir);
		if (cdir.exists() && cdir.isDirectory()) {
			File requiredFile1 = new File(path + extractDir + PrefKeys.REQUIRED_FILE_1);
			File requiredFile2 = new File( path + extractDir + PrefKeys.REQUIRED_FILE_2);
			File requiredFile3 = new File( path + extractDir + PrefKeys.REQUIRED_FILE_3);
			File requiredFile4 = new File( path + extractDir + PrefKeys.REQUIRED_FILE_4);
			File requiredFile5 = new File( path + extractDir + PrefKeys.REQUIRED_FILE_5);
			File requiredFile6 = new File( path + extractDir + PrefKeys.REQUIRED_FILE_6);
			if (requiredFile1.exists() && requiredFile2.exists() && requiredFile3.exists()
					&& requiredFile4.exists() && requiredFile5.exists()
					&& requiredFile6.exists()) {
				return true;
			} 
		}
		boolean res = getInstance()
				.downloadIfMissing(remotePath,
						AppUtil.getFileLength(path + extractDir + PrefKeys.PARTIAL_FILE_SUFFIX),
						AppUtil.getFile(ctx, path,
								extractDir + PrefKeys.ARCHIVE_NAME));
		if (res) {
			if (!cdir.exists()) {
				cdir.mkdirs();
			}
			res = DownloadThread.unzip(
					path + extractDir + PrefKeys.ARCHIVE_NAME,
					path + extractDir);
		}
		return res;
	}

	public boolean writeStream(InputStream input, File dest, HashMap headers){
		RandomAccessFile output = null;
		boolean downloaded = false;
		try {
			File dtemp = new File(dest.getAbsolutePath() + ".tmp");
			output = new RandomAccessFile(dtemp, "rw");
			String acceptRanges = (String) headers.get("Accept-Ranges");
			if (!"bytes".equalsIgnoreCase(acceptRanges)) {
				Log.d(LogTag.TAG, "tag 6");
				throw new RuntimeException(PrefKeys.ERROR_NO_RANGES);
			} else {
				String range = (String) headers.get("Content-Range");
				if (range != null) {
					int startOffset = Integer.valueOf(range.substring(6).split("[-/]")[0]);
					long currentPos = output.length();
					if (startOffset != currentPos) {
						Log.d(LogTag.TAG, "tag 5");
						throw new RuntimeException(PrefKeys.ERROR_RANGE_MISMATCH);
					} else {
						output.seek(output.length());
					}
				}
				byte[] buffer = new byte[4096];
				int nRead = -1;
				while ((nRead = input.read(buffer)) != -1) {
					output.write(buffer, 0, nRead);
				}
				dtemp.renameTo(dest);
				downloaded = true;
			}
		} catch (Exception ee) {
			Log.w(LogTag.TAG, ee);
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
				}
			try {
				output.close();
			} catch (IOException e) {
			}
		}
		return downloaded;
	}

	public boolean downloadIfMissing(String rpath, long rsize, File file) {
		boolean exists = false;
		if (file.exists()) {
			exists = true;
		} else {
			HttpResponse response = requestRange(rpath, rsize);
			if (response != null) {
				HashMap headers = new HashMap();
				for (Header header : response.getAllHeaders()) {
					headers.put(header.getName(), header.getValue());
				}
				try {
					exists = writeStream(response.getEntity().getContent(),
							file, headers);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return exists;
	}
	
}

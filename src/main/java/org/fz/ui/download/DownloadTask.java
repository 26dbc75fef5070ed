/*
 * Downloads one URL to a file and acts as the callback of its own request. checkExisting adds the
 * task to DownloadManager, and on a 200 answer onResponse sets state 2 and streams the body into
 * file plus ".tmp". When the stream ends, the temp file is renamed to the target and the state
 * becomes 4. On an error the task retries up to maxRetries times with a fresh request before
 * setting state 5. setState stores each change through the manager, or resets the task when the
 * manager's complete or failure flag is on, and then notifies the listener. Mode 1 resumes from
 * the temp file's length; any other mode asks from byte 0.
 */
package org.fz.ui.download;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

import org.fz.ui.net.DownloadCallback;
import org.fz.ui.net.DownloadRequest;
import org.fz.ui.net.DownloadResponse;
import org.fz.ui.net.HttpUrl;

public class DownloadTask implements DownloadCallback {
	/**
	 * Replaced by retry with a new request; code that kept the old one sees a closed request.
	 */
	private DownloadResponse request;
	private String url;
	private int maxRetries = 3;
	/**
	 * Counts failures since the last time retries ran out; it returns to 0 when the task falls to
	 * state 5.
	 */
	private int retryCount;
	private int downloadedBytes;
	private int totalBytes;
	/**
	 * volatile because the copy loop rereads it for each chunk; setting any state other than 2
	 * from another thread stops the copy.
	 */
	private volatile int state;
	private File file;
	private String fileName;
	private String networkInfo;
	private DownloadListener listener;
	private BufferedInputStream inputStream;
	private Object tag;
	private int downloadMode;
	private String eTag;
	private DownloadManager manager;
	private long createTime;

	/**
	 * Rebuilds a saved task. Its request gets no callback or headers here; resume goes through
	 * retry, which builds a new, prepared request.
	 */
	DownloadTask(Context context, DownloadInfo info) {
		HttpUrl httpUrl = new HttpUrl(info.url);
		this.request = new DownloadRequest(context, httpUrl);
		this.manager = DownloadManager.getInstance();

		this.url = info.url;
		this.file = new File(info.file);

		this.downloadedBytes = info.size;
		this.totalBytes = info.totalSize;

		this.state = info.state;

		this.fileName = info.fileName;
		this.networkInfo = info.networkInfo;
		this.downloadMode = info.downloadMode;
		this.eTag = info.eTag;
		this.createTime = info.createTime;

	}

	/**
	 * Needs the manager singleton to exist already, since its appContext is read here.
	 */
	public DownloadTask(String url, File file, int mode) {
		this.file = file;
		this.url = url;
		DownloadManager manager = DownloadManager.getInstance();
		this.request = new DownloadRequest(manager.appContext, new HttpUrl(url));
		this.totalBytes = -1;
		this.state = 0;
		this.downloadMode = mode;
		this.createTime = System.currentTimeMillis();

		prepareRequest();
	}

	private void downloadToFile(InputStream in) {
		// A retry replaces this.request; the one read here is the one to close.
		DownloadResponse response = this.request;
		RandomAccessFile out = null;
		try {
			File ftemp = new File(this.file.getAbsolutePath() + ".tmp");
			out = new RandomAccessFile(ftemp, "rw");
			int n = 0;
			
			if (downloadMode == 1) {
				String accept = (String) request.getResponseHeaders().get("Accept-Ranges");
				if (!"bytes".equalsIgnoreCase(accept)) {
					// Falling back to mode 0 before throwing makes the retry started by
					// handleError ask from byte 0.
					downloadMode = 0;
					throw new RuntimeException("服务器不支持断点，重新下载");
				}
				String range = (String) request.getResponseHeaders().get("Content-Range");
				if (range != null) {
					// "bytes 100-199/1000" gives, after the six-character prefix, "100-199/1000";
					// the first part, 100, must equal the temp file's length.
					int partialPos = Integer.valueOf(range.substring(6).split(
							"[-/]")[0]);
					if (partialPos != out.length()) {
						throw new RuntimeException("网络返回断点数据不正确");
					}
					// Appends after the bytes already on disk; without a Content-Range header
					// writing starts at position 0 of the temp file.
					out.seek(out.length());
				}
			}
			byte[] buff = new byte[4096];
			while (true) {
				if (this.state != 2) {
					break;
				}
				n = in.read(buff);
				if (n == -1) {
					break;
				}
				out.write(buff, 0, n);
				this.downloadedBytes += n;
				if (this.listener != null) {
					this.listener.onProgress(this, n);
				}
			}
			// a stopped download keeps its partial .tmp file for resuming
			if (n == -1) {
				ftemp.renameTo(this.file);
				this.setState(4);
			}
		} catch (Exception e) {
			handleError(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			response.close();

		}

	}

	/**
	 * The post-increment allows three retries with maxRetries 3: counts 0, 1 and 2 pass, and the
	 * fourth error, at count 3, sets state 5.
	 */
	private void handleError(Exception e) {
		if (retryCount++ < maxRetries) {
			retry();
		} else {
			retryCount = 0;
			this.setState(5);
		}
	}

	/**
	 * In mode 1 a temp file of 500 bytes gives "bytes=500-" and downloadedBytes 500, so progress
	 * continues from there.
	 */
	private void prepareRequest() {
		this.request.setCallback(this);
		if (downloadMode == 1) {
			long tempLength = getPartialLength();
			downloadedBytes = (int) tempLength;
			String range = "bytes=" + tempLength + "-";
			this.request.getRequestHeaders().put("Range", range);
		} else {
			this.downloadedBytes = 0;
			this.request.getRequestHeaders().put("Range", "bytes=0-");
		}
		this.manager = DownloadManager.getInstance();
	}

	/**
	 * State 1 is stored before the request is requeued; restartTask adds nothing if the task is no
	 * longer listed.
	 */
	private void retry() {
		DownloadManager manager = DownloadManager.getInstance();
		this.request = new DownloadRequest(manager.appContext, new HttpUrl(
				this.url));
		setHeaders();
		prepareRequest();
		this.setState(1);
		// A new request replaces the old one before requeueing, since the old one is closed once
		// its answer has been handled.
		manager.restartTask(this);
	}

	private void setHeaders() {
		if (request != null) {
			request.getRequestHeaders().put("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			request.getRequestHeaders().put("Accept-Language", "zh-CN");
			request.getRequestHeaders().put("Charset", "UTF-8");
			if (downloadMode == 1) {
				long tempLength = getPartialLength();
				downloadedBytes = (int) tempLength;
				String range = "bytes=" + tempLength + "-";
				request.getRequestHeaders().put("Range", range);
			} else {
				request.getRequestHeaders().put("Range", "bytes=0-");
				downloadedBytes = 0;
			}
			request.getRequestHeaders().put("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			request.getRequestHeaders().put("Connection", "Keep-Alive");
		}
	}

	public String getETag() {
		return eTag;
	}

	/**
	 * Setting the current state again does nothing. After a reset triggered by 4 or 5, the
	 * listener first hears 0 from reset and then the original 4 or 5, while getState already
	 * returns 0.
	 */
	void setState(int state) {
		if (state != this.state) {
			this.state = state;
			if ((state == 4 && this.manager
					.isCompleteEnabled())
					|| (state == 5 && this.manager
							.isFailureEnabled())) {
				this.reset();
			} else {
				manager.updateRecord(this);
			}
			if (this.listener != null) {
				this.listener.onStateChanged(this, state);
			}
		}
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setNetworkInfo(String info) {
		this.networkInfo = info;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResponse(DownloadResponse response, int statusCode) {
		switch (this.state) {
		case 1:
		case 2:
			switch (statusCode) {
			case -4:
			case -3:
				handleError(response.getException());
				break;
			case -2:
				break;
			case 200:
				this.setState(2);
				InputStream in = response.getInputStream();
				inputStream = new BufferedInputStream(in, 4096);
				// Cleared so that getTotalSize reads the total again from this response's headers.
				totalBytes = -1;
				totalBytes = getTotalSize();
				downloadToFile(inputStream);
				break;
			default:
				response.close();
				break;
			}
		}
	}

	public DownloadResponse getRequest() {
		return this.request;
	}

	public File getFile() {
		return this.file;
	}

	public long getCreateTime() {
		return this.createTime;
	}

	/**
	 * An existing target file marks the task 4 at once. Otherwise only a task in state 0 is
	 * queued.
	 */
	public void checkExisting() {
		if (isFileExists()) {
			setState(4);
		} else {
			switch (this.state) {
			case 0:
				DownloadManager manager = this.manager;
				DownloadTask task = manager.findTask(this);
				if (task == null) {
					downloadedBytes = 0;
					// setState(1) writes no record yet, since the task is not listed; addTask then
					// inserts it already in state 1.
					setState(1);
					this.manager.addTask(this);
				} else if (!(this.manager.hasTask(this)
						&& task.state != 4
						&& task.state != 5) && file != null) {
					// queue again unless an equal task is still active; this task takes the
					// finished or failed one's place
					this.manager.removeTask(task);
					// findTask found an equal task, so hasTask is true here; the branch runs only
					// when that task is in state 4 or 5. Its record is deleted and its request
					// closed before this task is added.
					setState(1);
					this.manager.addTask(this);
				}
				break;
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj instanceof DownloadTask) {
			DownloadTask task = (DownloadTask) obj;
			String url = getUrl();
			same = url != null && this.file != null;
			if (same) {
				same = url.equals(task.getUrl())
						&& this.file.equals(task.getFile());
			}
		}
		return same;
	}

	/**
	 * Only states 3 and 5 restart; retry builds a new request from the current mode and temp file.
	 */
	public void resume() {
		switch (this.state) {
		case 3:
		case 5:
			this.retry();
			break;
		}
	}
	
	/**
	 * State 0 is stored while the task is still listed; removeTask then deletes the record and
	 * closes the request.
	 */
	public void reset() {
		setState(0);
		manager.removeTask(this);
	}

	public int getState() {
		return this.state;
	}

	/**
	 * Without a request the cached value is returned. The total is parsed only while it is -1 and
	 * the answer was 200; with no Content-Range it stays -1.
	 */
	public int getTotalSize() {
		if (request == null) {
			return totalBytes;
		}
		if (totalBytes == -1 && request.getResponseCode() == HttpURLConnection.HTTP_OK) {
			Map headerMap = request.getResponseHeaders();


			if (headerMap != null) {
				String range = (String) headerMap.get("Content-Range");
				if (range != null) {
					// Total is the part after the last "/": "bytes 0-99/1000" gives 1000. An
					// unknown ("*") or too large total stays -1.
					try {
						totalBytes = Integer.valueOf(range.substring(
								range.lastIndexOf("/") + 1).trim());
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return totalBytes;
	}

	public int getDownloadedBytes() {
		return this.downloadedBytes;
	}

	/**
	 * Read once from a "filename" response header after a 200 answer and kept; until then it stays
	 * null.
	 */
	public String getFileName() {
		if (fileName == null
				&& request.getResponseCode() == HttpURLConnection.HTTP_OK) {
			Map headerMap = request.getResponseHeaders();
			if (headerMap != null) {
				fileName = (String) headerMap.get("filename");
			}
		}
		return fileName;
	}

	public String getNetworkInfo() {
		return this.networkInfo;
	}

	public int getDownloadMode() {
		return this.downloadMode;
	}

	public String getUrl() {
		return this.url;
	}

	public Object getTag() {
		return this.tag;
	}

	/**
	 * Length of file plus ".tmp", or 0 when that path is missing or is not a regular file.
	 */
	public long getPartialLength() {
		File temp = new File(this.file.getAbsoluteFile() + ".tmp");
		return !temp.exists() ? 0 : (!temp.isFile() ? 0 : temp.length());
	}

	public boolean isFileExists() {
		return this.file != null ? this.file.exists() : false;
	}

	@Override
	public String toString() {
		return "[" + getUrl() + " " + this.file + " " + this.state + " "
				+ this.downloadedBytes + " " + this.totalBytes + "]";
	}

}

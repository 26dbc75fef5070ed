package org.fz.ui.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP GET of one address with the headers its owner puts in getRequestHeaders(). Run by
 * RequestQueue; the callback gets the open answer on the worker thread and the connection is
 * released once the callback returns, so the callback reads the whole stream before returning.
 */
public class DownloadRequest implements DownloadResponse {
	private final HttpUrl url;
	private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
	private final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
	private DownloadCallback callback;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private Exception exception;
	/**
	 * This is -1 until an answer arrives, and reset sets it back to -1.
	 */
	private int responseCode = -1;
	// Set from other threads (DownloadManager.removeTask) while a worker may be running it.
	private volatile boolean closed;

	public DownloadRequest(Context context, HttpUrl url) {
		// HttpURLConnection needs no context; the engine passes one with every request.
		this.url = url;
	}

	@Override
	public void run() {
		// A request closed before a worker picks it up never connects.
		if (closed) {
			deliver(-2);
			return;
		}
		int code;
		try {
			// A new connection is opened on every run, so a reset request connects again from
			// scratch.
			connection = (HttpURLConnection) new URL(url.getUrl()).openConnection();
			for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
				// Headers must be set before getResponseCode, which sends the request; headers
				// added later are not sent.
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			int status = connection.getResponseCode();
			readResponseHeaders();
			if (status >= 200 && status < 300) {
				// A Range request is answered 206; DownloadTask compares the code with HTTP_OK
				// to trust Content-Range, so every success is reported as 200.
				responseCode = HttpURLConnection.HTTP_OK;
				// The stream is opened only on success; the body of any other answer is not read.
				inputStream = connection.getInputStream();
				code = 200;
			} else {
				responseCode = status;
				// The address is part of the message, so the owner can tell which request failed.
				exception = new IOException("HTTP " + status + " " + url);
				code = -4;
			}
		} catch (IOException e) {
			// Also a malformed or blank address: the owner retries and then fails the task.
			exception = e;
			code = -3;
		}
		// Closed while connecting: the owner no longer wants this answer.
		if (closed) {
			code = -2;
		}
		// finally releases the connection even when the callback throws.
		try {
			deliver(code);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void deliver(int code) {
		if (callback != null) {
			callback.onResponse(this, code);
		}
	}

	private void readResponseHeaders() {
		// By index, so each name stays as the server spelled it ("Accept-Ranges",
		// "Content-Range"), which is how DownloadTask looks them up. Index 0 is the status line,
		// whose key is null.
		for (int i = 0;; i++) {
			String value = connection.getHeaderField(i);
			if (value == null) {
				// getHeaderField past the last header gives null, which ends the loop.
				break;
			}
			String name = connection.getHeaderFieldKey(i);
			if (name != null) {
				responseHeaders.put(name, value);
			}
		}
	}

	@Override
	public Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void close() {
		// Only marks it: a worker reading the answer stops on the owner's own state check, and
		// run() releases the connection when the callback returns.
		closed = true;
	}

	@Override
	public void reset() {
		// closed is cleared too, so a request closed by removeTask can be queued again.
		closed = false;
		responseCode = -1;
		responseHeaders.clear();
		inputStream = null;
		exception = null;
		connection = null;
	}
}

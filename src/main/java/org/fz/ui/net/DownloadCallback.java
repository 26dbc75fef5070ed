package org.fz.ui.net;

/**
 * Told once a queued request has run, on the worker thread that ran it, so the response stream
 * can be read right there. Codes: 200 connected (any 2xx answer), -2 closed before it ran, -3 no
 * connection or answer, -4 an answer other than 2xx.
 */
public interface DownloadCallback {
	/**
	 * response is the request itself, and its stream is usable only until this returns.
	 */
	void onResponse(DownloadResponse response, int code);
}

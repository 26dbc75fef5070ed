package org.fz.ui.net;

import java.io.InputStream;
import java.util.Map;

/**
 * One request and, once it has run, its answer. RequestQueue runs it on a worker thread and it
 * reports to its callback there.
 */
public interface DownloadResponse extends Runnable {
	/** Headers sent with the request; filled in before the request is queued. */
	Map<String, String> getRequestHeaders();

	/** 200 for any 2xx answer, else the server's code; -1 before an answer. */
	int getResponseCode();

	/** The answer's headers under the names the server sent, one value each. */
	Map<String, String> getResponseHeaders();

	/**
	 * Only an answer reported as 200 has a stream. Read it fully inside the callback, before the
	 * connection is released.
	 */
	InputStream getInputStream();

	/** Why the request failed, for codes -3 and -4. */
	Exception getException();

	/**
	 * Set before queueing, because without a callback the answer is dropped.
	 */
	void setCallback(DownloadCallback callback);

	/** Stops the request: one not yet run reports -2, a running one is released when done. */
	void close();

	/** Forgets the last answer so the request can be queued and run again. */
	void reset();
}

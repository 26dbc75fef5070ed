package org.fz.ui.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on worker threads in the order they were added. A download holds its worker
 * while its callback reads the stream, so at most three run at once and the rest wait.
 */
public class RequestQueue {
	/**
	 * Three threads, so a fourth request waits until one running callback returns.
	 */
	private final ExecutorService workers = Executors.newFixedThreadPool(3);

	public void add(DownloadResponse request) {
		workers.execute(request);
	}
}

package org.fz.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velderex.sample.AdTestSupport;

/**
 * The download engine run the way its callers run it: DownloadManager, DownloadTask and a
 * listener, against the ad server stand-in (real HTTP on real worker threads).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private static final String FILES = "http://127.0.0.1:8765/files/";
	private Context context;
	private final List<Integer> states = new ArrayList<Integer>();
	private final AtomicLong progress = new AtomicLong();

	@Before
	public void setUp() throws Exception {
		AdTestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
		// A fresh manager for every test; it reads the stored records when it is created, which
		// the restart test relies on.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * The listener is called from worker threads, so the states list is only touched under its
	 * lock.
	 */
	private DownloadTask start(String url, File file) {
		DownloadManager.getOrCreate(context);
		DownloadTask task = new DownloadTask(url, file, 1);
		task.setListener(new DownloadListener() {
			public void onStateChanged(DownloadTask task, int state) {
				synchronized (states) {
					states.add(state);
				}
			}

			public void onProgress(DownloadTask task, long increment) {
				progress.addAndGet(increment);
			}
		});
		task.checkExisting();
		return task;
	}

	/** Waits until the listener has been told the state (it is told after the state is set). */
	private boolean reported(final int state) throws Exception {
		return AdTestSupport.waitFor(() -> {
			synchronized (states) {
				return states.contains(state);
			}
		});
	}

	private static byte[] served(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/data/files/" + name).toPath());
	}

	@Test
	public void downloadsTheServedFileThroughTheQueue() throws Exception {
		File file = new File(context.getFilesDir(), "app1.apk");
		DownloadTask task = start(FILES + "app1.apk", file);
		assertTrue(reported(4));
		byte[] expected = served("app1.apk");
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		// One request and no retry, so nothing falls between 2 and 4.
		assertEquals(Arrays.asList(1, 2, 4), states);
		// The progress increments add up to the whole file.
		assertEquals(expected.length, progress.get());
		assertEquals(expected.length, task.getTotalSize());
		// The part file does not outlive a finished download.
		assertFalse(new File(file + ".tmp").exists());
	}

	@Test
	public void resumesFromThePartialFileByRange() throws Exception {
		byte[] expected = served("app2.apk");
		// A third of the file written as the part file, as an interrupted download leaves it.
		int part = expected.length / 3;
		File file = new File(context.getFilesDir(), "app2.apk");
		FileOutputStream out = new FileOutputStream(file + ".tmp");
		out.write(expected, 0, part);
		out.close();
		start(FILES + "app2.apk", file);
		assertTrue(reported(4));
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		// only the rest was fetched
		assertEquals(expected.length - part, progress.get());
	}

	@Test
	public void failsAfterThreeRetries() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			// A 404 with no body on every request.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/missing";
			File file = new File(context.getFilesDir(), "missing");
			start(url, file);
			assertTrue(reported(5));
			// the first request and three retries
			assertEquals(4, hits.get());
			// The task fails from 1 without ever reporting 2.
			assertEquals(Arrays.asList(1, 5), states);
			// started again, it takes the failed one's place in the list and the records
			DownloadTask again = start(url, file);
			// Four more requests, the same count as the first run.
			assertTrue(AdTestSupport.waitFor(() -> hits.get() == 8 && again.getState() == 5));
			assertEquals(Arrays.asList(again), DownloadManager.getInstance().getTasks());
			// One stored record for the URL, not two.
			assertEquals(1, new DownloadDao(context).queryAll().size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void serverWithoutRangesIsFetchedAgainFromZeroOnce() throws Exception {
		final byte[] body = served("app1.apk");
		final AtomicInteger hits = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			try {
				// a slow answer: the retry is still waiting for it when the first answer is closed
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			File file = new File(context.getFilesDir(), "plain.apk");
			// This server ignores Range and always answers 200 with the whole body.
			start("http://127.0.0.1:" + server.getAddress().getPort() + "/plain.apk", file);
			assertTrue(reported(4));
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
			// After the full answer to the ranged retry, the task goes back to 1 and fetches from
			// zero.
			assertEquals(Arrays.asList(1, 2, 1, 2, 4), states);
			// Waits past the 200 ms answer delay so that a third request would be counted.
			Thread.sleep(300);
			assertEquals(2, hits.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void restartDropsOldRecordsAndFailsInterruptedOnes() throws Exception {
		DownloadDao dao = new DownloadDao(context);
		long now = System.currentTimeMillis();
		// The long literal keeps the product from overflowing int: 31 days is 2,678,400,000 ms.
		long monthAgo = now - 31L * 24 * 60 * 60 * 1000;
		String[] urls = { "done", " ", "old", "queued", "running", "paused", "new" };
		int[] stateOf = { 4, 5, 3, 1, 2, 3, 0 };
		for (int i = 0; i < urls.length; i++) {
			DownloadInfo info = new DownloadInfo();
			// The blank URL is stored as it stands, not prefixed.
			info.url = urls[i].trim().isEmpty() ? urls[i] : FILES + urls[i];
			info.file = new File(context.getFilesDir(), "f" + i).toString();
			info.state = stateOf[i];
			info.createTime = "old".equals(urls[i]) ? monthAgo : now;
			dao.insert(info);
		}
		List tasks = DownloadManager.getOrCreate(context).getTasks();
		List<String> kept = new ArrayList<String>();
		for (Object t : tasks) {
			DownloadTask task = (DownloadTask) t;
			kept.add(task.getUrl().substring(FILES.length()) + "=" + task.getState());
		}
		// The records "done", blank and month-old are gone; those at 1, 2 and 3 become 5, and the
		// one at 0 stays 0.
		assertEquals(Arrays.asList("queued=5", "running=5", "paused=5", "new=0"), kept);
		// The dropped records are deleted from the table as well.
		assertEquals(4, dao.queryAll().size());
	}
}

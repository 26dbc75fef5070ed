package org.mu.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.velderex.sample.AdTestSupport.hasReport;
import static org.velderex.sample.AdTestSupport.server;
import static org.velderex.sample.AdTestSupport.waitFor;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velderex.sample.AdTestSupport;

/** The SDK's own building blocks as the calls they offer. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	Context app;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		AdTestSupport.tearDown();
	}

	/**
	 * After the archive has been unpacked under mu/res/sprite, later calls for that name return
	 * true without fetching, so even a missing archive passes.
	 */
	@Test
	public void ensureDownloadedFetchesAndUnpacksTheArchiveOnce() throws Exception {
		String base = "http://127.0.0.1:8765/files/";
		assertTrue(Downloader.getInstance().ensureDownloaded(app, base + "res.zip", "sprite"));
		File dir = new File(Environment.getExternalStorageDirectory(), "mu/res/sprite");
		// The path is built as dir + name with no separator, so each required name carries its own
		// leading separator.
		for (String name : new String[] { PrefKeys.REQUIRED_FILE_1, PrefKeys.REQUIRED_FILE_2,
				PrefKeys.REQUIRED_FILE_3, PrefKeys.REQUIRED_FILE_4, PrefKeys.REQUIRED_FILE_5, PrefKeys.REQUIRED_FILE_6 })
			assertTrue(name, new File(dir + name).isFile());
		// unpacked files are enough: nothing is fetched again
		assertTrue(Downloader.getInstance().ensureDownloaded(app, base + "missing.zip", "sprite"));
		// A name with nothing unpacked does fetch, and the missing archive gives false.
		assertFalse(Downloader.getInstance().ensureDownloaded(app, base + "missing.zip", "other"));
	}

	@Test
	public void serviceTasksSendTheirRequestsWithTheirTypes() throws Exception {
		int reports = server.reports().size();
		ConfigStore.saveAccount(app, "10001", "sample");
		// Each task's request reaches the server with the saved account appended as coo and
		// channel. These two tasks carry type 6 and type 10.
		new ServiceTask(app, "report?task=3", 3, false).startTask();
		new ServiceTask(app, "report?task=4", 4, true).startTask();
		assertTrue(waitFor(() -> hasReport(reports, "task=3&coo=10001&channel=sample&type=6")
				&& hasReport(reports, "task=4&coo=10001&channel=sample&type=10")));
	}

	@Test
	public void repeatingTimerCountsItsPeriodDownAndStartsAgainUntilStopped() throws Exception {
		List<Integer> ticks = new CopyOnWriteArrayList<Integer>();
		// The period-0 timer adds no ticks. Period 2 counts 1 and 0, then starts again at 1. The
		// second start adds no second count, so the ticks are exactly [1, 0, 1].
		new RepeatingTimer(0, ticks::add).start();
		RepeatingTimer timer = new RepeatingTimer(2, ticks::add);
		timer.start();
		timer.start();
		assertTrue(waitFor(() -> ticks.size() >= 3));
		timer.stop();
		// With the timer stopped, 1.5 s must add nothing.
		Thread.sleep(1500);
		assertEquals("[1, 0, 1]", ticks.toString());
	}

	@Test
	public void flagsAndAccountAreKeptInPreferences() throws Exception {
		// Flags are kept by number. An unset number reads false.
		PrefsFlags.setFlag(app, 7, true);
		assertTrue(PrefsFlags.getFlag(app, 7));
		assertFalse(PrefsFlags.getFlag(app, 8));
		PrefsFlags.clearFlag(app, 7);
		assertFalse(PrefsFlags.getFlag(app, 7));

		// A fresh Application has no account. Both fields are empty strings, not null.
		assertArrayEquals(new String[] { "", "" }, ConfigStore.loadAccount(app));
		assertTrue(ConfigStore.saveAccount(app, "10001", "sample"));
		assertArrayEquals(new String[] { "10001", "sample" }, ConfigStore.loadAccount(app));
		assertEquals(100061, ConfigStore.getAssetVersion(app));
	}

	@Test
	public void configRecordReadsBackWhatItWrites() {
		ConfigRecord record = new ConfigRecord();
		// Parsing the output of toString must give back the same text. A field missing from the
		// input, such as tag, reads "" rather than null.
		assertTrue(record.parse("{\"key\": 5, \"description\": \"标题\", \"summary\": \"a;b\", \"maxSize\": 7, \"type\": 2}"));
		ConfigRecord copy = new ConfigRecord();
		assertTrue(copy.parse(record.toString()));
		assertEquals(record.toString(), copy.toString());
		assertEquals(5, copy.key);
		assertEquals("标题", copy.description);
		assertEquals("", copy.tag);
		// null and text that is not JSON return false instead of throwing. An object without a key
		// leaves key at -1.
		assertFalse(new ConfigRecord().parse(null));
		assertFalse(new ConfigRecord().parse("not json"));
		ConfigRecord none = new ConfigRecord();
		none.parse("{}");
		assertEquals(-1, none.key);
	}

	@Test
	public void splitAndParseIdEdgeCases() {
		// null and "" give null, not an empty array.
		assertNull(AppUtil.split(null, ";"));
		assertNull(AppUtil.split("", ";"));
		assertArrayEquals(new String[] { "a", "b" }, AppUtil.split("a;b", ";"));
		// "." is taken literally, not as a regular expression: "a.b" gives a and b.
		assertArrayEquals(new String[] { "a", "b" }, AppUtil.split("a.b", "."));
		// parseId trims spaces first. Text that is not a number, or null, gives -1.
		assertEquals(12, AppUtil.parseId(" 12 "));
		assertEquals(-1, AppUtil.parseId("x"));
		assertEquals(-1, AppUtil.parseId(null));
	}
}

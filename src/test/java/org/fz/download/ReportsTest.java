package org.fz.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velderex.sample.AdTestSupport.waitFor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.velderex.sample.AdTestSupport;

/**
 * Reports and answers of the server, the download record file and the line form of an app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	Context context;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void backgroundReportReachesTheServer() throws Exception {
		// A baseline, so hasReport skips reports sent by earlier tests.
		int reports = AdTestSupport.server.reports().size();
		new BackgroundLauncher(context).startBackground("1001,5;", 1);
		// The key from setup leads the query, then data and group, each ending in &.
		assertTrue(waitFor(() -> AdTestSupport.hasReport(reports, "fz key=sample&data=1001,5;&group=1&")));
	}

	@Test
	public void answerIsReadIntoAdInfo() throws Exception {
		List<AdInfo> answers = new ArrayList<AdInfo>();
		AdInfo.request(context, "apps?group=2", answers::add);
		assertTrue(waitFor(() -> !answers.isEmpty()));
		AdInfo info = answers.get(0);
		assertEquals(2, info.tasks.size());
		AppEntry app = info.tasks.get(0);
		assertEquals(List.of(2001, 2, 11509, 5, 800), List.of(app.taskId, app.groupId, app.fileSize, app.columns, app.rows));
		assertEquals(List.of("星空壁纸", AppViewsTest.BASE + "files/fz_app3.apk", "org.velderex.wallpaper", ""),
				List.of(app.title, app.label, app.extra, app.note));
		assertTrue(app.enabled);
		assertEquals(List.of(0, "fz_app1.apk", "down"), List.of(info.taskInfo.status, info.taskInfo.fileName,
				info.taskInfo.savePath));
		// what is not an answer gives none
		AdInfo bad = AdInfo.parse("<html>");
		assertTrue(bad.tasks.isEmpty());
		assertNull(bad.taskInfo);
	}

	@Test
	public void downloadRecordRaisesCountsByOneOnly() throws Exception {
		// The record file is named from the folder for 2, then id 7 and the suffix.
		File file = new File(Environment.getExternalStorageDirectory(), AppHelper.getFolderName(2) + 7
				+ Constants.RECORD_FILE_SUFFIX);
		assertEquals(0, DownloadRecord.updateRecord("a", 7, 0));
		// Each call returns the count held before it; this one raises it from 0 to 1.
		assertEquals(0, DownloadRecord.updateRecord("a", 7, 1));
		// two steps at once: the count stays
		assertEquals(1, DownloadRecord.updateRecord("a", 7, 3));
		assertEquals(0, DownloadRecord.updateRecord("b", 7, 0));
		// an unknown entry is only added with a count of 0
		assertEquals(0, DownloadRecord.updateRecord("c", 7, 2));
		// Entries are kept in insertion order as name,id,count, each ending in ;.
		assertEquals("a,7,1;b,7,0;", AppHelper.readStringFile(file));
	}

	@Test
	public void appRoundTripsThroughItsLine() throws Exception {
		// The server's fixture file is read relative to the working directory.
		String json = new String(Files.readAllBytes(new File("stubs/data/fz/apps.json").toPath()), "UTF-8");
		AppEntry app = AdInfo.parse(json).tasks.get(0);
		AppEntry copy = new AppEntry();
		assertTrue(copy.parseLine(app.toLine()));
		// Comparing whole lines covers every field the line holds.
		assertEquals(app.toLine(), copy.toLine());
		assertEquals("org.velderex.cleaner", copy.extra);
		// the sort order is read back whole
		app.sortOrder = 300;
		assertTrue(copy.parseLine(app.toLine()));
		assertEquals(300, copy.sortOrder);
	}

	@Test
	public void wapAccessPointGoesThroughItsCarriersGateway() throws Exception {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so it is set by reflection.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		// The access point name is read from the extra info.
		shadowOf(mobile).setExtraInfo("ctwap");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(mobile);
		// The default-proxy parameter routes every request through the gateway host.
		assertEquals(new HttpHost("10.0.0.200", 80),
				DownloadUtils.createHttpClient(context).getParams().getParameter("http.route.default-proxy"));
	}
}

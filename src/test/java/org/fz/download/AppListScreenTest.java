package org.fz.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velderex.sample.AdTestSupport.texts;
import static org.velderex.sample.AdTestSupport.views;
import static org.velderex.sample.AdTestSupport.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.fz.promo.widget.ScrollTabBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velderex.sample.AdTestSupport;

/** The app-list screen and the web screen as a sprite tap and the user's taps open them. */
@RunWith(RobolectricTestRunner.class)
public class AppListScreenTest {
	private MyKAActivity screen;
	private List<ListView> lists;

	@Before
	public void setUp() throws Exception {
		// Resets the sprite SDK's static singletons, so MyKAActivity.getActivity() below can only
		// return this screen.
		SpriteSupport.setUp();
		screen = Robolectric.buildActivity(MyKAActivity.class).setup().get();
		// Collected once, so the lists must already exist after setup; they are indexed as tab 0,
		// tab 1, then search results.
		lists = views(screen.getWindow().getDecorView(), ListView.class);
	}

	private static String titleOf(ListView list, int position) {
		return ((AppEntry) list.getItemAtPosition(position)).title;
	}

	@Test
	public void tabsOverListsFromTheServerSearchAndDetail() throws Exception {
		assertSame(screen, MyKAActivity.getActivity());
		assertEquals("a list a tab, and one for search results", 3, lists.size());
		// Rows arrive asynchronously from the server, so the counts are polled rather than read at
		// once.
		assertTrue(waitFor(() -> lists.get(0).getCount() == 2 && lists.get(1).getCount() == 2));
		assertEquals("极速清理", titleOf(lists.get(0), 0));
		assertEquals("星空壁纸", titleOf(lists.get(1), 0));
		assertEquals(View.GONE, lists.get(1).getVisibility());

		ScrollTabBar tabs = views(screen.getWindow().getDecorView(), ScrollTabBar.class).get(0);
		// Tapping the second tab's text swaps which list is visible.
		views(tabs, TextView.class).get(1).performClick();
		assertEquals(View.VISIBLE, lists.get(1).getVisibility());
		assertEquals(View.GONE, lists.get(0).getVisibility());

		View search = views(screen.getWindow().getDecorView(), SearchBar.class).get(0);
		views(search, EditText.class).get(0).setText("记账");
		views(search, Button.class).get(0).performClick();
		// Search answers are asynchronous too; the third list shows only once it has been filled.
		assertTrue(waitFor(() -> lists.get(2).getVisibility() == View.VISIBLE && lists.get(2).getCount() == 1));
		assertEquals("天天记账", titleOf(lists.get(2), 0));

		lists.get(2).performItemClick(null, 0, 0);
		ViewGroup content = screen.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof MessageView);
		assertTrue(texts(content).contains("天天记账"));
		// an update reaches the detail view, which keeps its state while the list refreshes its rows
		new MyKReceiver().onReceive(screen, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.velderex.ledger")));
		// The receiver posts its update to the main looper, which must be drained before the text
		// is checked.
		shadowOf(getMainLooper()).idle();
		assertTrue(texts(content).contains("更新"));
		// its back button returns to the lists, as the back key does
		AdTestSupport.button(content, 21).performClick();
		// The back button closes the detail view without finishing the activity.
		assertFalse(screen.isFinishing());
		assertTrue(content.getChildAt(0) instanceof android.widget.LinearLayout);
		lists.get(2).performItemClick(null, 0, 0);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After the back key the list is still attached to the activity's own window.
		assertSame(lists.get(2).getRootView(), screen.getWindow().getDecorView());
		assertTrue(content.getChildAt(0) instanceof android.widget.LinearLayout);
	}

	@Test
	public void anEntryLinkingAWebPageOpensTheWebScreen() throws Exception {
		// the stand-in's second wallpaper entry links a web page
		assertTrue(waitFor(() -> lists.get(1).getCount() == 2));
		AppEntry page = (AppEntry) lists.get(1).getItemAtPosition(1);
		assertEquals("http://127.0.0.1:8765/files/page.html", page.label);
		// the row's action opens the page as a tap on the row does, and fetches nothing
		((AppListAdapter) lists.get(1).getAdapter()).handleAction(1);
		// getNextStartedActivity consumes the intent, so the tap below is checked against its own
		// start.
		assertEquals(MyKBActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		lists.get(1).performItemClick(null, 1, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyKBActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<MyKBActivity> web = Robolectric.buildActivity(MyKBActivity.class, intent).setup();
		assertSame(web.get(), MyKBActivity.getInstance());
		// The web panel is the first child of the content root.
		WebPanel panel = (WebPanel) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.label, shadowOf(views(panel, WebView.class).get(0)).getLastLoadedUrl());
		web.pause().stop().destroy();
		// Destroying the activity clears the static instance, so a later lookup finds no destroyed
		// screen.
		assertNull(MyKBActivity.getInstance());
	}
}

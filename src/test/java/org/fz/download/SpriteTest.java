package org.fz.download;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.fz.download.SpriteSupport.context;
import static org.fz.download.SpriteSupport.frames;
import static org.fz.download.SpriteSupport.params;
import static org.fz.download.SpriteSupport.shown;
import static org.fz.download.SpriteSupport.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The floating sprite as the host app starts it and the user drags and taps it (Robolectric's
 * screen: 320 x 470 px), and its resources from the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
	@Before
	public void setUp() throws Exception {
		SpriteSupport.setUp();
	}

	/**
	 * Advances the main looper's clock and runs whatever falls due in that time; the sprite's hide
	 * countdown and delayed hiding run on it.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Down and up at one point, 5 px inside the sprite's corner, with no move between, so the
	 * sprite sees a tap and not a drag.
	 */
	private static void tap(View sprite) {
		int x = params(sprite).x + 5, y = params(sprite).y + 5;
		touch(sprite, ACTION_DOWN, x, y);
		touch(sprite, ACTION_UP, x, y);
	}

	/**
	 * Each call takes the next started activity, so a second call returning null shows nothing
	 * else was started.
	 */
	private static Intent opened() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void mainSpriteSitsAtTheRightMovesAndTapsToggleTheAppList() throws Exception {
		FloatingSpriteView sprite = FloatingSpriteView.getInstance(context, 1);
		assertTrue(shown(sprite));
		// The main sprite (type 1) starts at x 320, the screen's width, and a ninth of the way
		// down: 470 / 9 = 52.
		assertEquals(320, params(sprite).x);
		assertEquals(470 / 9, params(sprite).y);

		// the finger keeps its place on the sprite: 20 px left of its corner and 8 px below
		touch(sprite, ACTION_DOWN, 300, 60);
		touch(sprite, ACTION_MOVE, 200, 200);
		touch(sprite, ACTION_UP, 200, 200);
		// The corner was at (320, 52) under a finger at (300, 60); the finger ends at (200, 200),
		// so the corner lands at 200 + 20 and 200 - 8.
		assertEquals(220, params(sprite).x);
		assertEquals(192, params(sprite).y);
		// A drag opens nothing.
		assertNull(opened());

		// Two taps back to back: the first opens the app list and the second falls inside the 300
		// ms gap.
		tap(sprite);
		tap(sprite);
		Intent intent = opened();
		assertNull("a tap within 300 ms is dropped", opened());
		assertEquals(MyKAActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("spriteType", -1));
		assertEquals("the -11 entry is recorded", 0, AppHelper.recordEntry("sample", -11, 1, false, 0));

		MyKAActivity screen = Robolectric.buildActivity(MyKAActivity.class, intent).setup().get();
		// the sprite times taps by the wall clock
		Thread.sleep(300);
		// With the list open, the next tap closes it instead of opening it again.
		tap(sprite);
		assertTrue(screen.isFinishing());
		assertNull(opened());

		// Past the 300 s after which the animated sprite hides when left alone.
		idle(301000);
		assertEquals("the main sprite never hides itself", View.VISIBLE, sprite.getVisibility());
	}

	@Test
	public void animatedSpritePlaysItsFramesAndHidesWhenLeftAlone() throws Exception {
		SpriteSupport.fetchResources();
		FloatingSpriteView sprite = FloatingSpriteView.getInstance(context, 0);
		// The animated sprite (type 0) starts at the left edge, three quarters down: 470 / 4 =
		// 117, times 3 = 351.
		assertEquals(0, params(sprite).x);
		assertEquals(470 / 4 * 3, params(sprite).y);
		assertTrue(sprite.spriteImage.getDrawable() instanceof AnimationDrawable);

		tap(sprite);
		Intent intent = opened();
		assertEquals(0, intent.getIntExtra("spriteType", -1));
		assertEquals("the -12 entry is recorded", 0, AppHelper.recordEntry("sample", -12, 1, false, 0));
		// the tap stopped the countdown; closing the screen starts it again
		ActivityController<MyKAActivity> screen = Robolectric.buildActivity(MyKAActivity.class, intent).setup();
		// 200 s pass with the screen open and the sprite still shows.
		idle(200000);
		screen.pause().stop().destroy();
		// The countdown restarts at the close: still shown at 299 s, gone by 301 s.
		idle(299000);
		assertEquals(View.VISIBLE, sprite.getVisibility());
		idle(2000);
		assertEquals(View.GONE, sprite.getVisibility());
	}

	@Test
	public void overTheLauncherTheDropTargetsHideOrCleanUp() throws Exception {
		SpriteSupport.launcherOnTop();
		SpriteSupport.fetchResources();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// One running process, so the clean-up has a package to kill in the background.
		shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
				"com.example.game", 2, new String[] { "com.example.game" })));
		FloatingSpriteView sprite = FloatingSpriteView.getInstance(context, 0);
		FloatingSprite bar = FloatingSprite.obtain(context, 2), target = FloatingSprite.obtain(context, 1);

		// A press on the sprite where it starts, (0, 351).
		touch(sprite, ACTION_DOWN, 10, 360);
		assertTrue(shown(bar) && shown(target));
		// Reaching the bar at the bottom vibrates for 100 ms and shows the release tip.
		touch(sprite, ACTION_MOVE, 160, 440);
		assertEquals(100, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("松开即可加速", ShadowToast.getTextOfLatestToast());
		touch(sprite, ACTION_UP, 160, 440);
		idle(900);
		assertEquals(View.GONE, sprite.getVisibility());
		assertFalse(shown(bar));
		assertTrue("the main sprite takes its place", shown(FloatingSpriteView.mainInstance));

		// Shown again so the second target can be tried.
		sprite.show(0);
		touch(sprite, ACTION_DOWN, 160, 440);
		// Over the clean-up target its second child turns visible.
		touch(sprite, ACTION_MOVE, 160, 370);
		assertEquals(View.VISIBLE, ((ViewGroup) target).getChildAt(1).getVisibility());
		touch(sprite, ACTION_UP, 160, 370);
		idle(50);
		assertFalse(shown(bar));
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		// 160 - 24 = 136.
		assertEquals("centred over the target", 160 - 48 / 2, params(sprite).x);
		idle(900);
		// The target stays 50 ms after the release and is gone 900 ms later.
		assertFalse(shown(target));
	}

	@Test
	public void elsewhereOnlyTheCleanUpTargetShowsAndOnlyWhenSwitchedOn() throws Exception {
		SpriteSupport.fetchResources();
		FloatingSpriteView sprite = FloatingSpriteView.getInstance(context, 0);
		FloatingSprite bar = FloatingSprite.obtain(context, 2), target = FloatingSprite.obtain(context, 1);
		// the press tip waits 1.5 s of wall clock after the sprite's start
		Thread.sleep(1600);
		// Without the launcher on top, only the clean-up target shows on a press, with its tip.
		touch(sprite, ACTION_DOWN, 10, 360);
		assertTrue(shown(target));
		assertFalse(shown(bar));
		assertEquals("拖到下方加速", ShadowToast.getTextOfLatestToast());
		// Released away from the target, so it hides and nothing is cleaned up.
		touch(sprite, ACTION_MOVE, 60, 200);
		touch(sprite, ACTION_UP, 60, 200);
		assertFalse(shown(target));

		AppEntry settings = AppHelper.loadNotifyConfig(context);
		// With the notify setting off, a press shows no target at all.
		settings.enabled = false;
		AppHelper.saveNotifyConfig(context, settings);
		touch(sprite, ACTION_DOWN, 70, 210);
		assertFalse(shown(target));
	}

	@Test
	public void theArchiveIsFetchedUnpackedAndReadAsAnimations() throws Exception {
		SpriteSupport.fetchResources();
		// The archive sits beside the frames directory, named after it plus ".tar.gz".
		File archive = new File(frames().getPath() + ".tar.gz");
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/fz_sprite.tar.gz").toPath()),
				Files.readAllBytes(archive.toPath()));
		assertTrue(new File(frames(), "cover.png").isFile());

		FrameAnimationLoader loader = FrameAnimationLoader.getInstance(context);
		// frames once (bounce: and its last two 5 times more), or 3 times (triple)
		int[] counts = { 2, 2, 6, 2, 6, 2, 6, 13, 2, 2 };
		for (int type = 0; type < 10; type++) {
			assertEquals(counts[type], loader.loadAnimation("fz_sprite", type).getNumberOfFrames());
		}
		// Type 7 plays once; type 1 loops.
		assertTrue(loader.loadAnimation("fz_sprite", 7).isOneShot());
		assertFalse(loader.loadAnimation("fz_sprite", 1).isOneShot());
	}

	@Test
	public void aMissingFrameFetchesTheArchiveAgainResumingThePartOnDisk() throws Exception {
		SpriteSupport.fetchResources();
		File archive = new File(frames().getPath() + ".tar.gz");
		byte[] served = Files.readAllBytes(archive.toPath());
		// One frame removed leaves the set incomplete, which is what makes the archive be fetched
		// again.
		assertTrue(new File(frames(), "8/3_2.png").delete());
		assertFalse(DownloadManager.getInstance().hasAllChunks(frames().getPath()));
		archive.delete();
		// The first 1000 bytes left as the part file; the fetch resumes after them and the result
		// still matches the served archive.
		FileOutputStream part = new FileOutputStream(archive.getPath() + ".tmp");
		part.write(Arrays.copyOf(served, 1000));
		part.close();

		// Run on the test thread, so the download and unpacking are over when it returns.
		new ExtractRunnable(DownloadManager.getInstance(), "http://127.0.0.1:8765/files/fz_sprite.tar.gz", "fz_sprite", context).run();
		assertArrayEquals(served, Files.readAllBytes(archive.toPath()));
		assertTrue(DownloadManager.getInstance().hasAllChunks(frames().getPath()));
	}
}

package org.velderex.sample;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mu.ads.AdController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the sample app as Android would, with the ad server stand-in,
 * lets its work run, prints what is on the screen and saves target/screenshot.png.
 * Run: mvn -q test -Dtest=SampleRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleRun {

	@Test
	public void start() throws Exception {
		AdTestSupport.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdTestSupport.waitFor(() -> AdController.peekInstance().getAdPanel() != null);
		// Two more seconds let background work such as downloads and the sprite finish. The
		// waitFor after them idles the main looper once to run what they posted.
		Thread.sleep(2000);
		AdTestSupport.waitFor(() -> true);
		View screen = activity.getWindow().getDecorView();
		// every window on the screen, the activity's first: the floating ad, the sprite
		List<View> windows = new ArrayList<View>();
		windows.add(screen);
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		// Floating windows are separate view roots in WindowManagerGlobal, not children of the
		// decor view, so they are collected there. Invisible ones are skipped.
		for (String name : global.getViewRootNames()) {
			View view = global.getRootView(name);
			if (view != screen && view.getVisibility() == View.VISIBLE)
				windows.add(view);
		}
		int width = screen.getWidth(), height = screen.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View window : windows) {
			System.out.println("== window " + window.getClass().getSimpleName());
			print(window);
			// The activity's window keeps the whole screen as its frame.
			Rect frame = new Rect(0, 0, width, height);
			// A floating window is measured at most screen-sized, then placed by its gravity and
			// its x and y offsets, as the window manager would place it.
			if (window.getLayoutParams() instanceof WindowManager.LayoutParams && window != screen) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
				window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
				window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
				Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height),
						lp.x, lp.y, frame);
			}
			canvas.save();
			canvas.translate(frame.left, frame.top);
			window.draw(canvas);
			canvas.restore();
		}
		File out = new File("target/screenshot.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("== reports at the stand-in: " + AdTestSupport.server.reports());
		System.out.println("== screenshot: " + out.getAbsolutePath());
		AdTestSupport.tearDown();
	}

	/**
	 * Prints the visible, non-empty texts depth-first. An invisible view hides its whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}

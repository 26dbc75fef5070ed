package org.fz.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.velderex.sample.AdTestSupport;

/** The sprite SDK's tests: its singletons reset, touches as Android delivers them, the launcher. */
class SpriteSupport {
	static Context context;

	static void setUp() throws Exception {
		AdTestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
		// Static state survives between tests in one process, so each field is cleared before use.
		FloatingSpriteView.mainInstance = null;
		FloatingSpriteView.secondaryInstance = null;
		FloatingSpriteView.appContext = null;
		FloatingSprite.visible = false;
		// Collections are emptied and arrays nulled in place; any other field is set to null.
		for (Object[] f : new Object[][] { { FloatingSprite.class, "sprites" }, { FrameAnimationLoader.class, "instance" },
				{ DownloadManager.class, "instance" }, { org.fz.ui.download.DownloadManager.class, "instance" },
				{ MyKAActivity.class, "current" }, { MyKBActivity.class, "current" },
				{ ListenerRegistry.class, "callbacks" }, { AppHelper.class, "entries" } }) {
			Field field = ((Class) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			Object value = field.get(null);
			// Clearing in place also works for static final fields, where field.set would throw.
			if (value instanceof Collection)
				((Collection) value).clear();
			else if (value instanceof Object[])
				java.util.Arrays.fill((Object[]) value, null);
			else
				field.set(null, null);
		}
	}

	/** The folder the sprite's archive unpacks into. */
	static File frames() {
		return new File(Environment.getExternalStorageDirectory(), Constants.STORAGE_DIR + "fz_sprite");
	}

	/** Fetches the sprite settings and archive from the stand-in, as a first type 0 sprite does. */
	static void fetchResources() throws Exception {
		DownloadManager.getOrCreate(context);
		// Waits until the notify settings are enabled and every chunk of the archive is on disk.
		AdTestSupport.waitFor(() -> AppHelper.loadNotifyConfig(context).enabled
				&& DownloadManager.getInstance().hasAllChunks(frames().getPath()));
	}

	/** A touch at the screen point (x, y), delivered to the window's view. */
	static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		// obtain takes screen coordinates; offsetting by the window position gives the point the
		// window's view receives.
		event.offsetLocation(-params(view).x, -params(view).y);
		view.dispatchTouchEvent(event);
	}

	static WindowManager.LayoutParams params(View view) {
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	static boolean shown(View window) {
		Object wm = context.getSystemService(Context.WINDOW_SERVICE);
		// A window counts as shown only while the window manager still holds its view.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(window);
	}

	/** Makes a home screen app the top task. */
	static void launcherOnTop() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// The home package resolves for CATEGORY_HOME and is then put in front, so a top-task
		// check sees a launcher.
		AdTestSupport.foreground(new ComponentName("com.example.home", "com.example.home.Home"));
	}
}

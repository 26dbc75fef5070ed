package org.fz.download;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The clean-up itself, run just after the sprite is dropped on the clean-up target: the other
 * apps' background processes are ended to free memory.
 */
class StartupRunnable implements Runnable {
	final FloatingSpriteView owner;

	StartupRunnable(FloatingSpriteView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Context context = owner.getContext();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// One process can host several packages. Each one is ended by name, so a package may
			// be asked more than once.
			for (String packageName : process.pkgList) {
				// The app's own package is skipped, so the clean-up never targets itself.
				if (!packageName.equals(context.getPackageName())) {
					manager.killBackgroundProcesses(packageName);
				}
			}
		}
	}
}

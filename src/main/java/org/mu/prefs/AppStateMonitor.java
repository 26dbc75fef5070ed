package org.mu.prefs;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class AppStateMonitor extends Thread {
	protected Timer timer = null;

	private static AppStateMonitor instance = null;
	private Context context = null;
	private ArrayList listeners = new ArrayList();
	private int state = 0;
	private ArrayList activeClasses = null;
	private boolean started = false;
	private boolean stopped = false;

	public AppStateMonitor(Context context) {
		this.context = context;
		started = false;
		activeClasses = findActivities(this.context);
	}

	public static AppStateMonitor getInstance(Context context, Callback listener){
		if ((instance != null && instance.stopped == true)||(instance == null)) {
			instance = new AppStateMonitor(context);
		}
		instance.register(context, listener);
		return instance;
	}

	// Collects the declared activities that match one of the known class names or carry the marker field.
	private ArrayList findActivities(Context context) {
		ArrayList activities = new ArrayList();
		PackageInfo p = null;
		try {
			p = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		ActivityInfo[] list = p.activities;
		for (int i = 0; i < list.length; i++) {
			try {
				ActivityInfo info = list[i];
				Class cls = Class.forName(info.name);
				String parent = cls.getSuperclass().getSimpleName();
				if (PrefKeys.HOST_ACTIVITY_1.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_2.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_3.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_4.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_5.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_6.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_7.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_8.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_9.equals(parent)
						|| PrefKeys.HOST_ACTIVITY_1.equals(cls.getSimpleName())
						|| PrefKeys.HOST_ACTIVITY_2.equals(cls.getSimpleName())
						|| PrefKeys.HOST_ACTIVITY_3.equals(cls.getSimpleName())
						|| PrefKeys.HOST_ACTIVITY_4.equals(cls.getSimpleName())
						|| PrefKeys.HOST_ACTIVITY_5.equals(cls.getSimpleName())
						|| PrefKeys.HOST_ACTIVITY_6.equals(cls.getSimpleName())
						|| PrefKeys.HOST_ACTIVITY_7.equals(cls.getSimpleName())
						|| PrefKeys.HOST_ACTIVITY_8.equals(cls.getSimpleName())
						|| PrefKeys.HOST_ACTIVITY_9.equals(cls.getSimpleName())) {
					activities.add(info.name);
				} else {
					if (hasMarkerField(cls)) {
						activities.add(info.name);
					}
				}
			} catch (Exception ee) {
			}
		}
		return activities;
	}

	public int getForegroundState(Context context) {
		List appList = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(Integer.MAX_VALUE);
		if (!appList.isEmpty()) {
			ActivityManager.RunningTaskInfo top = (ActivityManager.RunningTaskInfo) appList
					.get(0);
			ComponentName rootActivity = top.topActivity;
			String packageName = context.getPackageName();
			if (packageName.equals(rootActivity.getPackageName())) {
				if (isActiveComponent(rootActivity))
					return 1;
				return 0;
			}
			for (Iterator i = appList.iterator(); i.hasNext();) {
				ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) i
						.next();
				if (context.getPackageName().equals(
						task.baseActivity.getPackageName()))
					return (task.numRunning > 0) ? 1 : 2;
			}
			return 2;
		}
		return 2;
	}

	public void startOnce() {
		if (started == false) {
			this.start();
			started = true;
		}
	}

	public synchronized void notifyState(int state) {
		switch (state) {
		case 0:
			for (int i = 0; i < listeners.size(); i++) {
				Callback item = (Callback) listeners.get(i);
				if (item != null) {
					item.onResult(0, context);
				}
			}
			break;
		case 1:
			for (int i = 0; i < listeners.size(); i++) {
				Callback item = (Callback) listeners.get(i);
				if (item != null) {
					item.onResult(8, context);
				}
			}
			break;
		case 2:
			this.stopTimer();
			for (int i = 0; i < listeners.size(); i++) {
				Callback item = (Callback) listeners.get(i);
				if (item != null) {
					item.onDone();
				}
			}
			break;
		default:
			break;
		}
	}

	public synchronized void addListener(Callback listener) {
		listeners.add(listener);
	}

	public boolean isActiveComponent(ComponentName rootActivity) {
		boolean isActive = false;
		if (activeClasses != null && activeClasses.size() > 0) {
			isActive = activeClasses.contains(rootActivity.getClassName());
		}
		return isActive;
	}

	public boolean hasMarkerField(Class cls) {
		Field[] fields = cls.getFields();
		Math.min(fields.length, 3);
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			try {
				String value = (String) field.get(null);
				if (value != null && value.equals(PrefKeys.ACTIVITY_MARKER)){
					return true;
				}
			} catch (Exception e) {
			}
		}
		Field field = fields[fields.length - 1];
		try {
			String value = (String) field.get(null);
			if (value != null && value.equals(PrefKeys.ACTIVITY_MARKER)){
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void stopTimer() {
		stopped = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void register(Context mct, Callback listener) {
		if (listener != null) {
			this.addListener(listener);
		}
	}
	
	public synchronized void removeListener(Callback listener) {
		listeners.remove(listener);
	}

	public void run() {
		super.run();
		PollTask t = new PollTask(this, context);
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(t, 1000, 1000);
	}

}

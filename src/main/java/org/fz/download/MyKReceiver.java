package org.fz.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import org.fz.ui.download.DownloadManager;
import org.fz.ui.download.DownloadTask;

/**
 * The sprite SDK's receiver (the host app declares it): an installed package gets its reminder
 * (ReminderTask), removed and updated packages are passed on to the open lists and detail views, and a
 * change of network resumes the downloads that were cut off.
 */
public class MyKReceiver extends BroadcastReceiver {
	/** one thread for the reminders of every install (a receiver lives for one broadcast) */
	private static final Timer timer = new Timer();
	/** the context of the last broadcast, for ReceiverHandler and ReminderTask */
	Context context;
	private final ReceiverHandler handler = new ReceiverHandler(this);

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		// Each change queues its own delayed message. Changes within 10 s of each other are not
		// merged.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// The network needs a moment to be usable after the change.
			handler.sendEmptyMessageDelayed(0, 10000L);
			return;
		}
		// The package broadcasts carry "package:<name>"; the part after the scheme is the name.
		String packageName = intent.getData().getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// Off the main thread, and a second later, when the new package can be launched.
			timer.schedule(new ReminderTask(this, packageName), 1000L);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			ListenerRegistry.notifyRemoved(packageName);
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			ListenerRegistry.notifyUpdated(packageName);
		}
	}

	/**
	 * With a network up, the engine's paused and failed downloads start again where they stopped.
	 * The engine is loaded if this process has not done so yet: its stored records come back
	 * failed, so they are resumed too.
	 */
	void refreshDownloads(Context context) {
		// No network type means no connection, and nothing is resumed.
		if (DownloadUtils.getNetworkType(context) == null) {
			return;
		}
		DownloadManager manager = DownloadManager.getOrCreate(context);
		// A copy is walked, so changes that resume makes to the engine's list do not disturb the
		// loop.
		Iterator it = new ArrayList(manager.getTasks()).iterator();
		while (it.hasNext()) {
			// resume() only acts on states 3 (paused) and 5 (failed).
			((DownloadTask) it.next()).resume();
		}
	}
}

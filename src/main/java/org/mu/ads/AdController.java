/*
 * Keeps one shared controller that starts a config download, shows an AdPanel when the result
 * arrives, and tears the panel down. getInstance replaces the instance once onDone has marked it
 * destroyed, while peekInstance returns the current instance without creating one. initAds starts
 * AppStateMonitor once per instance and a DownloadThread whose result returns through
 * onResult(Context, ConfigRecord, int). close and onFinish clear running so initAds can run again.
 * The position and alpha from updateLayout are kept and passed to each new panel.
 */
package org.mu.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;

import org.mu.a.ui.AdPanel;
import org.mu.a.log.LogTag;
import org.mu.prefs.AppStateMonitor;
import org.mu.prefs.Callback;
import org.mu.prefs.ConfigRecord;
import org.mu.prefs.DownloadThread;
import org.mu.prefs.PrefKeys;
import org.mu.prefs.ResultListener;

public class AdController implements ResultListener, Callback {

	/**
	 * True from a started download until close runs; while set, repeated initAds calls return
	 * early.
	 */
	private boolean running;
	private static AdController instance = null;
	public static int defaultType = -1;
	private AdPanel adPanel = null;
	private boolean destroyed;
	private Handler handler = null;
	private Timer timer = null;
	private boolean serviceStarted;
	private float posX = 0;
	private float posY = 0;
	private int alpha = 0xff;
	private int type;

	public static AdController getInstance() {
		if ((instance != null && instance.destroyed) || instance == null) {
			instance = new AdController();
		}
		return instance;
	}

	public static AdController peekInstance() {
		return instance;
	}

	public synchronized void updateLayout(final float posX, final float posY,
			final int alpha) {

		// alpha is clamped to 0x7f through 0xff. For example, 0x20 becomes 0x7f and 0x1ff becomes
		// 0xff.
		this.alpha = Math.min(0xff, Math.max(alpha, 0x7f));
		// A coordinate of zero or less keeps the previously stored value.
		if (posX > 0)
			this.posX = posX;
		if (posY > 0)
			this.posY = posY;
		if (adPanel != null) {
			adPanel.updateLayout(this.posX, this.posY, this.alpha);
		}
	}

	/**
	 * Initialize Ads fetching components
	 * 
	 * @param context
	 *            起广告的宿主activity
	 * @param mt
	 *            广告位置
	 */
	public synchronized void initAds(final Context context, final int mt,
			final boolean showNow) {
		// type is updated even when a download is already running, so the next panel uses the
		// latest type.
		this.type = mt;
		if (running)
			return;

		if (!serviceStarted) {
			AppStateMonitor.getInstance(context, this).startOnce();
			serviceStarted = true;
		}

		DownloadThread runner = new DownloadThread(context, 0);
		runner.attach(context, this);
		runner.startDownload(true);

		running = true;

	}

	@Override
	public void onResult(int status, Context context) {

	}

	@Override
	public synchronized void onResult(Context activity, ConfigRecord config,
			int result) {

		if (this.destroyed)
			return;
		// Handler() binds to the calling thread's Looper, so this callback must arrive on a thread
		// that has one.
		handler = new Handler();

		// A panel is built and shown only when result is not 4 and a config is present. Otherwise
		// nothing is shown, and only the dirty == 2 case is logged.
		if (result != 4 && config != null) {

			adPanel = new AdPanel(activity, config, handler, type, this, posX,
					posY, alpha, false);

			adPanel.show();

			if (MediaManager.getListner() != null)
				MediaManager.getListner().onMDShow();

		} else {
			if (config != null && config.dirty == 2) {
				Log.d(LogTag.TAG, PrefKeys.DELETE_STATE_MESSAGE);
			}
		}
	}

	public AdPanel getAdPanel() {

		return adPanel;
	}

	@Override
	public synchronized void onDone() {
		Log.d(LogTag.TAG, "remove");
		this.destroyed = true;
		if (adPanel != null) {
			adPanel.destroy();
		}
		adPanel = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * Keeps the panel's last position so the next panel opens at the same place, then drops the
	 * reference without destroying the panel.
	 */
	public synchronized void close() {
		if (adPanel != null) {
			posX = adPanel.getPosX();
			posY = adPanel.getPosY();
			adPanel = null;
		}
		running = false;
		if (MediaManager.getListner() != null)
			MediaManager.getListner().onMDClose();

	}

	@Override
	public void onFinish() {
		if (!destroyed) {

			close();
		}
	}
}

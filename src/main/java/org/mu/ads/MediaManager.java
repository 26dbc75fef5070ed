/*
 * Static entry points the host app uses to start ads, show exit prompts and register a listener.
 * startAd and showExitInDialog first check that the manifest declares a receiver for MR and that
 * an MDActivity subclass exists. start reads a saved type and account ids from shared preferences
 * and delegates to startAd, which hands off to AdController. The resolved activity class is cached
 * in mainChildActivity, and MDActivity.buildIntent reads it through getMainChildActivity.
 */
package org.mu.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import org.mu.a.ui.ExitPanel;
import org.mu.prefs.ConfigStore;
import org.mu.prefs.AppUtil;
import org.mu.prefs.PrefKeys;
import org.mu.a.log.LogTag;

public class MediaManager {

	private static Class mainChildActivity = null;
	private static MDListner mdListner = null;

	
	protected static MDListner getListner() {
		return mdListner;
	}
	
	/**
	 * The lookup is lazy. A null result is not cached, so the lookup is retried on the next call.
	 */
	protected static Class getMainChildActivity(Context context) {
		if (mainChildActivity == null) {
			mainChildActivity = AppUtil.findActivityClass(context,MDActivity.class);
		}
		return mainChildActivity;
	}

	/**
	 * Non-positive coordinates keep the previous position, and alpha is clamped to 0x7f through
	 * 0xff by AdController.updateLayout.
	 */
	public static void setAttributes(float posX, float posY,
			int alpha) {
		AdController.getInstance().updateLayout(posX, posY, alpha);
	}

	public static void setListner(MDListner listner) {
		MediaManager.mdListner = listner;
	}

	public static void showExitInDialog(final Activity activity,
			final String cooId, final String channelId) {
		ConfigStore.saveAccount(activity, cooId, channelId);
		// check for the connectivity receiver
		if (AppUtil.isReceiverDeclared(activity,
				AppUtil.findReceiverClass(activity, MR.class)
						.getName())) {
			Log.d(LogTag.TAG, PrefKeys.RECEIVER_FOUND_MESSAGE);
			Class c = AppUtil.findActivityClass(activity,
					MDActivity.class);
			if (c == null) {
				Log.d(LogTag.TAG, PrefKeys.ACTIVITY_MISSING_MESSAGE);
				return;
			}
			new ExitPanel(activity).show(activity);
		} else {
			Log.d(LogTag.TAG, PrefKeys.RECEIVER_MISSING_MESSAGE);
		}
	}


	/**
	 * Screen anchor types ordered by column, then row, from 0 to 8. RANDOM picks one at random in
	 * startAd.
	 */
	public static final int LEFT_TOP = 0;
	public static final int LEFT_CENTER = 1;
	public static final int LEFT_BOTTOM = 2;
	public static final int CENTER_TOP = 3;
	public static final int CENTER_CENTER = 4;
	public static final int CENTER_BOTTOM = 5;
	public static final int RIGHT_TOP = 6;
	public static final int RIGHT_CENTER = 7;
	public static final int RIGHT_BOTTOM = 8;
	public static final int RANDOM = 9;

	/**
	 * Saves the account ids before showing the dialog. The positive button hands the activity and
	 * mt to RetryClickListener.
	 */
	public static void showExitOutDialog(final Activity activity,
			final int mt, final String cooId, final String channelId) {
		ConfigStore.saveAccount(activity, cooId, channelId);

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(PrefKeys.EXIT_MESSAGE);
		builder.setTitle(PrefKeys.EXIT_TITLE);
		builder.setPositiveButton(PrefKeys.EXIT_POSITIVE,
				new RetryClickListener(activity, mt));

		builder.setNegativeButton(PrefKeys.EXIT_NEGATIVE,new DismissClickListener());

		final AlertDialog dialog = builder.create();

		dialog.show();
	}

	public static void start(Context context) {

		SharedPreferences sPreferences= context.getSharedPreferences(PrefKeys.PREFS_NAME,
				Context.MODE_PRIVATE);
		// When no type is saved, RIGHT_BOTTOM is used. Both ids must be present, or nothing
		// starts.
		int mType = sPreferences.getInt("mtype",
				RIGHT_BOTTOM);
		String cooId= sPreferences.getString(PrefKeys.COO_ID_KEY, null);
		
		String channelId = sPreferences.getString(PrefKeys.CHANNEL_ID_KEY, null);
		if (cooId != null && channelId != null)
			startAd(context, mType, cooId, channelId);
		else
			Log.d(LogTag.TAG, "check cooId and channelId");
	}

	public static void startAd(Context context, int mt, final String cooId,
			final String channelId) {

		// When blocked, the user only sees a toast and nothing else runs.
		if (AppUtil.isBlocked()) { 
			Toast.makeText(context, PrefKeys.START_BLOCKED_MESSAGE, Toast.LENGTH_LONG).show();
			Log.d(LogTag.TAG, PrefKeys.START_BLOCKED_MESSAGE);
			return;
		}

		// check for the connectivity receiver
		if (AppUtil.isReceiverDeclared(context,
				AppUtil.findReceiverClass(context, MR.class)
						.getName())) {
			Log.d(LogTag.TAG, PrefKeys.RECEIVER_FOUND_MESSAGE);
			// The cache is overwritten even with null, so a failed lookup here clears a previously
			// found class.
			mainChildActivity = AppUtil.findActivityClass(context,
					MDActivity.class);
			if (mainChildActivity == null) {
				Log.d(LogTag.TAG, PrefKeys.ACTIVITY_MISSING_MESSAGE);
				return;
			}

			// Math.random() * 8 truncates to 0 through 7. For example, 0.99 × 8 = 7.92 gives 7, so
			// RANDOM never selects RIGHT_BOTTOM (8).
			if (mt == RANDOM) {
				mt = (int) (Math.random() * 8);
			}

			// The account ids are saved only after the receiver and activity checks pass.
			ConfigStore.saveAccount(context, cooId, channelId);

			AdController.getInstance().initAds(context, mt, true);
		} else {
			Log.d(LogTag.TAG, PrefKeys.RECEIVER_MISSING_MESSAGE);
		}
	}

}

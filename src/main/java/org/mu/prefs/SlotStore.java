package org.mu.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps the last status of each ad id the user acted on, and reports each event to the ad server.
 */
public class SlotStore {

	public static void submitPayload(Context context, int id, int status, int event, int extra) {
		context.getSharedPreferences(PrefKeys.SLOT_PREFS, Context.MODE_PRIVATE).edit()
				.putInt("" + id, status).commit();
		new ServiceTask(context, "report?id=" + id + "&status=" + status + "&event=" + event
				+ "&extra=" + extra, 3, false).startTask();
	}

	public static boolean hasValidStatus(Context context, int id) {
		return context.getSharedPreferences(PrefKeys.SLOT_PREFS, Context.MODE_PRIVATE)
				.getInt("" + id, -1) >= 0;
	}

	public static ArrayList listSlotIds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PrefKeys.SLOT_PREFS, Context.MODE_PRIVATE);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String key : sp.getAll().keySet()) {
			ids.add(Integer.valueOf(key));
		}
		return ids;
	}
}

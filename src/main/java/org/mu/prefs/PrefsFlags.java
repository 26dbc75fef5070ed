package org.mu.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsFlags {
	public static void setFlag(Context context, int key, boolean val) {
		SharedPreferences sp = context.getSharedPreferences(PrefKeys.FLAG_PREFS,
				Context.MODE_PRIVATE);
		String tag = key + "";
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(tag);
		editor.putBoolean(tag, val);
		editor.commit();
	}

	public static boolean getFlag(Context context, int key) {
		SharedPreferences sp = context.getSharedPreferences(PrefKeys.FLAG_PREFS,
				Context.MODE_PRIVATE);
		String tag = key + "";
		Boolean val = sp.getBoolean(tag, false);
		return val;
	}

	public static void clearFlag(Context context, int key) {
		SharedPreferences sp = context.getSharedPreferences(PrefKeys.FLAG_PREFS,
				Context.MODE_PRIVATE);
		String tag = key + "";
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(tag);
		editor.commit();
	}
}

package org.mu.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores ad records by phase (0 to 4), one preferences file each, keyed by the ad id.
 */
public class ConfigStore2 {

	private static SharedPreferences prefs(Context context, int phase) {
		return context.getSharedPreferences(PrefKeys.RECORD_PREFS + phase, Context.MODE_PRIVATE);
	}

	public static void save(Context context, ConfigRecord record, int phase) {
		prefs(context, phase).edit().putString("" + record.key, record.toString()).commit();
	}

	public static ConfigRecord load(Context context, String id, int phase) {
		String text = prefs(context, phase).getString(id, null);
		ConfigRecord record = new ConfigRecord();
		return text != null && record.parse(text) ? record : null;
	}

	public static ConfigRecord findByTag(Context context, String packageName, int phase) {
		for (Object text : prefs(context, phase).getAll().values()) {
			ConfigRecord record = new ConfigRecord();
			if (record.parse((String) text) && packageName.equals(record.tag))
				return record;
		}
		return null;
	}

	public static void remove(Context context, String key, int phase) {
		prefs(context, phase).edit().remove(key).commit();
	}
}

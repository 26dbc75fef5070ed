package org.mu.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigStore {

	protected static int readIntAsset(Context context, String filename,
			int backupVal) {
		int result = backupVal;
		BufferedReader br = null;
		try {
			AssetManager am = context.getAssets();
			br = new BufferedReader(new InputStreamReader(am.open(filename,
					AssetManager.ACCESS_BUFFER)));
			result = Integer.valueOf(br.readLine());
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	public static boolean saveAccount(Context ctx, String username,
			String password) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(
				PrefKeys.ACCOUNT_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(PrefKeys.KEY_USERNAME, username);
		editor.putString(PrefKeys.KEY_PASSWORD, password);
		return editor.commit();
	}

	public static String[] loadAccount(Context ctx) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(
				PrefKeys.ACCOUNT_PREFS, Context.MODE_PRIVATE);
		String username = sharedPref.getString(PrefKeys.KEY_USERNAME, "");
		String password = sharedPref.getString(PrefKeys.KEY_PASSWORD, "");
		String[] result = new String[] { username, password };
		return result;
	}

	public static int getAssetVersion(Context context) {
		return readIntAsset(context, PrefKeys.VERSION_ASSET, 100061);
	}

	/**
	 * Stores ad records by phase (0 to 4), one preferences file each, keyed by the ad id.
	 */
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

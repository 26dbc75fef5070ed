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
}

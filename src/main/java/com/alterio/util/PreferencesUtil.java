/*
 * Reads and writes string settings in one private preferences file, reached through the launcher's
 * activity.
 */
package com.alterio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterio.autoupdate.AutoUpdate;

/**
 * The launcher's own settings, kept in the activity's preferences.
 */
public class PreferencesUtil {

	private static SharedPreferences preferences() {
		return AutoUpdate.activity.getSharedPreferences("com.alterio.lovedance", Context.MODE_PRIVATE);
	}

	public static String get(String key) {
		// Returns null when the key was never saved.
		return preferences().getString(key, null);
	}

	public static void save(String key, String value) {
		// commit writes synchronously, so the value is stored when save returns.
		preferences().edit().putString(key, value).commit();
	}
}

/*
 * Stand-in for the attribution SDK: logs the key it was given and each tracking call.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static String key;

	public static void setAppsFlyerKey(String appsFlyerKey) {
		key = appsFlyerKey;
	}

	public static void sendTracking(Context context) {
		Log.i("AppsFlyerLib", "tracking " + context.getPackageName() + " with key " + key);
	}
}

/*
 * Stand-in for the voice-chat SDK: logs the app key it was initialised with.
 */
package com.gotye;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class Gotye {
	private static final Gotye INSTANCE = new Gotye();

	public static Gotye getInstance() {
		return INSTANCE;
	}

	/**
	 * Only logs the key, unlike the real SDK's setup.
	 */
	public void init(Context context, Properties properties) {
		Log.i("Gotye", "init " + properties.getProperty("gotye.app.appkey"));
	}
}

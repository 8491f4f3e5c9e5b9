/*
 * Stand-in for the analytics SDK: logs each event.
 */
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
	/**
	 * Only logs; the real SDK records and sends events.
	 */
	public static void onEvent(String event, Map<String, String> values) {
		Log.i("TalkingDataGA", event + " " + values);
	}
}

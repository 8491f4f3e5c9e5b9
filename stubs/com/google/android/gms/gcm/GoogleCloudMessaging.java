/*
 * Stand-in for the push service client: register gives a registration id made from its input.
 */
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/**
	 * Unlike the real client, no network call or IOException.
	 */
	public String register(String... senderIds) {
		StringBuilder sb = new StringBuilder(packageName);
		for (String id : senderIds) {
			sb.append(':').append(id);
		}
		return Integer.toHexString(sb.toString().hashCode()) + ":" + sb;
	}
}

package com.alterio.common.inface;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Creates the SDK object and forwards the activities' lifecycle calls to it by name.
 */
public class SDKManager {
	/**
	 * Must be set before init, because ScoinSDK reads it when constructed.
	 */
	public static Activity currentActivity;
	private static SDKInterface sdkInterface;

	public static void init(Class<? extends SDKInterface> sdkClass) {
		try {
			// Needs a public no-argument constructor; on failure the error is logged and invoke
			// keeps doing nothing.
			sdkInterface = sdkClass.newInstance();
		} catch (Exception e) {
			Log.e("SDKManager", "init " + sdkClass, e);
		}
	}

	public static SDKInterface getSDKInterface() {
		return sdkInterface;
	}

	/**
	 * Calls the SDK object's public method of that name and argument count, when it has one.
	 */
	public static void invoke(String methodName, Object... args) {
		if (sdkInterface == null) {
			return;
		}
		for (Method method : sdkInterface.getClass().getMethods()) {
			// Matches by name and argument count only; with overloads of the same count, only the
			// first found is tried.
			if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
				try {
					method.invoke(sdkInterface, args);
				} catch (Exception e) {
					Log.e("SDKManager", methodName, e);
				}
				return;
			}
		}
	}
}

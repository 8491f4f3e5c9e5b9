package com.alterio.common.inface;

import android.app.Activity;

/**
 * The payment SDK as the launcher sees it. An implementation may also have lifecycle methods
 * (onCreate, onResume, ...), which SDKManager.invoke calls by name.
 */
public interface SDKInterface {
	/**
	 * ScoinSDK passes only the amount on, as text.
	 */
	void pay(int amount, Activity activity);
}

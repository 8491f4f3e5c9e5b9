package com.alterio.common.inface;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The launcher's payment SDK: the account SDK, set going on the start activity with the partner
 * id and key of the manifest's meta-data (sdk.partner.id, sdk.partner.key).
 */
public class ScoinSDK implements SDKInterface {
	/**
	 * Read at construction, so SDKManager.currentActivity must be set before the SDK is created.
	 */
	private final Activity activity = SDKManager.currentActivity;

	public ScoinSDK() {
		Bundle metaData = new Bundle();
		try {
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ScoinSDK", "no meta-data", e);
		}
		ScoinGameSDK.getInstance().init(activity, false, metaData.getString("sdk.partner.id"), metaData.getString("sdk.partner.key"));
	}

	@Override
	public void pay(int amount, Activity activity) {
		// The activity argument is not used.
		ScoinGameSDK.getInstance().makePayment(String.valueOf(amount));
	}

	/** The Facebook sign-in that the SDK's invite opens on the start activity answers here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no active session there is no pending sign-in, so the result is ignored.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}

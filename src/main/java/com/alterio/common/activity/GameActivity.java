package com.alterio.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.autoupdate.ResourceUtil;
import com.alterio.common.inface.ScoinSDK;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;

/**
 * The app's start: the launcher with the account SDK as its payment SDK. It checks the game's
 * resources against the version file named by the setting update_version_url.
 */
public class GameActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing setting gives id 0, and getString then throws.
		String verUrl = getString(ResourceUtil.getStringId(this, "update_version_url"));
		autoUpdate = new AutoUpdate(this, 0, verUrl, verUrl, this);
		autoUpdate.Check();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the SDK object's onActivityResult by name, which is where the Facebook
		// sign-in answers.
		SDKManager.invoke("onActivityResult", requestCode, resultCode, data);
	}

	@Override
	public Class<? extends SDKInterface> getSDKInterface() {
		// Names ScoinSDK as the SDK class for this activity.
		return ScoinSDK.class;
	}
}

package com.alterio.common.activity;

import android.app.Activity;

import com.alterio.common.inface.SDKInterface;

import java.util.ArrayList;
import java.util.List;

/** The launcher as a game would subclass it, with an SDK that records its calls. */
public class TestGameActivity extends BaseActivity {
	public static final List<String> sdkCalls = new ArrayList<String>();

	@Override
	public Class<? extends SDKInterface> getSDKInterface() {
		return Sdk.class;
	}

	public static class Sdk implements SDKInterface {
		@Override
		public void pay(int amount, Activity activity) {
			sdkCalls.add("pay " + amount);
		}

		public void onResume(Activity activity) {
			sdkCalls.add("onResume");
		}
	}
}

/*
 * Hosts one RemoveOpenIdFragment in a floating window with no title bar whose size follows the
 * device type and display. onCreate measures the screen, applies the theme and window size,
 * inflates activity_authen, and on a first create passes the intent's extras to the fragment as
 * arguments. onConfigurationChanged measures again and resizes only, so the fragment and its views
 * stay put. The size rules must match between the two methods.
 */
package com.valraren.gamesdk;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import unnamed.DeviceUtils;
import unnamed.RemoveOpenIdFragment;

public class RemoveOpenIdAccActivity extends FragmentActivity {

	/**
	 * Only "phone" and "tablet10" are matched; anything else, null included, takes the last
	 * branch.
	 */
	private String deviceType;
	private DisplayMetrics metrics;
	private int screenWidth;
	private int screenHeight;
	/**
	 * The launching intent's extras, handed to the fragment; null if the intent had none.
	 */
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside this smaller window go to whatever lies behind it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		deviceType = DeviceUtils.getDeviceType(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		extras = getIntent().getExtras();

		// Must precede setContentView, or Android refuses the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (TextUtils.equals(deviceType, "phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.setTheme(R.style.PhoneTheme);
			setContentView(R.layout.activity_authen);
		} else if (TextUtils.equals(deviceType, "tablet10")) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_authen);
				// For example, a 1200x1920 portrait tablet10 gets 600x640.
				getWindow().setLayout(screenWidth / 2, screenHeight / 3);
			} else {
				setContentView(R.layout.activity_authen);
				getWindow().setLayout(screenWidth / 3, screenHeight * 2 / 3);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_authen);
				// Multiplying first keeps precision: 1080 * 2 / 3 is 720, while 2 / 3 alone would
				// truncate to 0.
				getWindow().setLayout(screenWidth * 2 / 3, screenHeight * 2 / 3);
			} else {
				setContentView(R.layout.activity_authen);
				getWindow().setLayout(screenWidth * 2 / 5, screenHeight - 50);
			}
		}

		// Added only on a fresh start; on recreation the restored fragment is already in the
		// container.
		if (savedInstanceState == null) {
			RemoveOpenIdFragment fragment = new RemoveOpenIdFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			fragment.setArguments(extras);
			transaction.add(R.id.container, fragment).commit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called only for changes the activity handles itself; it resizes but never inflates the
		// layout again.
		super.onConfigurationChanged(newConfig);
		deviceType = DeviceUtils.getDeviceType(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		if (TextUtils.equals(deviceType, "phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (TextUtils.equals(deviceType, "tablet10")) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				getWindow().setLayout(screenWidth / 2, screenHeight / 3);
			} else {
				getWindow().setLayout(screenWidth / 3, screenHeight * 2 / 3);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				getWindow().setLayout(screenWidth * 2 / 3, screenHeight * 2 / 3);
			} else {
				getWindow().setLayout(screenWidth * 2 / 5, screenHeight - 50);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

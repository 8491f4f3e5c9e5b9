/*
 * Hosts one RemoveOpenIdAccFragment inside a floating window with no title bar, shaped by the
 * device type that DeviceUtils reports. onCreate measures the display, picks the theme and window
 * size, and on a first create gives the launching intent's extras to the fragment as its
 * arguments. onConfigurationChanged measures again and resizes the window without inflating the
 * layout again, so the fragment and its views live through the change. The sizing branches in both
 * methods must agree, since each alone decides the window size at its moment.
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
import unnamed.RemoveOpenIdAccFragment;

public class CreateAccB4RemoveOpenIdAccActivity extends FragmentActivity {

	/**
	 * Only "phone" and "tablet10" get their own branches; any other value, null included, falls to
	 * the last branch, because TextUtils.equals(null, "phone") is false.
	 */
	private String deviceType;
	private DisplayMetrics metrics;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Launching intent's extras, kept to pass on to the fragment; null when the intent carried
	 * none, and the fragment then gets no arguments.
	 */
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_NOT_TOUCH_MODAL lets touches outside this smaller window go to the windows behind
		// it instead of being held here.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		deviceType = DeviceUtils.getDeviceType(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		extras = getIntent().getExtras();

		// Has to run before any setContentView call; Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (TextUtils.equals(deviceType, "phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.setTheme(R.style.PhoneTheme);
			setContentView(R.layout.activity_authen);
		} else if (TextUtils.equals(deviceType, "tablet10")) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_authen);
				// Sizes are whole pixels, e.g. a 1200x1920 portrait tablet gets a 600x640 window.
				getWindow().setLayout(screenWidth / 2, screenHeight / 3);
			} else {
				setContentView(R.layout.activity_authen);
				getWindow().setLayout(screenWidth / 3, screenHeight * 2 / 3);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_authen);
				getWindow().setLayout(screenWidth * 2 / 3, screenHeight * 2 / 3);
			} else {
				setContentView(R.layout.activity_authen);
				// For example, a 1920x1200 landscape display gives 768x1150; the height keeps a
				// fixed 50 pixel margin instead of a fraction.
				getWindow().setLayout(screenWidth * 2 / 5, screenHeight - 50);
			}
		}

		// A null saved state means a fresh start; after recreation the fragment manager has
		// already restored the fragment, so adding one here would stack a second copy.
		if (savedInstanceState == null) {
			RemoveOpenIdAccFragment fragment = new RemoveOpenIdAccFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			fragment.setArguments(extras);
			transaction.add(R.id.container, fragment).commit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs only for changes the activity handles itself; the phone branch just asks for
		// portrait again and leaves the window as it was.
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

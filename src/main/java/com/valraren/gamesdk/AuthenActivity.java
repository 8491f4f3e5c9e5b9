package com.valraren.gamesdk;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import unnamed.DeviceUtils;
import unnamed.LoginFragment;

/**
 * Hosts LoginFragment with the launching intent's extras (the login methods), in a window sized per
 * device and orientation like its sibling hosts. The forgot-password screens replace it in
 * R.id.container.
 */
public class AuthenActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window reach what lies behind it, since tablets get a window smaller
		// than the screen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (TextUtils.equals(DeviceUtils.getDeviceType(this), "phone")) {
			// The theme must be set before setContentView to take effect.
			super.setTheme(R.style.PhoneTheme);
		}
		setContentView(R.layout.activity_authen);
		fitWindow();

		// Added only on first creation. The fragment manager restores it afterwards.
		if (savedInstanceState == null) {
			LoginFragment fragment = new LoginFragment();
			// With no extras the fragment gets null arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Called only when the activity handles the change itself; the window is sized again for
		// the new orientation.
		fitWindow();
	}

	/** Phones keep portrait; other devices get a window of a share of the display. */
	private void fitWindow() {
		String deviceType = DeviceUtils.getDeviceType(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (TextUtils.equals(deviceType, "phone")) {
			// Phones keep the phone theme's layout, locked to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (TextUtils.equals(deviceType, "tablet10")) {
			// e.g. a 1920x1200 landscape display gives a 640x800 window.
			getWindow().setLayout(portrait ? width / 2 : width / 3, portrait ? height / 3 : height * 2 / 3);
		} else {
			// e.g. a 1280x800 landscape display gives a 512x750 window.
			getWindow().setLayout(portrait ? width * 2 / 3 : width * 2 / 5, portrait ? height * 2 / 3 : height - 50);
		}
	}
}

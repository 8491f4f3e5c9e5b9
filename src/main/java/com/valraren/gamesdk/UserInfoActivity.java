package com.valraren.gamesdk;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import unnamed.DeviceHistoryFragment;
import unnamed.DeviceUtils;
import unnamed.UserInfoFragment;

/**
 * Hosts UserInfoFragment under the header views it reads (back, close, user name, avatar), in a
 * window sized like the other SDK screens; its device-history button shows DeviceHistoryFragment
 * in the fragment's place, on the back stack.
 */
public class UserInfoActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside this window, which is smaller than the screen on non-phones, go to the
		// window behind instead of being held here.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Phones are held in portrait and get PhoneTheme before setContentView, so the inflated
		// views take that theme.
		if ("phone".equals(DeviceUtils.getDeviceType(this))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.setTheme(R.style.PhoneTheme);
		}
		setContentView(R.layout.activity_user_info);
		resize();
		findViewById(R.id.btn_device_history).setOnClickListener(this);
		// Only on a fresh start: on recreation the fragment manager restores the fragment, and
		// adding another would stack two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new UserInfoFragment()).commit();
		}
	}

	/** Phones keep the full screen; other devices get a share of the display for their orientation. */
	private void resize() {
		String deviceType = DeviceUtils.getDeviceType(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if ("tablet10".equals(deviceType)) {
			// Example for tablet10: 1200x1920 in portrait gives 600x640, and 1920x1200 in
			// landscape gives 640x800.
			getWindow().setLayout(portrait ? metrics.widthPixels / 2 : metrics.widthPixels / 3,
					portrait ? metrics.heightPixels / 3 : metrics.heightPixels * 2 / 3);
		} else if (!"phone".equals(deviceType)) {
			// Example: 1920x1200 in landscape gives 768x1150, and 1200x1920 in portrait gives
			// 800x1280. Integer division rounds down.
			getWindow().setLayout(portrait ? metrics.widthPixels * 2 / 3 : metrics.widthPixels * 2 / 5,
					portrait ? metrics.heightPixels * 2 / 3 : metrics.heightPixels - 50);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The shares depend on orientation, so the window is sized again from the new metrics.
		resize();
	}

	@Override
	public void onClick(View v) {
		// It goes on the back stack, so Back brings UserInfoFragment back rather than closing the
		// screen.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new DeviceHistoryFragment())
				.addToBackStack(null).commit();
	}
}

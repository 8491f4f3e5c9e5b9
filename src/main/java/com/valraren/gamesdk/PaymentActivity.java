/*
 * Entry point for payment that routes by the current session's login type. It first sizes a
 * floating window with no title bar from the device type and display. It then either sends login
 * type 1 on to QuickLoginUserUpdateActivity and closes itself, or, for types 0 and 2, shows
 * PaymentOptionsFragment in fragment_container. Activity results are handed to the fragment in
 * that container. Configuration changes only resize the window; the layout and fragment stay in
 * place.
 */
package com.valraren.gamesdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import unnamed.AccountType;
import unnamed.DeviceUtils;
import unnamed.InAppPurchaseFragment;
import unnamed.PaymentOptionsFragment;
import unnamed.SessionManager;

public class PaymentActivity extends FragmentActivity {

	private String deviceType;
	private DisplayMetrics metrics;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the floating window pass through to the windows behind it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		deviceType = DeviceUtils.getDeviceType(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Must precede every setContentView below, or Android throws on the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (TextUtils.equals(deviceType, "phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.setTheme(R.style.PhoneTheme);
			// Phones get portrait and PhoneTheme with no setLayout call, so the window keeps its
			// themed size.
			setContentView(R.layout.activity_payment);
		} else if (TextUtils.equals(deviceType, "tablet10")) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_payment);
				getWindow().setLayout(screenWidth / 2, screenHeight / 3);
			} else {
				setContentView(R.layout.activity_payment);
				getWindow().setLayout(screenWidth / 3, screenHeight * 2 / 3);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_payment);
				getWindow().setLayout(screenWidth * 2 / 3, screenHeight * 2 / 3);
			} else {
				setContentView(R.layout.activity_payment);
				// For example, a 1920x1200 landscape display gives 768x1150.
				getWindow().setLayout(screenWidth * 2 / 5, screenHeight - 50);
			}
		}

		// Passed on unchanged to whichever screen is chosen below.
		Bundle args = getIntent().getExtras();
		// Login type read from the stored session; the branch below depends on this value alone.
		int loginType = SessionManager.getInstance().getSession(this).getLoginType();

		// Type 1 is redirected even on recreation, since this branch ignores savedInstanceState;
		// finish() removes this activity, so Back skips it.
		if (loginType == 1) {
			Intent intent = new Intent(this, QuickLoginUserUpdateActivity.class);
			intent.putExtras(args);
			// Adds QUICK_LOGIN under the account-type key on top of the forwarded extras.
			intent.putExtra("com.valraren.gamesdk.acc.type", AccountType.QUICK_LOGIN);
			startActivity(intent);
			finish();

		} else if ((loginType == 0 || loginType == 2) && savedInstanceState == null) {
			PaymentOptionsFragment paymentFragment = new PaymentOptionsFragment();
			paymentFragment.setArguments(args);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Only on a first create: on recreation the fragment manager restores the fragment.
			transaction.add(R.id.fragment_container, paymentFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Whatever sits in fragment_container is cast to InAppPurchaseFragment and gets every
		// result, whatever its request code.
		InAppPurchaseFragment fragment = (InAppPurchaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		fragment.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only resizes the window; the layout is not inflated again, so the fragment's views stay
		// as they are.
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
				// For example, a 2560x1600 landscape display gives 1024x1550.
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

/*
 * Shows a floating window with no title bar and two swipeable tabs: a ViewPager fed by
 * TabPagerAdapter, a TabPageIndicator that follows it, and a back button that closes the activity.
 * onCreate picks the theme and window size from the device type and display size, inflates
 * activity_float, then wires the button, adapter, pager and indicator in that order.
 * onConfigurationChanged repeats the whole sequence on a fresh layout, so the view fields point at
 * the current views. The tab labels sit in a static array handed out through getTitles.
 */
package com.valraren.gamesdk;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.valraren.gamesdk.widgets.TabPageIndicator;

import unnamed.DeviceUtils;
import unnamed.TabPagerAdapter;

public class FloatActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Fixed tab labels; static, so every instance and every caller of getTitles shares the same
	 * array.
	 */
	private static final String[] titles = { "TH\u00d4NG B\u00c1O", "H\u1ed6 TR\u1ee2" };

	/**
	 * Returns the array itself, not a copy, so a caller that writes into it changes the labels
	 * everywhere.
	 */
	public static String[] getTitles() {
		return titles;
	}

	private ViewPager viewPager;
	private TabPagerAdapter adapter;
	private TabPageIndicator indicator;
	private ImageButton backButton;

	/**
	 * Set in onCreate and set again on each configuration change before the window is resized.
	 */
	private String deviceType;
	private DisplayMetrics metrics;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the floating window reach whatever lies behind it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		deviceType = DeviceUtils.getDeviceType(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Must precede setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (TextUtils.equals(deviceType, "phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.setTheme(R.style.PhoneTheme);
			setContentView(R.layout.activity_float);
		} else if (TextUtils.equals(deviceType, "tablet10")) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_float);
				getWindow().setLayout(screenWidth / 2, screenHeight / 3);
			} else {
				setContentView(R.layout.activity_float);
				getWindow().setLayout(screenWidth / 3, screenHeight * 2 / 3);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_float);
				// Multiplication runs first, so screenWidth * 2 / 3 keeps precision where 2 / 3
				// alone would be 0; a 1080x1920 portrait display gives 720x1280.
				getWindow().setLayout(screenWidth * 2 / 3, screenHeight * 2 / 3);
			} else {
				setContentView(R.layout.activity_float);
				getWindow().setLayout(screenWidth * 2 / 5, screenHeight - 50);
			}
		}

		backButton = (ImageButton) findViewById(R.id.btn_back);
		// The activity itself listens; onClick tells the button apart by its id.
		backButton.setOnClickListener(this);

		// Takes this activity's support fragment manager and is built before the pager is looked
		// up so it can be attached straight away.
		adapter = new TabPagerAdapter(this, getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps the page next to the current one built, so swiping to a neighbour does not rebuild
		// it.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Bound after setAdapter, so the indicator receives a pager that already has its pages.
		indicator.setViewPager(viewPager);
	}

	/**
	 * Unlike most other hosts, this re-inflates the layout here. Every view reference below must be
	 * fetched again and rewired, or it would point at the detached old views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		deviceType = DeviceUtils.getDeviceType(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		if (TextUtils.equals(deviceType, "phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.setTheme(R.style.PhoneTheme);
			setContentView(R.layout.activity_float);
		} else if (TextUtils.equals(deviceType, "tablet10")) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_float);
				getWindow().setLayout(screenWidth / 2, screenHeight / 3);
			} else {
				setContentView(R.layout.activity_float);
				getWindow().setLayout(screenWidth / 3, screenHeight * 2 / 3);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.activity_float);
				getWindow().setLayout(screenWidth * 2 / 3, screenHeight * 2 / 3);
			} else {
				setContentView(R.layout.activity_float);
				getWindow().setLayout(screenWidth * 2 / 5, screenHeight - 50);
			}
		}

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		adapter = new TabPagerAdapter(this, getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(1);
		// Clears whatever adapter the pager holds before the freshly built one is attached.
		viewPager.setAdapter(null);
		viewPager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
	}

	@Override
	public void onClick(View view) {
		// Only the back button uses this listener; any other id is ignored.
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Adds nothing beyond the superclass behaviour.
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Adds nothing beyond the superclass behaviour.
		super.onResume();
	}
}

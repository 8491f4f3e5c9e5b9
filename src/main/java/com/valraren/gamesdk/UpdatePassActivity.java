/*
 * Floating host with no title bar for UpdatePassFragment, sized from the device type and display
 * metrics. onCreate applies the theme or window size, inflates activity_authen, and on a first
 * create adds the fragment with no arguments, so the intent's extras are not passed on.
 * onConfigurationChanged measures the display again and resizes the window without touching the
 * layout or the fragment. Both methods share the same size table and must be kept in step.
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
import unnamed.UpdatePassFragment;

public class UpdatePassActivity extends FragmentActivity {

    /**
     * "phone" and "tablet10" get their own branches; any other value, null included, falls to the
     * last one.
     */
    private String deviceType;
    private DisplayMetrics metrics;
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_NOT_TOUCH_MODAL sends touches outside the window to the windows behind it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        deviceType = DeviceUtils.getDeviceType(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Has to run before setContentView; Android throws if content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (TextUtils.equals(deviceType, "phone")) {
            // Phones get portrait and PhoneTheme with no setLayout call, so the theme sets the
            // window size.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.setTheme(R.style.PhoneTheme);
            setContentView(R.layout.activity_authen);
        } else if (TextUtils.equals(deviceType, "tablet10")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.activity_authen);
                // For example, a 1200x1920 portrait tablet10 gets a 600x640 window.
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
                // For example, a 1920x1200 landscape display gives 768x1150, a fixed 50 pixels
                // short of full height.
                getWindow().setLayout(screenWidth * 2 / 5, screenHeight - 50);
            }
        }

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // earlier one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            UpdatePassFragment fragment = new UpdatePassFragment();
            // No setArguments call, so the fragment starts without any of the launching intent's
            // extras.
            transaction.add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes only; the layout is not inflated again, so the fragment keeps its views.
        super.onConfigurationChanged(newConfig);
        deviceType = DeviceUtils.getDeviceType(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if (TextUtils.equals(deviceType, "phone")) {
            // Phones only ask for portrait again and keep their current window size.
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

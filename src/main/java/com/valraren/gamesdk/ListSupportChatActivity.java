/*
 * Hosts one support chat conversation in a floating window with no title bar, sized from the
 * device type and display. onCreate reads the conversation id from the launching intent's
 * "chat_id" extra and, on a first create, adds a ChatFragment for it to the container. On
 * configuration changes it resizes the window, inflates the layout again, and detaches and
 * re-attaches the fragment. Results from activities started for the chat are sent back to that
 * fragment through onActivityResult, filtered by two request codes.
 */
package com.valraren.gamesdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import unnamed.ChatFragment;
import unnamed.DeviceUtils;

public class ListSupportChatActivity extends FragmentActivity {
    private String deviceType;
    private DisplayMetrics metrics;
    private int screenWidth;
    private int screenHeight;
    /**
     * Conversation id as text from the "chat_id" extra; parsed to an int only when the fragment is
     * created.
     */
    private String chatId;

    /**
     * The two request codes onActivityResult forwards to the chat fragment; results under any
     * other code stay with this activity.
     */
    private static int REQUEST_CODE_CHAT = 101;
    private static int REQUEST_CODE_ATTACH = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras: getExtras returns null otherwise, and this line
        // throws before any window setup.
        chatId = getIntent().getExtras().getString("chat_id");

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        deviceType = DeviceUtils.getDeviceType(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Phones get portrait and PhoneTheme with no setLayout call, so the window keeps the size
        // its theme gives it.
        if (TextUtils.equals(deviceType, "phone")) {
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

        if (savedInstanceState == null) {
            try {
                // A null or non-numeric chat_id makes parseInt throw, and the empty catch leaves
                // the container empty; "42" creates the fragment for conversation 42, while "12a"
                // shows no chat.
                int idConversation = Integer.parseInt(chatId);
                // -1 also means no conversation, so the window opens without a chat fragment.
                if (idConversation != -1) {
                    Fragment fragment = ChatFragment.newInstance(idConversation);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
                }

            }
            catch (Exception e) {

            }
        }
    }

    /**
     * This uses the device type captured in onCreate and re-measures the screen. It also re-inflates
     * the layout, so the chat fragment is detached and attached again to put its view in the new
     * container.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refills the metrics object created in onCreate in place rather than making a new one.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if (TextUtils.equals(deviceType, "phone")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.setTheme(R.style.PhoneTheme);
            setContentView(R.layout.activity_authen);
        } else if (TextUtils.equals(deviceType, "tablet10")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.activity_authen);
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
                getWindow().setLayout(screenWidth * 2 / 5, screenHeight - 50);
            }
        }
        // Looked up by the container id it was added under; null when onCreate skipped it for a
        // bad or -1 id, and then nothing is re-attached.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only codes 101 and 102 reach the fragment; the cast relies on ChatFragment being the
        // only fragment this activity puts in the container.
        if (fragment != null && (requestCode == REQUEST_CODE_CHAT || requestCode == REQUEST_CODE_ATTACH)) {
            ((ChatFragment) fragment).onActivityResult(requestCode, resultCode, data);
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

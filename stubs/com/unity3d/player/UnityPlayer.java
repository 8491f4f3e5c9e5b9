/*
 * Stand-in for the game engine's player (not rebuilt here): a plain view that the activity shows.
 * UnitySendMessage keeps what it was sent, so that a run or a test can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	/** Every message sent to the engine, as "object.method(message)". */
	public static final List<String> sentMessages = new ArrayList<String>();

	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		TextView label = new TextView(activity);
		label.setText("Engine view");
		label.setTextColor(Color.WHITE);
		setBackgroundColor(Color.BLACK);
		addView(label);
	}

	/**
	 * Only records the message; the real player calls the method on the named object.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		synchronized (sentMessages) {
			sentMessages.add(object + "." + method + "(" + message + ")");
		}
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		settings.putInt("gles_mode", glesMode);
	}

	public View getView() {
		return this;
	}
}

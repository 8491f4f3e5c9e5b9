/*
 * Adds nothing to Button; its two constructors pass straight through, the one with attributes
 * serving layout inflation.
 */
package com.valraren.gamesdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The SDK's Button.
 */
public class ScoinButton extends Button {
	public ScoinButton(Context context) {
		super(context);
	}

	public ScoinButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

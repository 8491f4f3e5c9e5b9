/*
 * Adds nothing to TextView; both constructors pass straight through, and the AttributeSet one lets
 * layouts inflate it.
 */
package com.valraren.gamesdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The SDK's TextView.
 */
public class ScoinTextView extends TextView {
	public ScoinTextView(Context context) {
		super(context);
	}

	public ScoinTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Adds nothing to EditText; both constructors pass straight through, and the AttributeSet one lets
 * layouts inflate it.
 */
package com.valraren.gamesdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SDK's EditText.
 */
public class ScoinEditText extends EditText {
	public ScoinEditText(Context context) {
		super(context);
	}

	public ScoinEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

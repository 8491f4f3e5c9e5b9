package com.valraren.gamesdk.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import unnamed.OnSaveListener;

/**
 * An edit field with an action drawable at its end; a tap on the drawable calls the listener's
 * onEditFieldClick.
 */
public class ScoinActionEditText extends EditText {
	private int actionDrawable;
	private OnSaveListener listener;

	public ScoinActionEditText(Context context) {
		super(context);
	}

	public ScoinActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnSaveListener listener) {
		this.listener = listener;
	}

	/** The id of the drawable the field shows at its end, 0 for none. */
	public int getActionDrawable() {
		return actionDrawable;
	}

	public void setActionDrawable(int drawableId) {
		actionDrawable = drawableId;
		// An id of 0 removes the drawable.
		setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right-hand drawable in the left, top, right, bottom order.
		Drawable action = getCompoundDrawables()[2];
		// A lift counts if it is within the drawable's width of the right padding. Example: width
		// 300, padding 10, drawable 24 gives x >= 266. Down and move events still reach the
		// EditText.
		if (action != null && listener != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - action.getBounds().width()) {
			listener.onEditFieldClick(this);
			// Consumed, so the EditText does not handle this lift.
			return true;
		}
		return super.onTouchEvent(event);
	}
}

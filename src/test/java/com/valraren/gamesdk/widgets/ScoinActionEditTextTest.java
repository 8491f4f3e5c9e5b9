/*
 * Checks that ScoinActionEditText reports a tap to its listener only when the tap lands on the
 * action drawable, and that it keeps the drawable resource it was given.
 */
package com.valraren.gamesdk.widgets;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoinActionEditTextTest {
	@Test
	public void onlyATapOnTheActionDrawableTellsTheListener() {
		ScoinActionEditText field = new ScoinActionEditText(RuntimeEnvironment.getApplication());
		List<View> taps = new ArrayList<View>();
		field.setListener(taps::add);
		field.setActionDrawable(android.R.drawable.ic_menu_edit);
		field.layout(0, 0, 400, 60);
		// The field is laid out 400 wide. x 395 lies at the right edge where the drawable sits,
		// while x 10 lies on the text, so only the first tap may reach the listener.
		field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 395, 30, 0));
		field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 30, 0));
		assertEquals(Collections.singletonList(field), taps);
		assertEquals(android.R.drawable.ic_menu_edit, field.getActionDrawable());
	}
}

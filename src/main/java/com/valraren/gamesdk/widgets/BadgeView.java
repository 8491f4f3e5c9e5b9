package com.valraren.gamesdk.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.DeviceUtils;

/**
 * A count in a round coloured label, hidden until shown, placed in a corner over the target view
 * by the layout that holds both (positions 1 top left, 2 top right, 3 bottom left, 4 bottom right).
 */
public class BadgeView extends TextView {
	/**
	 * Indexed by position - 1, in the order 1 top left, 2 top right, 3 bottom left, 4 bottom
	 * right.
	 */
	private static final int[] GRAVITIES = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT };
	/**
	 * The badge starts at the top right (position 2). This one params object is kept and edited,
	 * and each setter sets it again so the change takes effect.
	 */
	private final FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITIES[1]);

	public BadgeView(Context context, View target) {
		super(context);
		int padding = DeviceUtils.dpToPx(context, 4);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		// Hidden until show() is called.
		setVisibility(View.GONE);
		setLayoutParams(badgeParams);
	}

	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(DeviceUtils.dpToPx(getContext(), 8));
		background.setColor(color);
		setBackgroundDrawable(background);
	}

	public void setBadgePosition(int position) {
		// A position outside 1 to 4 throws ArrayIndexOutOfBoundsException.
		badgeParams.gravity = GRAVITIES[position - 1];
		setLayoutParams(badgeParams);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		// The same margin applies to both sides of each axis.
		badgeParams.setMargins(horizontal, vertical, horizontal, vertical);
		setLayoutParams(badgeParams);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}

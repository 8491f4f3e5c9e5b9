package com.valraren.gamesdk.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valraren.gamesdk.R;

import unnamed.DeviceUtils;
import unnamed.FloatButtonListener;

/**
 * The SDK's floating button, a view of its own in the window: a tap reports a click, a drag moves
 * the button with the finger. It may carry a badge over its image.
 */
public class FloatButton extends FrameLayout {
	private final WindowManager windowManager;
	/**
	 * The button's window params: the drag moves x and y, then pushes them with updateViewLayout.
	 */
	private final WindowManager.LayoutParams params;
	private final ImageView imageView;
	private final int touchSlop;
	private FloatButtonListener listener;
	private BadgeView badgeView;
	private int startX;
	private int startY;
	private float touchX;
	private float touchY;
	private boolean dragging;

	public FloatButton(Context context, WindowManager windowManager, WindowManager.LayoutParams params) {
		super(context);
		this.windowManager = windowManager;
		this.params = params;
		// Movement up to this many pixels still counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		imageView = new ImageView(context);
		imageView.setBackgroundResource(R.drawable.circular);
		imageView.setImageResource(R.drawable.ic_floatbt);
		int size = DeviceUtils.dpToPx(context, 48);
		addView(imageView, new LayoutParams(size, size));
	}

	public void setOnChatheadClickListener(FloatButtonListener listener) {
		this.listener = listener;
	}

	/** Takes the button's place in the window as the one a drag starts from. */
	public void saveStartPosition() {
		startX = params.x;
		startY = params.y;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/** Puts the badge over the image, in place of the one it had. */
	public void setBadgeView(BadgeView badge) {
		// Only one badge at a time: the earlier one is removed first.
		if (badgeView != null) {
			removeView(badgeView);
		}
		badgeView = badge;
		addView(badge);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			saveStartPosition();
			// Raw screen coordinates, because view-relative ones would shift as the button moves
			// under the finger.
			touchX = event.getRawX();
			touchY = event.getRawY();
			dragging = false;
			// setOnChatheadClickListener must be called before the first touch. The listener is
			// called here, in performClick and on detach, with no null check.
			listener.onTouch(this);
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: params.x 100 at touch down and a finger 30 px to the right give params.x
			// 130.
			int dx = (int) (event.getRawX() - touchX);
			int dy = (int) (event.getRawY() - touchY);
			// Once past the slop, the gesture stays a drag until the next touch down, even if the
			// finger comes back. A drag never ends as a click.
			if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				dragging = true;
				params.x = startX + dx;
				params.y = startY + dy;
				windowManager.updateViewLayout(this, params);
				listener.onDragging(this);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				listener.onStopDrag(this);
			} else {
				performClick();
			}
			break;
		}
		// Every event is taken, so the button gets the whole gesture, moves and up included.
		return true;
	}

	@Override
	public boolean performClick() {
		// Fires any OnClickListener and the accessibility click first, then the SDK listener.
		super.performClick();
		listener.onClick(this);
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		listener.onDestroyView(this);
	}
}

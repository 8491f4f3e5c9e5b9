package unnamed;

import com.valraren.gamesdk.widgets.FloatButton;

/**
 * What the floating button reports: a touch, a tap, the dragging and its end, and its removal.
 */
public interface FloatButtonListener {
	void onTouch(FloatButton button);

	void onClick(FloatButton button);

	void onDragging(FloatButton button);

	void onStopDrag(FloatButton button);

	/**
	 * Each call passes the button, so one listener can serve several buttons.
	 */
	void onDestroyView(FloatButton button);
}

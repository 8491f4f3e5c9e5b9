package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A short message at the top of the activity's window, which closes itself after a few seconds.
 */
public class WelcomePopup extends PopupWindow implements Runnable {
	private static final long SHOWN_MS = 3000;
	private final Activity activity;

	public WelcomePopup(Activity activity, View view) {
		super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
	}

	void show() {
		View window = activity.getWindow().getDecorView();
		// Centred, 24 dp below the window's top edge; dpToPx converts for the screen's density.
		showAtLocation(window, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DeviceUtils.dpToPx(activity, 24));
		// Posted on the decor view, so the dismissal runs on its UI thread 3000 ms after showing.
		window.postDelayed(this, SHOWN_MS);
	}

	@Override
	public void run() {
		dismiss();
	}
}

package unnamed;

import android.app.Activity;

/**
 * The SDK's notifier for the game's activity.
 */
public class Notifier {
	/**
	 * The activity is neither kept nor used, so a Notifier holds no state.
	 */
	public Notifier(Activity activity) {
	}
}

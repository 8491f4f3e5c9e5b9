package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's tracker of events and screens; it writes them to the log.
 */
public final class Analytics {
	private static final String TAG = "Analytics";

	public static void init(Context context) {
		// Logs only the package name, and nothing is sent elsewhere.
		Log.i(TAG, "Tracking " + context.getPackageName());
	}

	public static void trackEvent(String category, String action, String label) {
		// One info line per event. Null parts print as "null".
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public static void trackScreen(String screen) {
		Log.i(TAG, "Screen " + screen);
	}
}

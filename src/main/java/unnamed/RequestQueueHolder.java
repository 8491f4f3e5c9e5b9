/*
 * Keeps one Volley request queue for the SDK, replaced on each init.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the SDK's one Volley queue.
 */
public final class RequestQueueHolder {
	private static RequestQueue queue;

	public static void init(Activity activity) {
		// The old queue is stopped before a new one takes its place.
		if (queue != null) {
			queue.stop();
		}
		queue = Volley.newRequestQueue(activity.getApplicationContext());
	}

	/**
	 * Null until init has run.
	 */
	public static RequestQueue getRequestQueue() {
		return queue;
	}
}

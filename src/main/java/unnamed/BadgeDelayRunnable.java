package unnamed;

import com.valraren.gamesdk.core.ScoinGameSDK;
import com.valraren.gamesdk.widgets.BadgeView;

/**
 * Shows the push count on the floating button's badge and keeps it as the SDK's badge count.
 */
public class BadgeDelayRunnable implements Runnable {
	private final ScoinGameSDK sdk;
	private final int pushCount;
	private final BadgeView badge;

	public BadgeDelayRunnable(ScoinGameSDK sdk, int pushCount, BadgeView badge) {
		this.sdk = sdk;
		this.pushCount = pushCount;
		this.badge = badge;
	}

	@Override
	public void run() {
		// Touches a view, so this has to run on the main thread.
		badge.setText(String.valueOf(pushCount));
		badge.show();
		// The SDK keeps the same count that the badge now shows.
		ScoinGameSDK.setBadgeCount(sdk, pushCount);
	}
}

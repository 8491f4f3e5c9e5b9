package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The server has ended the session (or had ended it before): the stored session is cleared when
 * asked, and the game is told through the local broadcast "com.scoin.logout.success".
 */
public class LogoutSuccessListener implements Response.Listener {
	private final ScoinGameSDK sdk;
	private final Activity activity;
	private final boolean clearSession;

	public LogoutSuccessListener(ScoinGameSDK sdk, Activity activity, boolean clearSession) {
		this.sdk = sdk;
		this.activity = activity;
		this.clearSession = clearSession;
	}

	@Override
	public void onResponse(Object response) {
		// The loading dialog closes first, even when the stored session is kept.
		SdkErrorListener.dismissProgress(sdk);
		// With clearSession false the stored session stays, and the broadcast is still sent.
		if (clearSession) {
			ScoinGameSDK.getSessionStore(sdk).clearSession();
		}
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.scoin.logout.success"));
	}
}

package unnamed;

import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The Facebook session of an invite: once open, the user's Facebook profile is asked from the
 * server; a session that fails to open tells the game why.
 */
public class FbStatusCallback implements Session.StatusCallback {
	private final ScoinGameSDK sdk;
	private final Context context;

	public FbStatusCallback(ScoinGameSDK sdk, Context context) {
		this.sdk = sdk;
		this.context = context;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Called on every state change; only the open state asks the server, so intermediate
		// states pass silently.
		if (session.isOpened()) {
			// The server is asked with the return token and hashed device id, not the Facebook
			// token.
			ScoinGameSDK.getApiClient(sdk).getFacebookProfile(ScoinGameSDK.getSessionStore(sdk).getReturnToken(), DeviceUtils.getHashedDeviceId(context),
					ScoinGameSDK.createFbProfileSuccessListener(sdk, context), ScoinGameSDK.createFbProfileErrorListener(sdk, context));
		} else if (exception != null) {
			// Only a change that carries an exception reaches the game; a close without one
			// reports nothing.
			ScoinGameSDK.getInviteListener(sdk).onError(exception.getMessage());
		}
	}
}

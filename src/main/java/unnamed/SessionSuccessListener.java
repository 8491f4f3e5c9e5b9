package unnamed;

import com.android.volley.Response;
import com.valraren.gamesdk.core.ScoinGameSDK;
import com.valraren.gamesdk.models.ScoinSession;

import org.json.JSONObject;

/**
 * The logged-in user's info: a user with no phone is asked once a day to add one, and on yes the
 * phone screen opens for the session's user.
 */
public class SessionSuccessListener implements Response.Listener, ResultCallback {
	private final ScoinGameSDK sdk;
	private final ScoinSession session;

	public SessionSuccessListener(ScoinGameSDK sdk, ScoinSession session) {
		this.sdk = sdk;
		this.session = session;
	}

	@Override
	public void onResponse(Object response) {
		JSONObject json = (JSONObject) response;
		UserInfo info = UserInfo.parse(json);
		// All three must hold: a refused answer or a known phone asks nothing, and isNewDay gates
		// the daily prompt.
		if (json.optBoolean("status") && info.phone.isEmpty() && ScoinGameSDK.isNewDay(sdk)) {
			ScoinGameSDK.showConfirmDialog(sdk, this);
		}
	}

	@Override
	public void onResult(boolean confirmed) {
		if (confirmed) {
			// The session given at construction decides which user the phone screen opens for.
			ScoinGameSDK.openUpdatePhoneActivity(sdk, session);
		}
	}
}

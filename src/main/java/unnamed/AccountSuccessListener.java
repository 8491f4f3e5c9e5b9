package unnamed;

import com.android.volley.Response;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * The server's answer to the push registration: a refused one is forgotten, so that the next
 * registerGcm registers again.
 */
public class AccountSuccessListener implements Response.Listener {
	private final ScoinGameSDK sdk;

	public AccountSuccessListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onResponse(Object response) {
		// optBoolean reads a missing status as false, so an answer without one counts as refused.
		if (!((JSONObject) response).optBoolean("status")) {
			ScoinGameSDK.getSessionStore(sdk).setRegistrationId("");
		}
	}
}

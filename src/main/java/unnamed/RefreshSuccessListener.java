package unnamed;

import com.android.volley.Response;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * A refreshed session: the token the server gives is stored.
 */
public class RefreshSuccessListener implements Response.Listener {
	private final ScoinGameSDK sdk;

	public RefreshSuccessListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onResponse(Object response) {
		JSONObject json = (JSONObject) response;
		if (json.optBoolean("status")) {
			ScoinGameSDK.getSessionStore(sdk).setSessionToken(json.optJSONObject("data").optString("token"));
		}
	}
}

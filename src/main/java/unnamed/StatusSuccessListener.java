package unnamed;

import com.android.volley.Response;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * The status of the stored session: one the server no longer knows (error_code -2) is cleared and
 * the login opens again.
 */
public class StatusSuccessListener implements Response.Listener {
	private final ScoinGameSDK sdk;

	public StatusSuccessListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onResponse(Object response) {
		// The progress closes on every answer, whatever its error_code.
		SdkErrorListener.dismissProgress(sdk);
		// A missing error_code reads as 0, so only an explicit -2 clears the session and reopens
		// the login.
		if (((JSONObject) response).optInt("error_code") == -2) {
			ScoinGameSDK.getSessionStore(sdk).clearSession();
			ScoinGameSDK.requestLogin(sdk);
		}
	}
}

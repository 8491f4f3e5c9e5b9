package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.core.ScoinGameSDK;
import com.valraren.gamesdk.models.ScoinSession;

/**
 * The user's info could not be had after the login: the phone check waits for the next login.
 */
public class SessionErrorListener implements Response.ErrorListener {
	private final ScoinGameSDK sdk;
	private final ScoinSession session;

	public SessionErrorListener(ScoinGameSDK sdk, ScoinSession session) {
		this.sdk = sdk;
		this.session = session;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The error is only logged. The user is shown nothing and no phone prompt appears.
		Log.e(ScoinGameSDK.getTag(sdk), "No user info for " + session.userName + ": " + error);
	}
}

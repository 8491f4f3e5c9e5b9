package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The push registration did not reach the server: it is forgotten, so that the next registerGcm
 * registers again.
 */
public class AccountErrorListener implements Response.ErrorListener {
	private final ScoinGameSDK sdk;

	public AccountErrorListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Any Volley failure clears the id, timeouts included.
		ScoinGameSDK.getSessionStore(sdk).setRegistrationId("");
	}
}

package unnamed;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The notices could not be had: the badge keeps its count.
 */
public class RefreshErrorListener implements Response.ErrorListener {
	private final ScoinGameSDK sdk;

	public RefreshErrorListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The error is only logged. The badge is left untouched and keeps its last count.
		Log.e(ScoinGameSDK.getTag(sdk), "No notices: " + error);
	}
}

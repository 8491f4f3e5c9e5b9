/*
 * Puts the count of the user's notices on the floating button's badge when the server's status is
 * true.
 */
package unnamed;

import com.android.volley.Response;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * The user's notices: their count is shown on the floating button's badge.
 */
public class RefreshSuccessListener implements Response.Listener {
	private final ScoinGameSDK sdk;

	public RefreshSuccessListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onResponse(Object response) {
		JSONObject json = (JSONObject) response;
		// A false or missing status leaves the badge as it was.
		if (json.optBoolean("status")) {
			// Three entries in "notices" give a badge of 3.
			int count = json.optJSONObject("data").optJSONArray("notices").length();
			ScoinGameSDK.showBadge(sdk, count, ScoinGameSDK.getSdkFloatButton(sdk), ScoinGameSDK.getActivity(sdk));
		}
	}
}

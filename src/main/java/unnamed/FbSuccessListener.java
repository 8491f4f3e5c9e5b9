package unnamed;

import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * The server has recorded the sent invite: the game gets the invite request's id.
 */
public class FbSuccessListener extends CallbackListener<String> {
	public FbSuccessListener(ScoinGameSDK sdk) {
		super(sdk, ScoinGameSDK.getInviteListener(sdk));
	}

	@Override
	void onData(JSONObject data) {
		// The id of the invite request the server recorded; it is empty when absent.
		callback.onSuccess(data.optString("request"));
	}
}

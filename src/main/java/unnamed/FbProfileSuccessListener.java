package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * The user's Facebook profile from the server: opens the invite dialog, whose request carries the
 * user's Facebook id; a refusal (no Facebook account linked) tells the game the server's message.
 */
public class FbProfileSuccessListener extends CallbackListener<String> {
	private final Context context;

	public FbProfileSuccessListener(ScoinGameSDK sdk, Context context) {
		super(sdk, ScoinGameSDK.getInviteListener(sdk));
		this.context = context;
	}

	@Override
	void onData(JSONObject data) {
		Bundle params = new Bundle();
		params.putString("message", context.getString(R.string.fb_invite_message));
		// The user's own Facebook id rides in the request's data; it is empty when the answer
		// lacks it.
		params.putString("data", data.optString("facebook_id"));
		// "apprequests" opens the Facebook request dialog; its outcome reaches the game's invite
		// listener.
		ScoinGameSDK.showFbWebDialog(sdk, context, "apprequests", params, ScoinGameSDK.getInviteListener(sdk));
	}
}

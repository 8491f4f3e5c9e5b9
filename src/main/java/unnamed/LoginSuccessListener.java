package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.valraren.gamesdk.AuthenActivity;
import com.valraren.gamesdk.core.ScoinGameSDK;
import com.valraren.gamesdk.models.ScoinSession;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The server's check of the stored session: a live one is welcomed by name, its user's phone is
 * checked and the count of the user's notices goes on the floating button's badge; without one,
 * the login screen opens with the game's login methods.
 */
public class LoginSuccessListener implements Response.Listener {
	private final ScoinGameSDK sdk;

	public LoginSuccessListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onResponse(Object response) {
		// Dismissed first, on both branches.
		SdkErrorListener.dismissProgress(sdk);
		JSONObject json = (JSONObject) response;
		Activity activity = ScoinGameSDK.getActivity(sdk);
		if (json.optBoolean("status")) {
			JSONObject data = json.optJSONObject("data");
			// This session holds only the name and login type, for the welcome and the follow-up
			// listeners.
			ScoinSession session = new ScoinSession(data.optString("user_name"), data.optInt("login_type"));
			sdk.showWelcomMessage(session, activity);
			ApiClient api = ScoinGameSDK.getApiClient(sdk);
			// Both follow-up calls use the stored session token.
			String token = ScoinGameSDK.getSessionStore(sdk).getSessionToken();
			api.getUserInfo(ScoinGameSDK.getTag(sdk), token, ScoinGameSDK.createSessionSuccessListener(sdk, session), ScoinGameSDK.createSessionErrorListener(sdk, session));
			// Independent of the user-info call, so either answer may come first; this one feeds
			// the badge count.
			api.getNotices(ScoinGameSDK.getTag(sdk), token, ScoinGameSDK.createRefreshSuccessListener(sdk), ScoinGameSDK.createRefreshErrorListener(sdk));
		} else {
			// A refused check means there is no live session, so the login screen opens.
			Intent intent = new Intent(activity, AuthenActivity.class);
			Bundle bundle = new Bundle();
			// The cast needs an ArrayList, which LoginConfig always builds; the key must match
			// what LoginFragment reads.
			bundle.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList<String>) ScoinGameSDK.getLoginMethods(sdk).loginMethods);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
}

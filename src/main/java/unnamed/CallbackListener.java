package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.callback.ScoinCallback;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * Hands the server's answer to the game's callback: a refusal as the server's message, an
 * unreachable server as the maintenance message, and the data of a success to onData.
 */
class CallbackListener<T> implements Response.Listener, Response.ErrorListener {
	final ScoinGameSDK sdk;
	final ScoinCallback<T> callback;

	CallbackListener(ScoinGameSDK sdk, ScoinCallback<T> callback) {
		this.sdk = sdk;
		this.callback = callback;
	}

	/** Tells the game what a successful answer's data stands for; the error listeners get no data. */
	void onData(JSONObject data) {
	}

	@Override
	public void onResponse(Object response) {
		// The raw Listener hands over an Object; the request must yield a JSONObject.
		JSONObject json = (JSONObject) response;
		// Both must hold: a missing status reads false, a missing error_code reads 0.
		if (json.optBoolean("status") && json.optInt("error_code") == 0) {
			onData(json.optJSONObject("data"));
		} else {
			callback.onError(json.optString("message"));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Every network failure gets the same message, whatever the error says.
		callback.onError(ScoinGameSDK.getActivity(sdk).getString(R.string.maintain_error_message));
	}
}

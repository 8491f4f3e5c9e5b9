package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

import org.json.JSONObject;

/**
 * The phone confirmation of a link removal for a foreign number: the server calls the phone and
 * the caller's number holds the code; the call's key goes with the removal.
 */
public final class RemovePhoneForeignerFragment extends RemovePhoneNativeFragment implements Response.Listener, Response.ErrorListener {
	@Override
	protected void setupValidators() {
		// The call is requested as soon as the screen is set up, with no tap needed.
		super.setupValidators();
		sendCode();
	}

	@Override
	void sendCode() {
		// This replaces the SMS, so the SMS button asks for another call.
		apiClient.requestMissedCall(tag, user.phone, this, this);
	}

	@Override
	public void onResponse(Object response) {
		JSONObject json = (JSONObject) response;
		if (json.optBoolean("status")) {
			// The key is kept for the removal request. Until this answer arrives, keyMatch stays
			// null.
			keyMatch = json.optJSONObject("data").optString("keymatch");
		} else {
			DialogHelper.showMessage(context, json.optString("message"));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogHelper.showMessage(context, context.getString(R.string.maintain_error_message));
	}
}

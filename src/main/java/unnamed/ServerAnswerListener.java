package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen's listener of one server call: it closes the screen's loading dialog, shows the
 * server's message for a refusal, or the maintenance message when the server cannot be reached,
 * and hands the data of a success to onSuccess. The event names the call in Analytics.
 */
abstract class ServerAnswerListener implements Response.Listener, Response.ErrorListener {
	final BaseFragment fragment;
	private final ProgressDialog progressDialog;
	final String event;

	ServerAnswerListener(BaseFragment fragment, ProgressDialog progressDialog, String event) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
		this.event = event;
	}

	abstract void onSuccess(JSONObject data) throws JSONException;

	private void dismissProgress() {
		// The dialog is not touched once the activity is finishing.
		if (!((Activity) fragment.context).isFinishing() && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResponse(Object obj) {
		JSONObject response = (JSONObject) obj;
		fragment.logger.debug(fragment.tag, response.toString());
		// The dialog closes before the answer is read, on every path.
		dismissProgress();
		try {
			// Success needs both status true and error_code 0. Anything else shows the server's
			// message.
			if (response.getBoolean("status") && response.getInt("error_code") == 0) {
				onSuccess(response.getJSONObject("data"));
				return;
			}
			String message = response.getString("message");
			Analytics.trackEvent(event, "ERROR", message);
			DialogHelper.showMessage(fragment.context, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissProgress();
		// Analytics gets an empty message when the error has none.
		Analytics.trackEvent(event, "CONNECTION_ERROR", error != null && error.getMessage() != null ? error.getMessage() : "");
		DialogHelper.showMessage(fragment.context, fragment.context.getString(R.string.maintain_error_message));
	}
}

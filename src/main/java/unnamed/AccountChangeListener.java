package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Answers a change of the user's account (password, phone, ID number, avatar, links): it closes
 * the progress dialog, and on success posts LoginEvent so that the user info reloads, then closes
 * the screen when asked; a refusal shows the server's message, a failed request the maintenance
 * message.
 */
public class AccountChangeListener implements Response.Listener, Response.ErrorListener {
	final Activity activity;
	private final ProgressDialog progressDialog;
	private final boolean finish;

	public AccountChangeListener(Activity activity, ProgressDialog progressDialog, boolean finish) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.finish = finish;
	}

	private void dismissProgress() {
		// progressDialog may be null. It is dismissed only while it shows and the activity is not
		// finishing.
		if (progressDialog != null && !activity.isFinishing() && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResponse(Object response) {
		dismissProgress();
		JSONObject json = (JSONObject) response;
		// Success needs status true and error_code 0. A missing status reads false, and a missing
		// error_code reads 0.
		if (json.optBoolean("status") && json.optInt("error_code") == 0) {
			onSuccess(json);
		} else {
			DialogHelper.showMessage(activity, json.optString("message"));
		}
	}

	/**
	 * Overridable. An override that skips super loses the LoginEvent and the finish.
	 */
	void onSuccess(JSONObject response) {
		EventBus.getDefault().post(new LoginEvent(""));
		if (finish) {
			activity.finish();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissProgress();
		// A failed request (no network, timeout, HTTP error) always shows the maintenance message,
		// never the server's.
		DialogHelper.showMessage(activity, activity.getString(R.string.maintain_error_message));
	}
}

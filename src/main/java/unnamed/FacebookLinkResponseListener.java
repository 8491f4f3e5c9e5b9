/*
 * Handles the server reply to a Facebook link or unlink request. After closing the progress dialog
 * it counts the call as successful only when status is true and error_code is 0, then records the
 * CONNECT_FB or REMOVE_FB event, shows a toast and reloads the user info; otherwise it records and
 * shows the server's message.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookLinkResponseListener implements Response.Listener {
	private UserInfoFragment fragment;
	/**
	 * Picks link versus unlink event names and toast; it is unboxed, so it must not be null.
	 */
	private final Boolean isRemove;
	
	FacebookLinkResponseListener(UserInfoFragment fragment, Boolean isRemove) {
		this.fragment = fragment;
		this.isRemove = isRemove;
	}
	
	@Override
	public final void onResponse(Object response) {
		JSONObject jsonResponse = (JSONObject) response;
		fragment.logger.debug(fragment.tag, jsonResponse.toString());
		if ((fragment.progressDialog != null)
				&& (!((Activity) fragment.context).isFinishing())
				&& (fragment.progressDialog.isShowing()))
			fragment.progressDialog.dismiss();
		try {
			boolean isSuccess = jsonResponse.getBoolean("status");
			int errorCode = jsonResponse.getInt("error_code");
			if ((isSuccess) && (errorCode == 0)) {
				if (!isRemove) {
					Analytics.trackEvent("CONNECT_FB", "SUCCESS", "");
					Toast.makeText(fragment.context, "",
							Toast.LENGTH_LONG).show();
				} else {
					Analytics.trackEvent("REMOVE_FB", "SUCCESS", "");
					Toast.makeText(fragment.context, "H\u1ee7y k\u1ebft n\u1ed1i Facebook th\u00e0nh c\u00f4ng",
							Toast.LENGTH_LONG).show();
				}
				fragment.loadUserInfo();
			} else {
				String errorMessage = jsonResponse.getString("message");
				if (!isRemove)
					Analytics
							.trackEvent("CONNECT_FB", "ERROR", errorMessage);
				else
					Analytics.trackEvent("REMOVE_FB", "ERROR", errorMessage);
				DialogHelper.showMessage(fragment.context, errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

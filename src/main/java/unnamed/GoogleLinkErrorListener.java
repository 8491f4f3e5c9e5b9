/*
 * Handles a failed Google profile request: closes the progress dialog if its activity is not
 * finishing and records a LOGIN_GG_API connection error, with the error's message when there is
 * one. Unlike the Facebook counterpart it shows nothing to the user.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class GoogleLinkErrorListener implements Response.ErrorListener {
	private UserInfoFragment fragment;
	
	GoogleLinkErrorListener(UserInfoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onErrorResponse(VolleyError error) {
		if ((fragment.progressDialog != null)
				&& (!((Activity) fragment.context).isFinishing())
				&& (fragment.progressDialog.isShowing()))
			fragment.progressDialog.dismiss();
		if ((error != null) && (!TextUtils.isEmpty(error.getMessage()))) {
			Analytics.trackEvent("LOGIN_GG_API",
					"CONNECTION_ERROR", error.getMessage());
		} else {
			Analytics.trackEvent("LOGIN_GG_API",
					"CONNECTION_ERROR", "");
		}
	}
}

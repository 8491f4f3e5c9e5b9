/*
 * Handles a failed Google user info request by closing the progress dialog and logging a
 * LOGIN_GG_API connection error; unlike the link error listeners, it shows the user no message.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles a connection error of the Google user info request.
 */
final class GoogleLoginErrorListener implements
	    Response.ErrorListener {
	private RemoveOpenIdFragment fragment;
	
	GoogleLoginErrorListener(RemoveOpenIdFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.android.volley.Response.ErrorListener#onErrorResponse(com.android
	 * .volley.VolleyError)
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	    if (fragment.progressDialog != null
	    		&& !((Activity)fragment.context).isFinishing()) {
		if (fragment.progressDialog.isShowing()) {
		    fragment.progressDialog.dismiss();
		}
	    }
	    // The error message becomes the event label, or an empty label when the error or its
	    // message is missing.
	    if (error != null && !TextUtils.isEmpty(error.getMessage())) {
		Analytics.trackEvent("LOGIN_GG_API", "CONNECTION_ERROR",
			error.getMessage());
	    } else {
		Analytics.trackEvent("LOGIN_GG_API", "CONNECTION_ERROR",
			"");
	    }
	}
    }

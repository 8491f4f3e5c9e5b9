/*
 * Handles a failed Facebook link or unlink request: it closes the shared progress dialog, records
 * a CONNECT_FB connection error and shows the generic maintenance message.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

/**
 * Handles a connection error of the Facebook link or unlink request.
 */
final class FbLinkErrorListener implements
	    Response.ErrorListener {
	private RemoveOpenIdFragment fragment;
	
	FbLinkErrorListener(RemoveOpenIdFragment fragment) {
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
	    // The dialog is dismissed only while the host activity is not finishing; fragment.context
	    // must be an Activity or the cast throws.
	    if (fragment.progressDialog != null
	    		&& !((Activity)fragment.context).isFinishing()) {
		if (fragment.progressDialog.isShowing()) {
		    fragment.progressDialog.dismiss();
		}
	    }
	    // A null error, as passed by FbMeCallback, logs an empty label.
	    if (error != null && !TextUtils.isEmpty(error.getMessage())) {
		Analytics.trackEvent("CONNECT_FB", "CONNECTION_ERROR",
			error.getMessage());
	    } else {
		Analytics.trackEvent("CONNECT_FB", "CONNECTION_ERROR",
			"");
	    }
	    DialogHelper.showMessage(fragment.context,
		    fragment.context.getString(R.string.maintain_error_message));
	}
    }

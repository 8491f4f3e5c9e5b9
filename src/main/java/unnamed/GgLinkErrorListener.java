/*
 * Handles a failed Google link or unlink request the same way as the Facebook one: it closes the
 * shared progress dialog, records a CONNECT_GG connection error and shows the generic maintenance
 * message.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

/**
 * Handles a connection error of the Google link or unlink request.
 */
final class GgLinkErrorListener implements
	    Response.ErrorListener {
	private RemoveOpenIdFragment fragment;
	
	GgLinkErrorListener(RemoveOpenIdFragment fragment) {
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
	    // Dismissal is skipped once the host activity is finishing; the context is cast to
	    // Activity for that check.
	    if (fragment.progressDialog != null
	    		&& !((Activity)fragment.context).isFinishing()) {
		if (fragment.progressDialog.isShowing()) {
		    fragment.progressDialog.dismiss();
		}
	    }
	    // A null error or an empty message is logged as an empty label.
	    if (error != null && !TextUtils.isEmpty(error.getMessage())) {
		Analytics.trackEvent("CONNECT_GG", "CONNECTION_ERROR",
			error.getMessage());
	    } else {
		Analytics.trackEvent("CONNECT_GG", "CONNECTION_ERROR",
			"");
	    }
	    DialogHelper.showMessage(fragment.context,
		    fragment.context.getString(R.string.maintain_error_message));
	}
    }

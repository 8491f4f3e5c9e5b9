/*
 * Handles a failed Facebook link or unlink: closes the progress dialog, records a CONNECT_FB
 * connection error with the message when one exists, and shows a generic maintenance message.
 * Callers also invoke it directly with a null error.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

final class FacebookLinkErrorListener implements Response.ErrorListener {
	private UserInfoFragment fragment;
	
	FacebookLinkErrorListener(UserInfoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onErrorResponse(VolleyError error) {
		// fragment.context must be an Activity; the dialog is dismissed only while that activity
		// is not finishing.
		if ((fragment.progressDialog != null)
				&& (!((Activity) fragment.context).isFinishing())
				&& (fragment.progressDialog.isShowing()))
			fragment.progressDialog.dismiss();
		if ((error != null) && (!TextUtils.isEmpty(error.getMessage()))) {
			Analytics.trackEvent("CONNECT_FB",
					"CONNECTION_ERROR", error.getMessage());
		} else {
			Analytics.trackEvent("CONNECT_FB",
					"CONNECTION_ERROR", "");
		}
		DialogHelper.showMessage(fragment.context, fragment.context.getString(R.string.maintain_error_message));
	}
}

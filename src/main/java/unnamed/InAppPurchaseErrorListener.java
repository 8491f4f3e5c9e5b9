/*
 * Handles a network failure of the purchase check. It closes the fragment's progress dialog, logs
 * the failure for analytics and shows the maintenance message.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

/**
 * The server's check of a purchase could not be made: the screen says the server cannot be reached.
 */
final class InAppPurchaseErrorListener implements Response.ErrorListener {
	private final InAppPurchaseFragment fragment;

	InAppPurchaseErrorListener(InAppPurchaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ProgressDialog progressDialog = InAppPurchaseFragment.getProgressDialog(fragment);
		// Dismissal is skipped when the dialog is absent or already hidden, or when its activity
		// is finishing.
		if (progressDialog != null && !((Activity) fragment.context).isFinishing() && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// An empty label is sent when the error or its message is null.
		Analytics.trackEvent("INAPP_LOG", "CONNECTION_ERROR", error != null && error.getMessage() != null ? error.getMessage() : "");
		DialogHelper.showMessage(fragment.context, fragment.context.getString(R.string.maintain_error_message));
	}
}

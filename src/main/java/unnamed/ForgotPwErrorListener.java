/*
 * Handles a failed forgot-password request from ForgotPwNativeFragment the same way as the
 * check-user error path. It closes the progress dialog, logs a FORGOT_PW connection-error event
 * with the error message if there is one, and then shows the maintenance message.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

final class ForgotPwErrorListener implements Response.ErrorListener {

    private ForgotPwNativeFragment forgotPwFragment;

    ForgotPwErrorListener(final ForgotPwNativeFragment fragment) {
        this.forgotPwFragment = fragment;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        // Requires the fragment's context to be an Activity; the dialog of a finishing activity is
        // not touched.
        if (forgotPwFragment.progressDialog != null && !((Activity) forgotPwFragment.context).isFinishing() && forgotPwFragment.progressDialog.isShowing()) {
            forgotPwFragment.progressDialog.dismiss();
        }
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            Analytics.trackEvent("FORGOT_PW", "CONNECTION_ERROR", error.getMessage());
        } else {
            Analytics.trackEvent("FORGOT_PW", "CONNECTION_ERROR", "");
        }
        DialogHelper.showMessage(forgotPwFragment.context, forgotPwFragment.context.getString(R.string.maintain_error_message));
    }
}

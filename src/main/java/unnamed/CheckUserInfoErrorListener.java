/*
 * Handles a failed check-user request for ForgotPwFragment. It closes the fragment's progress
 * dialog and records a connection-error analytics event, carrying the error message when there is
 * one. It then shows the generic maintenance message.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

final class CheckUserInfoErrorListener implements Response.ErrorListener {

    private ForgotPwFragment entryFragment;

    CheckUserInfoErrorListener(final ForgotPwFragment fragment) {
        this.entryFragment = fragment;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        // The fragment's context must be an Activity or the cast fails; the dialog is left alone
        // once that activity is finishing.
        if (entryFragment.progressDialog != null && !((Activity) entryFragment.context).isFinishing() && entryFragment.progressDialog.isShowing()) {
            entryFragment.progressDialog.dismiss();
        }
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            Analytics.trackEvent("CHECK_USER_INFO", "CONNECTION_ERROR", error.getMessage());
        } else {
            Analytics.trackEvent("CHECK_USER_INFO", "CONNECTION_ERROR", "");
        }
        DialogHelper.showMessage(entryFragment.context, entryFragment.context.getString(R.string.maintain_error_message));
    }
}

/*
 * Handles the forgot-password reply. It closes the progress dialog, and on status true with
 * error_code 0 it shows a dialog whose button leads to login through LoginMethodsDialogListener.
 * Otherwise it shows and logs the server's message.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class ForgotPwResponseListener implements Response.Listener {

    /**
     * Package-private so LoginMethodsDialogListener can reach the fragment's manager and context.
     */
    ForgotPwNativeFragment forgotPwFragment;

    ForgotPwResponseListener(final ForgotPwNativeFragment fragment) {
        this.forgotPwFragment = fragment;
    }

    @Override
    public final void onResponse(final Object obj) {
        JSONObject response = (JSONObject) obj;
        forgotPwFragment.logger.debug(forgotPwFragment.tag, response.toString());
        if (forgotPwFragment.progressDialog != null && !((Activity) forgotPwFragment.context).isFinishing() && forgotPwFragment.progressDialog.isShowing()) {
            forgotPwFragment.progressDialog.dismiss();
        }
        try {
            boolean status = response.getBoolean("status");
            int errCode = response.getInt("error_code");

            if (status && errCode == 0) {
                Analytics.trackEvent("FORGOT_PW", "SUCCESS", "");

                DialogHelper.showDialog(forgotPwFragment.context, "", "", new LoginMethodsDialogListener(this));

            } else {
                // A reply without a message key throws here and ends in the catch, so no dialog
                // appears.
                String message = response.getString("message");
                Analytics.trackEvent("FORGOT_PW", "ERROR", message);
                DialogHelper.showMessage(forgotPwFragment.context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

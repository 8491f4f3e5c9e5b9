/*
 * Handles the server's reply to the password-reset request. It logs the JSON and closes the
 * progress dialog. On status true with error_code 0, it records success and opens a dialog whose
 * button leads back to the login screen. Any other result records and shows the server's message.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class ForgotPwForeignerResponseListener
  implements Response.Listener
{
  /**
   * Package-visible because ForgotPwSuccessDialogListener reaches the fragment through this
   * listener.
   */
  ForgotPwForeignerFragment fragment;
  
  ForgotPwForeignerResponseListener(ForgotPwForeignerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onResponse(Object obj)
  {
    JSONObject response = (JSONObject)obj;
    this.fragment.logger.debug(this.fragment.tag, response.toString());
    if ((this.fragment.progressDialog != null) && (!((Activity)this.fragment.context).isFinishing()) && (this.fragment.progressDialog.isShowing())) {
      this.fragment.progressDialog.dismiss();
    }
    try
    {
      boolean status = response.getBoolean("status");
      int errCode = response.getInt("error_code");
      if ((status) && (errCode == 0))
      {
        Analytics.trackEvent("FORGOT_PW", "SUCCESS", "");
        DialogHelper.showDialog(this.fragment.context, "", "", new ForgotPwSuccessDialogListener(this));
      }
      else
      {
        // A failure reply without a message field throws here and ends in the catch, so nothing is
        // shown to the user.
        String message = response.getString("message");
        Analytics.trackEvent("FORGOT_PW", "ERROR", message);
        DialogHelper.showMessage(this.fragment.context, message);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return;
    }
  }
}

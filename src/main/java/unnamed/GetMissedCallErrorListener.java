/*
 * Handles a failed missed-call request for ForgotPwForeignerFragment by closing the progress
 * dialog if it is showing and recording a connection-error event. It shows no message, and the
 * recall button, timer and keymatch are left as they were.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class GetMissedCallErrorListener
  implements Response.ErrorListener
{
  private ForgotPwForeignerFragment fragment;
  
  GetMissedCallErrorListener(ForgotPwForeignerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onErrorResponse(VolleyError error)
  {
    if ((this.fragment.progressDialog != null) && (!((Activity)this.fragment.context).isFinishing()) && (this.fragment.progressDialog.isShowing())) {
      this.fragment.progressDialog.dismiss();
    }
    if ((error != null) && (!TextUtils.isEmpty(error.getMessage()))) {
      Analytics.trackEvent("GET_MISSED_CALL", "CONNECTION_ERROR", error.getMessage());
    } else {
      Analytics.trackEvent("GET_MISSED_CALL", "CONNECTION_ERROR", "");
    }
  }
}

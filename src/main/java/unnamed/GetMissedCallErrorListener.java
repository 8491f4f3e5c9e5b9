package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class GetMissedCallErrorListener
  implements Response.ErrorListener
{
  private ForgotPwForeignerFragment fragment;
  
  GetMissedCallErrorListener(ForgotPwForeignerFragment paramForgotPwForeignerFragment)
  {
    this.fragment = paramForgotPwForeignerFragment;
  }
  
  @Override
  public final void onErrorResponse(VolleyError paramVolleyError)
  {
    if ((this.fragment.progressDialog != null) && (!((Activity)this.fragment.context).isFinishing()) && (this.fragment.progressDialog.isShowing())) {
      this.fragment.progressDialog.dismiss();
    }
    if ((paramVolleyError != null) && (!TextUtils.isEmpty(paramVolleyError.getMessage()))) {
      Analytics.trackEvent("GET_MISSED_CALL", "CONNECTION_ERROR", paramVolleyError.getMessage());
    } else {
      Analytics.trackEvent("GET_MISSED_CALL", "CONNECTION_ERROR", "");
    }
  }
}

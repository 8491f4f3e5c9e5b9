package unnamed;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class ForgotPwForeignerResponseListener
  implements Response.Listener
{
  ForgotPwForeignerFragment fragment;
  
  ForgotPwForeignerResponseListener(ForgotPwForeignerFragment paramForgotPwForeignerFragment)
  {
    this.fragment = paramForgotPwForeignerFragment;
  }
  
  @Override
  public final void onResponse(Object paramObject)
  {
    JSONObject localJSONObject1 = (JSONObject)paramObject;
    this.fragment.logger.debug(this.fragment.tag, localJSONObject1.toString());
    if ((this.fragment.progressDialog != null) && (!((Activity)this.fragment.context).isFinishing()) && (this.fragment.progressDialog.isShowing())) {
      this.fragment.progressDialog.dismiss();
    }
    try
    {
      boolean bool = localJSONObject1.getBoolean("status");
      int i = localJSONObject1.getInt("error_code");
      if ((bool) && (i == 0))
      {
        Analytics.trackEvent("FORGOT_PW", "SUCCESS", "");
        DialogHelper.showDialog(this.fragment.context, "", "", new ForgotPwSuccessDialogListener(this));
      }
      else
      {
        String str = localJSONObject1.getString("message");
        Analytics.trackEvent("FORGOT_PW", "ERROR", str);
        DialogHelper.showMessage(this.fragment.context, str);
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      return;
    }
  }
}

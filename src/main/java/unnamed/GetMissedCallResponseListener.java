package unnamed;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class GetMissedCallResponseListener
  implements Response.Listener
{
  private ForgotPwForeignerFragment fragment;
  
  GetMissedCallResponseListener(ForgotPwForeignerFragment paramForgotPwForeignerFragment)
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
        this.fragment.recallButton.setEnabled(false);
        Analytics.trackEvent("GET_MISSED_CALL", "SUCCESS", "");
        if (localJSONObject1.has("data"))
        {
          JSONObject localJSONObject2 = localJSONObject1.getJSONObject("data");
          if (localJSONObject2.has("keymatch")) {
            this.fragment.keyMatch = localJSONObject2.getString("keymatch");
          }
        }
        this.fragment.timer.start();
        return;
      }
      String str = localJSONObject1.getString("message");
      Analytics.trackEvent("GET_MISSED_CALL", "ERROR", str);
      DialogHelper.showMessage(this.fragment.context, str);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      return;
    }
  }
}

/*
 * Processes the missed-call reply for ForgotPwForeignerFragment. On status true with error_code 0,
 * it disables the recall button, saves the keymatch from the data object when present and starts
 * the fragment's countdown, which re-enables the button when it ends. Any other result records and
 * shows the server's message.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class GetMissedCallResponseListener
  implements Response.Listener
{
  private ForgotPwForeignerFragment fragment;
  
  GetMissedCallResponseListener(ForgotPwForeignerFragment fragment)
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
      int errorCode = response.getInt("error_code");
      if ((status) && (errorCode == 0))
      {
        this.fragment.recallButton.setEnabled(false);
        Analytics.trackEvent("GET_MISSED_CALL", "SUCCESS", "");
        // A success reply without data or keymatch leaves any earlier keymatch in place, or null
        // on the first call, and a null keymatch blocks the reset request.
        if (response.has("data"))
        {
          JSONObject data = response.getJSONObject("data");
          if (data.has("keymatch")) {
            this.fragment.keyMatch = data.getString("keymatch");
          }
        }
        this.fragment.timer.start();
        return;
      }
      String message = response.getString("message");
      Analytics.trackEvent("GET_MISSED_CALL", "ERROR", message);
      DialogHelper.showMessage(this.fragment.context, message);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return;
    }
  }
}

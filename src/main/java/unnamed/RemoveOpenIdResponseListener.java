/*
 * Processes the createOpenIdAccount reply. It logs the JSON and closes the progress dialog. On
 * status true with error_code 0, it starts RemoveOpenIdAccActivity with the fragment's original
 * arguments and finishes the current activity. Otherwise it records and shows the server's
 * message.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.valraren.gamesdk.RemoveOpenIdAccActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class RemoveOpenIdResponseListener
  implements Response.Listener
{
  private RemoveOpenIdAccFragment fragment;
  
  RemoveOpenIdResponseListener(RemoveOpenIdAccFragment fragment)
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
        Intent intent = new Intent(this.fragment.context, RemoveOpenIdAccActivity.class);
        // Forwards the same bundle the fragment received, so the next activity gets the user and
        // account type that were passed in.
        intent.putExtras(this.fragment.data);
        this.fragment.startActivity(intent);
        ((Activity)this.fragment.context).finish();
        return;
      }
      String message = response.getString("message");
      Analytics.trackEvent("CREATE_ACCOUNT_OPENID", "ERROR", message);
      DialogHelper.showMessage(this.fragment.context, message);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return;
    }
  }
}

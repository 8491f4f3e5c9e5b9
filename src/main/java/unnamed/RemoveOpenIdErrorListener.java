/*
 * Handles a transport failure of the createOpenIdAccount request. It closes the progress dialog if
 * it is showing and the activity is not finishing, records a connection-error event with the error
 * message when one exists, and shows the maintenance message.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;

final class RemoveOpenIdErrorListener
  implements Response.ErrorListener
{
  private RemoveOpenIdAccFragment fragment;
  
  RemoveOpenIdErrorListener(RemoveOpenIdAccFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onErrorResponse(VolleyError error)
  {
    if ((this.fragment.progressDialog != null) && (!((Activity)this.fragment.context).isFinishing()) && (this.fragment.progressDialog.isShowing())) {
      this.fragment.progressDialog.dismiss();
    }
    // A null error, or one with a null or empty message, is recorded with an empty label.
    if ((error != null) && (!TextUtils.isEmpty(error.getMessage()))) {
      Analytics.trackEvent("CREATE_ACCOUNT_OPENID", "CONNECTION_ERROR", error.getMessage());
    } else {
      Analytics.trackEvent("CREATE_ACCOUNT_OPENID", "CONNECTION_ERROR", "");
    }
    DialogHelper.showMessage(this.fragment.context, this.fragment.context.getString(R.string.maintain_error_message));
  }
}

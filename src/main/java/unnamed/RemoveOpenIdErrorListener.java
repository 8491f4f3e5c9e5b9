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
  
  RemoveOpenIdErrorListener(RemoveOpenIdAccFragment paramRemoveOpenIdAccFragment)
  {
    this.fragment = paramRemoveOpenIdAccFragment;
  }
  
  @Override
  public final void onErrorResponse(VolleyError paramVolleyError)
  {
    if ((this.fragment.progressDialog != null) && (!((Activity)this.fragment.context).isFinishing()) && (this.fragment.progressDialog.isShowing())) {
      this.fragment.progressDialog.dismiss();
    }
    if ((paramVolleyError != null) && (!TextUtils.isEmpty(paramVolleyError.getMessage()))) {
      Analytics.trackEvent("CREATE_ACCOUNT_OPENID", "CONNECTION_ERROR", paramVolleyError.getMessage());
    } else {
      Analytics.trackEvent("CREATE_ACCOUNT_OPENID", "CONNECTION_ERROR", "");
    }
    DialogHelper.showMessage(this.fragment.context, this.fragment.context.getString(R.string.maintain_error_message));
  }
}

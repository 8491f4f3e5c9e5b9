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
  
  RemoveOpenIdResponseListener(RemoveOpenIdAccFragment paramRemoveOpenIdAccFragment)
  {
    this.fragment = paramRemoveOpenIdAccFragment;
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
        Intent localIntent = new Intent(this.fragment.context, RemoveOpenIdAccActivity.class);
        localIntent.putExtras(this.fragment.data);
        this.fragment.startActivity(localIntent);
        ((Activity)this.fragment.context).finish();
        return;
      }
      String str = localJSONObject1.getString("message");
      Analytics.trackEvent("CREATE_ACCOUNT_OPENID", "ERROR", str);
      DialogHelper.showMessage(this.fragment.context, str);
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      return;
    }
  }
}

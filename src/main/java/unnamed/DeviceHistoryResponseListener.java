package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.valraren.gamesdk.AuthenActivity;
import com.valraren.gamesdk.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceHistoryResponseListener
  implements Response.Listener
{
  private DeviceHistoryFragment fragment;
  
  DeviceHistoryResponseListener(DeviceHistoryFragment paramDeviceHistoryFragment)
  {
    this.fragment = paramDeviceHistoryFragment;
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
        Analytics.trackEvent("GET_DEVICE_HISTORY", "SUCCESS", "");
        this.fragment.emptyText.setVisibility(8);
        this.fragment.devices = DeviceHistoryParser.parse(localJSONObject1);
        if ((this.fragment.devices != null) && (this.fragment.devices.size() > 0))
        {
          this.fragment.adapter = new DeviceListAdapter(this.fragment.context, this.fragment.devices);
          this.fragment.deviceList.setAdapter(this.fragment.adapter);
          this.fragment.adapter.notifyDataSetChanged();
          return;
        }
        this.fragment.emptyText.setVisibility(View.VISIBLE);
      }
      else if (i == -2)
      {
        // Reopen the login screen with the configured login methods
        try
        {
          String deviceid = DeviceUtils.readFile(this.fragment.context.getPackageName(), "config.sdk");
          JSONObject localJSONObject3 = new JSONObject(deviceid);
          LoginConfig localLoginConfig = LoginConfig.fromJson(localJSONObject3);
          Intent localIntent = new Intent(this.fragment.context, AuthenActivity.class);
          Bundle localBundle = new Bundle();
          localBundle.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList)localLoginConfig.loginMethods);
          localIntent.putExtras(localBundle);
          this.fragment.context.startActivity(localIntent);
          return;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          DialogHelper.showMessage(this.fragment.context, this.fragment.context.getString(R.string.maintain_error_message));
          return;
        }
      }
      else if ((!bool) && (i == 1))
      {
        this.fragment.emptyText.setVisibility(View.VISIBLE);
        Analytics.trackEvent("GET_DEVICE_HISTORY", "ERROR", "");
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
  }
}

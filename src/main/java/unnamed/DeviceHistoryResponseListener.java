/*
 * Turns the device-history reply into UI state on DeviceHistoryFragment. After logging the raw
 * JSON and closing the progress dialog, it branches on the status and error_code fields. Success
 * fills the list or shows the empty text, and code -2 opens the login activity with the login
 * methods read from the SDK config file. A false status with code 1 shows the empty text. Any
 * other combination only closes the dialog, and a reply missing either field ends in the
 * JSONException handler with the view unchanged.
 */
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
  
  DeviceHistoryResponseListener(DeviceHistoryFragment fragment)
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
      int errCode = response.getInt("error_code");
      // Example: status true and error_code 0 with an empty parsed list shows the empty text; with
      // two devices, the adapter gets both and the text stays hidden.
      if ((status) && (errCode == 0))
      {
        Analytics.trackEvent("GET_DEVICE_HISTORY", "SUCCESS", "");
        this.fragment.emptyText.setVisibility(View.GONE);
        this.fragment.devices = DeviceHistoryParser.parse(response);
        if ((this.fragment.devices != null) && (this.fragment.devices.size() > 0))
        {
          this.fragment.adapter = new DeviceListAdapter(this.fragment.context, this.fragment.devices);
          // Needs onCreateView to have run, since deviceList is assigned there; the adapter is
          // also kept on the fragment so a recreated view can reattach it.
          this.fragment.deviceList.setAdapter(this.fragment.adapter);
          this.fragment.adapter.notifyDataSetChanged();
          return;
        }
        this.fragment.emptyText.setVisibility(View.VISIBLE);
      }
      else if (errCode == -2)
      {
        // Reopen the login screen with the configured login methods
        try
        {
          String content = DeviceUtils.readFile(this.fragment.context.getPackageName(), "config.sdk");
          JSONObject configObj = new JSONObject(content);
          LoginConfig loginConfig = LoginConfig.fromJson(configObj);
          Intent intent = new Intent(this.fragment.context, AuthenActivity.class);
          Bundle extras = new Bundle();
          extras.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList)loginConfig.loginMethods);
          intent.putExtras(extras);
          this.fragment.context.startActivity(intent);
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          DialogHelper.showMessage(this.fragment.context, this.fragment.context.getString(R.string.maintain_error_message));
          return;
        }
      }
      else if ((!status) && (errCode == 1))
      {
        this.fragment.emptyText.setVisibility(View.VISIBLE);
        Analytics.trackEvent("GET_DEVICE_HISTORY", "ERROR", "");
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}

/*
 * Handles a failed device-history request for DeviceHistoryFragment: it closes the fragment's
 * progress dialog, records a connection-error analytics event and reveals the fragment's
 * empty-state text.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DeviceHistoryErrorListener
  implements Response.ErrorListener
{
  private DeviceHistoryFragment fragment;
  
  DeviceHistoryErrorListener(DeviceHistoryFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onErrorResponse(VolleyError error)
  {
    // The dialog is dismissed only when it exists, is showing and the host activity is not
    // finishing; the context is cast to Activity, so it must be one.
    if ((this.fragment.progressDialog != null) && (!((Activity)this.fragment.context).isFinishing()) && (this.fragment.progressDialog.isShowing())) {
      this.fragment.progressDialog.dismiss();
    }
    if ((error != null) && (!TextUtils.isEmpty(error.getMessage()))) {
      Analytics.trackEvent("GET_DEVICE_HISTORY", "CONNECTION_ERROR", error.getMessage());
    }else{
      Analytics.trackEvent("GET_DEVICE_HISTORY", "CONNECTION_ERROR", "");
    }
    fragment.emptyText.setVisibility(View.VISIBLE);
  }
}

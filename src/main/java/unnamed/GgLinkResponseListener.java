/*
 * Handles the server reply to a Google link or unlink request. After closing the progress dialog,
 * it counts the reply as success only when status is true and error_code is 0. It then logs under
 * CONNECT_GG or REMOVE_GG according to isRemove, shows a toast, posts a LoginEvent for other
 * screens and finishes the host activity. On any other reply the server message is logged and
 * shown in a dialog.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server response of the Google link or unlink request.
 */
final class GgLinkResponseListener implements
	    Response.Listener<JSONObject> {
	
	/** The is remove. */
	private final Boolean isRemove;
	private RemoveOpenIdFragment fragment;

	/**
	 * Instantiates a new google link response listener.
	 *
	 * @param isRemove the is remove
	 */
	GgLinkResponseListener(RemoveOpenIdFragment fragment, Boolean isRemove) {
		this.fragment = fragment;
	    this.isRemove = isRemove;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.android.volley.Response.Listener#onResponse(java.lang.Object)
	 */
	@Override
	public void onResponse(JSONObject response) {
	    // The raw reply is logged before parsing, so malformed replies still appear in the debug
	    // log.
	    fragment.logger.debug(fragment.tag, response.toString());
	    if (fragment.progressDialog != null
	    		&& !((Activity)fragment.context).isFinishing()) {
		if (fragment.progressDialog.isShowing()) {
		    fragment.progressDialog.dismiss();
		}
	    }
	    // A JSONException from a missing key is only printed, leaving the user with no message.
	    try {
		boolean status = response.getBoolean("status");
		int errorCode = response.getInt("error_code");
		if (status && errorCode == 0) {
		    if (!isRemove) {
			Analytics.trackEvent("CONNECT_GG", "SUCCESS", "");
			Toast.makeText(fragment.context,
				"Kết nối tài khoản Google thành công",
				Toast.LENGTH_LONG).show();
			EventBus.getDefault().post(new LoginEvent(""));
			((Activity)fragment.context).finish();
		    } else {
			Analytics.trackEvent("REMOVE_GG", "SUCCESS", "");
			Toast.makeText(fragment.context, "Hủy kết nối Google thành công",
				Toast.LENGTH_LONG).show();
			EventBus.getDefault().post(new LoginEvent(""));
			((Activity)fragment.context).finish();
		    }
		} else {
		    String msg = response.getString("message");
		    if (!isRemove) {
			Analytics.trackEvent("CONNECT_GG", "ERROR", msg);
		    } else {
			Analytics.trackEvent("REMOVE_GG", "ERROR", msg);
		    }
		    DialogHelper.showMessage(fragment.context, msg);
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }

	}

    }

/*
 * Handles the server reply to a Facebook link or unlink request. It closes the progress dialog,
 * then treats the reply as success only when status is true and error_code is 0. On success it
 * logs under CONNECT_FB or REMOVE_FB according to isRemove, shows a toast, posts a LoginEvent and
 * finishes the host activity. Any other reply logs the server message and shows it in a dialog.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server response of the Facebook link or unlink request.
 */
final class FbLinkResponseListener implements
	    Response.Listener<JSONObject> {
	
	/** The is remove. */
	private final Boolean isRemove;
	private RemoveOpenIdFragment fragment;

	/**
	 * Instantiates a new facebook link response listener.
	 *
	 * @param isRemove the is remove
	 */
	FbLinkResponseListener(RemoveOpenIdFragment fragment, Boolean isRemove) {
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
	    fragment.logger.debug(fragment.tag, response.toString());
	    if (fragment.progressDialog != null
	    		&& !((Activity)fragment.context).isFinishing()) {
		if (fragment.progressDialog.isShowing()) {
		    fragment.progressDialog.dismiss();
		}
	    }
	    // A missing status, error_code or, on failure, message key throws JSONException, which is
	    // only printed; the dialog is already closed by then.
	    try {
		boolean status = response.getBoolean("status");
		int errorCode = response.getInt("error_code");
		// For example, status true with error_code 3 takes the failure branch.
		if (status && errorCode == 0) {
		    if (!isRemove) {
			Analytics.trackEvent("CONNECT_FB", "SUCCESS", "");
			Toast.makeText(fragment.context,
				"Kết nối tài khoản Facebook thành công",
				Toast.LENGTH_LONG).show();
			EventBus.getDefault().post(new LoginEvent(""));
			((Activity)fragment.context).finish();
		    } else {
			Analytics.trackEvent("REMOVE_FB", "SUCCESS", "");
			Toast.makeText(fragment.context, "Hủy kết nối Facebook thành công",
				Toast.LENGTH_LONG).show();
			EventBus.getDefault().post(new LoginEvent(""));
			((Activity)fragment.context).finish();
		    }
		} else {
		    String msg = response.getString("message");
		    if (!isRemove) {
			Analytics.trackEvent("CONNECT_FB", "ERROR", msg);
		    } else {
			Analytics.trackEvent("REMOVE_FB", "ERROR", msg);
		    }
		    DialogHelper.showMessage(fragment.context, msg);
		}
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}

    }

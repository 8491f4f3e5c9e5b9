package unnamed;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Handles the Google user info response and sends the link or unlink request.
 */
final class GoogleLoginResponseListener implements
	    Response.Listener<JSONObject> {
	
	/** The is remove. */
	private final Boolean isRemove;
	private RemoveOpenIdFragment fragment;
	
	/**
	 * Instantiates a new google login response listener.
	 *
	 * @param isRemove the is remove
	 */
	GoogleLoginResponseListener(RemoveOpenIdFragment fragment, Boolean isRemove) {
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
	    if (fragment.progressDialog != null
	    		&& !((Activity)fragment.context).isFinishing()) {
		if (fragment.progressDialog.isShowing()) {
		    fragment.progressDialog.dismiss();
		}
	    }
	    // The link request is sent only if the user info parses; on a null parse the progress
	    // dialog just closes without a message.
	    GoogleUserInfo userInfo = GoogleUserInfo.fromJson(response);
	    Analytics.trackEvent("CONNECT_GG", "START", "");
	    if (userInfo != null) {
		fragment.apiClient.connectGoogle(fragment.tag, fragment.sessionStore.getSessionToken(),
			userInfo.id, userInfo.email, userInfo.name, userInfo.picture, isRemove,
			new GgLinkResponseListener(fragment, isRemove),
			new GgLinkErrorListener(fragment));
	    }
	}

    }

package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The avatar could not be loaded (the user has none yet): the placeholder stays.
 */
final class AvatarLoadErrorListener implements Response.ErrorListener {
	AvatarLoadErrorListener(UserInfoFragment fragment) {
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		// String.valueOf turns a null message into "null", so the event always gets a label.
		Analytics.trackEvent("LOAD_AVATAR", "CONNECTION_ERROR", String.valueOf(error.getMessage()));
	}
}

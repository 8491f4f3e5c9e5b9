package unnamed;

import android.app.Activity;

/**
 * The server's answer to linking (or unlinking) the Google account from the user info screen; on
 * success the user info reloads.
 */
final class GoogleConnectListener extends AccountChangeListener {
	GoogleConnectListener(UserInfoFragment fragment, Boolean isRemove) {
		// fragment.context must be an Activity, or this cast throws.
		super((Activity) fragment.context, fragment.progressDialog, false);
	}
}

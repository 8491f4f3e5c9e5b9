package unnamed;

import android.app.Activity;

/**
 * A failed Google link request of the user info screen.
 */
final class GoogleConnectErrorListener extends AccountChangeListener {
	GoogleConnectErrorListener(UserInfoFragment fragment) {
		// fragment.context must be an Activity, or this cast throws.
		super((Activity) fragment.context, fragment.progressDialog, false);
	}
}

/*
 * Reuses AccountChangeListener's handling with the fragment's progress dialog and the false flag.
 */
package unnamed;

import android.app.Activity;

/**
 * A failed user-info request.
 */
final class UserInfoErrorListener extends AccountChangeListener {
	UserInfoErrorListener(UserInfoFragment fragment) {
		super((Activity) fragment.context, fragment.progressDialog, false);
	}
}

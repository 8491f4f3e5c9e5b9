/*
 * Builds an AccountChangeListener for a failed avatar upload from the fragment's context and
 * progress dialog, passing false; the context must be an Activity.
 */
package unnamed;

import android.app.Activity;

/**
 * A failed avatar upload.
 */
final class AvatarUploadErrorListener extends AccountChangeListener {
	AvatarUploadErrorListener(UserInfoFragment fragment) {
		super((Activity) fragment.context, fragment.progressDialog, false);
	}
}

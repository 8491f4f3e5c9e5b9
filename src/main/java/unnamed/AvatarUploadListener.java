package unnamed;

import android.app.Activity;

/**
 * The server's answer to an avatar upload; on success the user info and avatar reload.
 */
final class AvatarUploadListener extends AccountChangeListener {
	AvatarUploadListener(UserInfoFragment fragment) {
		// The fragment's context is its activity once attached, so the cast holds.
		super((Activity) fragment.context, fragment.progressDialog, false);
	}
}

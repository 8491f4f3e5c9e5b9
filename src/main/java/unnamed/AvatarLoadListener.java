/*
 * Volley image callback that puts the downloaded avatar into the fragment's avatar view; the
 * response must be a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.Response;

final class AvatarLoadListener implements Response.Listener {
	private UserInfoFragment fragment;
	
	AvatarLoadListener(UserInfoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onResponse(Object response) {
		Bitmap bitmap = (Bitmap) response;
		fragment.avatarView.setImageBitmap(bitmap);
	}
}

package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * The Facebook session callback of the user info screen (the twin of FbSessionCallback): once the
 * session opens it loads the Facebook user, which is then linked or unlinked.
 */
final class FacebookStatusCallback implements Session.StatusCallback {
	private final UserInfoFragment fragment;
	private Boolean isRemove = false;

	FacebookStatusCallback(UserInfoFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Set before the session opens, since call reads it to choose linking or unlinking; it is
	 * unboxed there, so it must not be null.
	 */
	void setRemove(Boolean isRemove) {
		this.isRemove = isRemove;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Only an open session acts; every other state and any exception pass without effect here.
		if (session.isOpened()) {
			Analytics.trackEvent(isRemove ? "REMOVE_FB" : "CONNECT_FB", "START", "");
			fragment.progressDialog.show();
			UserInfoFragment.requestFacebookUser(fragment, session, isRemove);
		}
	}
}

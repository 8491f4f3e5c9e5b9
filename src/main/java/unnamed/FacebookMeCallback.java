/*
 * Receives the Facebook profile of the current user and forwards it to the server link call. The
 * result is used only if the session it was requested for is still the active one and a user came
 * back; otherwise the Facebook error path runs with a null error. A profile without email shows an
 * email error and closes the progress dialog, while one with email is sent with the access token
 * and remove flag to connectFacebook, whose reply goes to the Facebook link listeners.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.valraren.gamesdk.R;

final class FacebookMeCallback implements Request.GraphUserCallback {
	private UserInfoFragment fragment;
	private final Session session;
	private final Boolean isRemove;

	FacebookMeCallback(UserInfoFragment fragment, Session session,
			Boolean isRemove) {
		this.fragment = fragment;
		this.session = session;
		this.isRemove = isRemove;
	}

	@Override
	public final void onCompleted(GraphUser user, Response response) {
		if (session == Session.getActiveSession() && user != null) {
			if (user.getProperty("email") == null
					|| TextUtils.isEmpty((String) user
							.getProperty("email"))) {
				DialogHelper
						.showMessage(fragment.getActivity(),
								fragment.getString(R.string.notifi_facebook_email_error));
				if ((fragment.progressDialog != null)
						&& (!((Activity) fragment.context).isFinishing())
						&& (fragment.progressDialog.isShowing())) {
					fragment.progressDialog.dismiss();
				}
			} else {
				fragment.apiClient.connectFacebook(fragment.tag,
						fragment.sessionStore.getSessionToken(),
						user.getId(),
						(String) user.getProperty("email"),
						user.getName(),
						user.getUsername(),
						(String) user.getProperty("gender"),
						this.session.getAccessToken(), this.isRemove,
						new FacebookLinkResponseListener(fragment, isRemove),
						new FacebookLinkErrorListener(fragment));
			}
		} else {
			new FacebookLinkErrorListener(fragment).onErrorResponse(null);
		}
		response.getError();
	}
}

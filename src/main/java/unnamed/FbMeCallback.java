package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.valraren.gamesdk.R;

/**
 * Receives the Facebook user of the "me" request and sends the link or unlink
 * request.
 */
final class FbMeCallback implements Request.GraphUserCallback {
	
	/** The session. */
	private final Session session;
	
	/** The is remove. */
	private final Boolean isRemove;
	private RemoveOpenIdFragment fragment;

	/**
	 * Instantiates a new facebook me callback.
	 *
	 * @param session the session
	 * @param isRemove the is remove
	 */
	FbMeCallback(RemoveOpenIdFragment fragment, Session session, Boolean isRemove) {
	    this.fragment = fragment;
		this.session = session;
	    this.isRemove = isRemove;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.facebook.Request.GraphUserCallback#onCompleted(com.facebook.model
	 * .GraphUser, com.facebook.Response)
	 */
	@Override
	public void onCompleted(GraphUser user, Response response) {
	    // A reply for a session that is no longer the active one links nothing, so a stale request
	    // cannot link an account; like a reply without a user, it ends as a failed link request.
	    if (session == Session.getActiveSession()) {
		if (user != null) {
		    // The email is required for the link request; without it the user is told and the
		    // progress dialog is closed.
		    if (user.getProperty("email") != null
			    && !TextUtils.isEmpty((String) user
				    .getProperty("email"))) {
			fragment.apiClient.connectFacebook(fragment.tag, fragment.sessionStore.getSessionToken(),
				user.getId(), (String) user.getProperty("email"),
				user.getName(), user.getUsername(),
				(String) user.getProperty("gender"),
				session.getAccessToken(), isRemove,
				new FbLinkResponseListener(fragment, isRemove),
				new FbLinkErrorListener(fragment));
		    } else {
			DialogHelper
				.showMessage(fragment.getActivity(),
					fragment.getString(R.string.notifi_facebook_email_error));
			if (fragment.progressDialog != null
			    		&& !((Activity)fragment.context).isFinishing()) {
			    if (fragment.progressDialog.isShowing()) {
				fragment.progressDialog.dismiss();
			    }
			}
		    }
		}
	    }
	    if (session != Session.getActiveSession() || user == null) {
		new FbLinkErrorListener(fragment).onErrorResponse(null);
	    }
	    response.getError();
	}
    }

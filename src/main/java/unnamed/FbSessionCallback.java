/*
 * Reacts to Facebook session changes for the unlink flow. Once the session is open, it logs a
 * START event, shows the progress dialog with a freshly inflated loading view and fires an
 * asynchronous "me" request. The FbMeCallback for that request carries this session and the remove
 * flag. States in which the session is not open are ignored.
 */
package unnamed;

import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.valraren.gamesdk.R;

/**
 * The Class FbSessionCallback.
 */
final class FbSessionCallback implements Session.StatusCallback {
	
	/** The is remove. */
	private Boolean isRemove;
	
	private RemoveOpenIdFragment fragment;
	FbSessionCallback(RemoveOpenIdFragment fragment) {
		this.fragment = fragment;
	}
	

	/**
	 * Sets the checks if is remove.
	 *
	 * @param isRemove the new checks if is remove
	 */
	public void setRemove(Boolean isRemove) {
	    // Must be set before the session opens, since call unboxes this flag.
	    this.isRemove = isRemove;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.facebook.Session.StatusCallback#call(com.facebook.Session,
	 * com.facebook.SessionState, java.lang.Exception)
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
	    if (session.isOpened()) {
		if (!isRemove) {
		    Analytics.trackEvent("CONNECT_FB", "START", "");
		} else {
		    Analytics.trackEvent("REMOVE_FB", "START", "");
		}

		fragment.progressDialog.show();
		fragment.progressView = fragment.inflater.inflate(R.layout.progress_dialog_with_bg,
			null);
		((TextView) fragment.progressView.findViewById(R.id.progress_dialog_msg))
			.setText(fragment.context.getString(R.string.loading));
		fragment.progressDialog.setContentView(fragment.progressView);
		Request.newMeRequest(session, new FbMeCallback(fragment, session, isRemove)).executeAsync();

	    }
	}
    }

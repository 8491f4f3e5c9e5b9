/*
 * Handles a tap in the Google account list dialog. It stores the picked account on the fragment,
 * reopens the progress dialog and asks the AccountManager for an OAuth token, whose result goes to
 * a GoogleTokenCallback.
 */
package unnamed;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

/**
 * The Class GoogleAccountPicker.
 */
final class GoogleAccountPicker implements DialogInterface.OnClickListener {
	
	/** The accounts. */
	private final Account[] accounts;
	private RemoveOpenIdFragment fragment;

	/**
	 * Instantiates a new google account picker.
	 *
	 * @param accounts the accounts
	 */
	GoogleAccountPicker(RemoveOpenIdFragment fragment, Account[] accounts) {
		this.fragment = fragment;
	    this.accounts = accounts;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.
	 * content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    // which indexes the same array whose names filled the dialog, so their orders must match;
	    // the dialog argument is never read.
	    fragment.googleAccount = accounts[which];
	    fragment.progressDialog.show();
	    fragment.progressDialog.setContentView(fragment.progressView);
	    Bundle options = new Bundle();
	    // The remove flag is always true here, and new Handler() binds to the calling thread's
	    // looper, so the token callback runs on that thread.
	    fragment.accountManager.getAuthToken(accounts[which],
	    		"oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile",
		    options, (Activity) fragment.context, new GoogleTokenCallback(fragment, true),
		    new Handler());
	}
    }

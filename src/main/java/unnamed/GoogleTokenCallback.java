package unnamed;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valraren.gamesdk.R;

import java.io.IOException;

/**
 * Receives the Google auth token and requests the Google user info with it.
 */
final class GoogleTokenCallback implements
	    AccountManagerCallback<Bundle> {
	
	/** The is remove. */
	private Boolean isRemove;
	private RemoveOpenIdFragment fragment;

	/**
	 * Instantiates a new google token callback.
	 *
	 * @param isRemove the is remove
	 */
	GoogleTokenCallback(RemoveOpenIdFragment fragment, Boolean isRemove) {
		this.fragment = fragment;
	    this.isRemove = isRemove;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.accounts.AccountManagerCallback#run(android.accounts.
	 * AccountManagerFuture)
	 */
	@Override
	public void run(AccountManagerFuture<Bundle> future) {
	    try {
		Bundle bundle = future.getResult();
		// An intent in the result means the user must grant access first; the token is fetched
		// only when none is present.
		final Intent intent = (Intent) bundle.get("intent");
		if (intent != null) {
		    // Request code 18 tags the permission screen result; the picker shows the dialog again
		    // once access is granted.
		    fragment.progressDialog.dismiss();
		    fragment.startActivityForResult(intent, 18);
		} else {
		    bundle = future.getResult();
		    // The token goes in the query string of the user info request, for example
		    // ...?access_token= followed by the token.
		    fragment.authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
		    String url = fragment.context.getString(R.string.google_userinfo_url)
			    + fragment.authToken;
		    JsonObjectRequest requestGoogle = new JsonObjectRequest(
			    Method.GET, url, null,
			    new GoogleLoginResponseListener(fragment, isRemove),
			    new GoogleLoginErrorListener(fragment));

		    RequestQueueHolder.getRequestQueue().add(requestGoogle);
		}
	    } catch (OperationCanceledException e) {
		e.printStackTrace();
		fragment.progressDialog.dismiss();
	    } catch (AuthenticatorException e) {
		e.printStackTrace();
		fragment.progressDialog.dismiss();
	    } catch (IOException e) {
		e.printStackTrace();
		fragment.progressDialog.dismiss();
	    }
	}
    }

package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valraren.gamesdk.R;

/**
 * The Google account picked on the user info screen (the twin of GoogleAccountPicker): asks the
 * account manager for its token (request code 18 when access must be granted first), then the
 * Google user info, which the fragment's hooks link.
 */
final class GoogleAccountClickListener implements DialogInterface.OnClickListener, AccountManagerCallback<Bundle> {
	/**
	 * Space-separated scopes after the "oauth2:" prefix, all in one token request.
	 */
	static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";
	private final UserInfoFragment fragment;
	private final Account[] accounts;

	GoogleAccountClickListener(UserInfoFragment fragment, Account[] accounts) {
		this.fragment = fragment;
		this.accounts = accounts;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Kept on the fragment so it can ask again for this account once access is granted
		// (request 18).
		fragment.googleAccount = accounts[which];
		fragment.progressDialog.show();
		// The activity lets the account manager show its prompts; new Handler() posts run back to
		// this thread.
		fragment.accountManager.getAuthToken(accounts[which], SCOPE, new Bundle(), (Activity) fragment.context, this, new Handler());
	}

	@Override
	public void run(AccountManagerFuture<Bundle> future) {
		try {
			Bundle bundle = future.getResult();
			Intent intent = (Intent) bundle.get("intent");
			if (intent != null) {
				// The user must grant access first; the fragment asks again once granted
				fragment.progressDialog.dismiss();
				fragment.startActivityForResult(intent, 18);
				return;
			}
			// The token is appended to the end of the URL resource as is.
			String url = fragment.context.getString(R.string.google_userinfo_url) + bundle.getString(AccountManager.KEY_AUTHTOKEN);
			RequestQueueHolder.getRequestQueue().add(new JsonObjectRequest(Method.GET, url, null,
					UserInfoFragment.createGoogleInfoListener(fragment, false), UserInfoFragment.createGoogleInfoErrorListener(fragment)));
		} catch (Exception e) {
			// Any failure, a cancel included, only stops the spinner; the user sees no message.
			e.printStackTrace();
			fragment.progressDialog.dismiss();
		}
	}
}

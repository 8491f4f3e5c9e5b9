/*
 * Builds the login form from the offered methods, then sends one of four login requests, and this
 * fragment's onResponse and onErrorResponse answer every one of them. Name and password must pass
 * the form validator first; quick login sends the hashed device id instead. Facebook goes through
 * the session callback and a me request before its login call, and Google goes through an account
 * dialog and the account manager's token callback. The progress dialog is shown just before each
 * server request and dismissed in either answer handler.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinEditText;

import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The login screen, offering the methods its arguments list ("account": name and password, "quick":
 * this device's account, "facebook", "google"). A login stores the session, posts LoginEvent and
 * closes the screen; a refused one shows the server's message.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, Response.Listener, Response.ErrorListener,
		Session.StatusCallback, Request.GraphUserCallback, DialogInterface.OnClickListener, AccountManagerCallback<Bundle> {
	private ScoinEditText usernameEdit;
	private ScoinEditText passwordEdit;
	private FormValidator validatorGroup;
	private ProgressDialog progressDialog;
	private Account[] googleAccounts;
	private Account googleAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		usernameEdit = (ScoinEditText) rootView.findViewById(R.id.edt_username);
		passwordEdit = (ScoinEditText) rootView.findViewById(R.id.edt_password);
		// With no arguments or no list, methods stays null and offer hides the views of every
		// method.
		List<String> methods = getArguments() == null ? null : getArguments().getStringArrayList("com.valraren.gamesdk.login.methods");
		offer(methods, "account", R.id.grp_account);
		offer(methods, "quick", R.id.btn_quick_login);
		offer(methods, "facebook", R.id.btn_facebook);
		offer(methods, "google", R.id.btn_google);
		// Listeners go on all five buttons, hidden ones included; a hidden button cannot be
		// tapped.
		for (int id : new int[] { R.id.btn_login, R.id.btn_forgot_pw, R.id.btn_quick_login, R.id.btn_facebook, R.id.btn_google }) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		return rootView;
	}

	/** Shows a method's views only when the game offers the method. */
	private void offer(List<String> methods, String method, int viewId) {
		rootView.findViewById(viewId).setVisibility(methods != null && methods.contains(method) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initDialogs() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.logging_in));
		Analytics.trackScreen("LOGIN");
	}

	@Override
	protected void setupValidators() {
		// Each field only has to be non-empty; FormValidator runs both, so each empty field shows
		// its error at once.
		validatorGroup = new FormValidator();
		FieldValidator userValidator = new FieldValidator(usernameEdit);
		userValidator.addRule(new RequiredFieldValidator(context));
		FieldValidator passwordValidator = new FieldValidator(passwordEdit);
		passwordValidator.addRule(new RequiredFieldValidator(context));
		validatorGroup.add(userValidator);
		validatorGroup.add(passwordValidator);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.btn_login) {
			if (validatorGroup.validate()) {
				progressDialog.show();
				apiClient.loginAccount(tag, usernameEdit.getText().toString(), passwordEdit.getText().toString(), this, this);
			}
		} else if (viewId == R.id.btn_quick_login) {
			progressDialog.show();
			apiClient.quickLogin(tag, DeviceUtils.getHashedDeviceId(context), this, this);
		} else if (viewId == R.id.btn_facebook) {
			// The true flag lets the Facebook login UI open; its result comes back through
			// onActivityResult, and call hears each state change.
			Session.openActiveSession(getActivity(), this, true, this);
		} else if (viewId == R.id.btn_google) {
			googleAccounts = DeviceUtils.getGoogleAccounts(AccountManager.get(context));
			// The index picked in this dialog arrives in onClick(DialogInterface, int), which
			// reads googleAccounts as filled here.
			new AlertDialog.Builder(context).setTitle(R.string.title_gg_dialog).setItems(DeviceUtils.getAccountNames(googleAccounts), this).show();
		} else if (viewId == R.id.btn_forgot_pw) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			ft.replace(R.id.container, new ForgotPwFragment());
			// Kept on the back stack so that Back returns to this login screen.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/** The Facebook session changed: once it is open, asks for its user. */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (session.isOpened()) {
			// executeAsync returns at once; the GraphUser arrives in onCompleted.
			Request.newMeRequest(session, this).executeAsync();
		}
	}

	@Override
	public void onCompleted(GraphUser user, com.facebook.Response response) {
		// A null user ends the flow with no message and no progress dialog.
		if (user != null) {
			progressDialog.show();
			// The access token is read from the active session, which is the one the Facebook
			// button opened.
			apiClient.loginOpenId(tag, "facebook", user.getId(), (String) user.getProperty("email"), user.getName(),
					Session.getActiveSession().getAccessToken(), this, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null) {
			// Forwarding lets the Facebook session finish a login that ran in another activity;
			// without it, call would not see the session open.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	/** A Google account was picked: asks the device for its token. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		googleAccount = googleAccounts[which];
		// Passing the activity lets the account manager show its own consent screen before it
		// answers run; the null handler posts run on the main thread.
		AccountManager.get(context).getAuthToken(googleAccount, "oauth2:https://www.googleapis.com/auth/userinfo.email", null, getActivity(), this, null);
	}

	@Override
	public void run(AccountManagerFuture<Bundle> future) {
		try {
			String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
			// The dialog is shown only after a token is in hand, so a failed getResult leaves
			// nothing to dismiss.
			progressDialog.show();
			// The account name serves as the id, the email and the display name alike.
			apiClient.loginOpenId(tag, "google", googleAccount.name, googleAccount.name, googleAccount.name, token, this, this);
		} catch (Exception e) {
			Log.e(tag, e + "");
		}
	}

	@Override
	public void onResponse(Object obj) {
		JSONObject response = (JSONObject) obj;
		logger.debug(tag, response.toString());
		progressDialog.dismiss();
		// Both checks must pass: e.g. status true with error_code 3 is still shown as a refusal
		// with the server's message.
		if (response.optBoolean("status") && response.optInt("error_code") == 0) {
			JSONObject data = response.optJSONObject("data");
			sessionStore.setSession(data);
			// The event carries the user name to the listening screens; the activity then closes.
			EventBus.getDefault().post(new LoginEvent(data.optString("user_name")));
			getActivity().finish();
		} else {
			DialogHelper.showMessage(context, response.optString("message"));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		progressDialog.dismiss();
		DialogHelper.showMessage(context, context.getString(R.string.maintain_error_message));
	}
}

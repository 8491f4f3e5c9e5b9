/*
 * Lets a quick-login user give the account a name and password. The view is built first;
 * setupValidators then sets the rules and logs the screen. The update button sends both fields,
 * untrimmed, with the session token, and QuickLoginUpdateListener handles the answer.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinEditText;

/**
 * A quick-login user who pays first sets an account name and password; the server turns the
 * quick-login account into an account with them, and payment goes on with the extras it came with.
 */
public final class QuickLoginFragment extends BaseFragment implements View.OnClickListener {
	private ScoinEditText usernameEdit;
	private ScoinEditText passwordEdit;
	private FormValidator validatorGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_quick_login, container, false);
		usernameEdit = (ScoinEditText) rootView.findViewById(R.id.edt_username);
		passwordEdit = (ScoinEditText) rootView.findViewById(R.id.edt_password);
		rootView.findViewById(R.id.btn_update).setOnClickListener(this);
		return rootView;
	}

	@Override
	protected void setupValidators() {
		// Rules are checked in the order they are added, so the length and format messages follow
		// the required one.
		validatorGroup = new FormValidator();
		FieldValidator usernameValidator = new FieldValidator(usernameEdit);
		usernameValidator.addRule(new RequiredFieldValidator(context));
		usernameValidator.addRule(new LengthValidator(context, R.string.validator_user_name_string_length));
		usernameValidator.addRule(new FormatValidator(context));
		FieldValidator passwordValidator = new FieldValidator(passwordEdit);
		passwordValidator.addRule(new RequiredFieldValidator(context));
		passwordValidator.addRule(new LengthValidator(context, R.string.validator_string_length));
		validatorGroup.add(usernameValidator);
		validatorGroup.add(passwordValidator);
		Analytics.trackScreen("QUICK_LOGIN_UPDATE");
	}

	@Override
	public void onClick(View view) {
		// The && keeps validation, and the errors it sets, to taps on the update button.
		if (view.getId() == R.id.btn_update && validatorGroup.validate()) {
			// One listener serves as both success and error listener of the request.
			QuickLoginUpdateListener listener = new QuickLoginUpdateListener(this, DialogHelper.showLoading(context));
			apiClient.updateQuickLoginAccount(tag, sessionStore.getSessionToken(), usernameEdit.getText().toString(), passwordEdit.getText().toString(),
					listener, listener);
		}
	}
}

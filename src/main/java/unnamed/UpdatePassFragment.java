/*
 * Builds a password-change form: the three edits are found in onCreateView, setupValidators wraps
 * them in one FormValidator, and the update button sends the current and new passwords with the
 * session token through apiClient. onClick relies on setupValidators having run after
 * onCreateView, because the validator and the edits it checks are both set there.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinEditText;

/**
 * Changes the user's password: the current one, then the new one twice, checked by the validators
 * before the server gets them.
 */
public final class UpdatePassFragment extends BaseFragment implements View.OnClickListener {
	private ScoinEditText passwordEdit;
	private ScoinEditText newPasswordEdit;
	private ScoinEditText confirmPasswordEdit;
	private FormValidator validator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_update_pass, container, false);
		passwordEdit = (ScoinEditText) rootView.findViewById(R.id.edt_password);
		newPasswordEdit = (ScoinEditText) rootView.findViewById(R.id.edt_new_password);
		confirmPasswordEdit = (ScoinEditText) rootView.findViewById(R.id.edt_confirm_password);
		rootView.findViewById(R.id.btn_update).setOnClickListener(this);
		return rootView;
	}

	@Override
	protected void setupValidators() {
		// The current password only has to be present; the length and format rules apply only to
		// the new one, and the confirmation is checked just by matching it.
		validator = new FormValidator();
		FieldValidator passwordValidator = new FieldValidator(passwordEdit);
		passwordValidator.addRule(new RequiredFieldValidator(context));
		FieldValidator newPasswordValidator = new FieldValidator(newPasswordEdit);
		newPasswordValidator.addRule(new RequiredFieldValidator(context));
		newPasswordValidator.addRule(new LengthValidator(context, R.string.validator_string_length));
		newPasswordValidator.addRule(new FormatValidator(context));
		validator.add(passwordValidator);
		validator.add(newPasswordValidator);
		validator.add(new MatchValidator(newPasswordEdit, confirmPasswordEdit));
		Analytics.trackScreen("UPDATE_PASSWORD");
	}

	@Override
	public void onClick(View v) {
		// Nothing is sent and no dialog opens unless every validator passes.
		if (validator.validate()) {
			ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));
			// One listener handles both the success and the error callback and holds the progress
			// dialog; it passes true where the user-info listeners pass false.
			AccountChangeListener listener = new AccountChangeListener(getActivity(), progressDialog, true);
			// The confirmation field is never sent; only the current and new passwords go with the
			// session token.
			apiClient.updatePassword(tag, sessionStore.getSessionToken(), passwordEdit.getText().toString(),
					newPasswordEdit.getText().toString(), listener, listener);
		}
	}
}

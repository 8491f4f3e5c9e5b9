package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinEditText;
import com.valraren.gamesdk.widgets.ScoinTextView;

/**
 * Confirms the removal of a Facebook or Google link by phone (the user and the link's type are
 * the arguments): the user asks for a code by SMS to 8030, then sends it with the removal.
 */
public class RemovePhoneNativeFragment extends BaseFragment implements View.OnClickListener {
	UserInfo user;
	private OpenIdType openIdType;
	private ScoinEditText otpEdit;
	private FormValidator validator;
	/** The key of the missed call that brought the code; none for an SMS code. */
	String keyMatch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_remove_phone, container, false);
		// Both arguments are required. Without the bundle, this line fails.
		user = (UserInfo) getArguments().get("com.valraren.gamesdk.user");
		openIdType = (OpenIdType) getArguments().get("com.valraren.openid.acc.type");
		otpEdit = (ScoinEditText) rootView.findViewById(R.id.edt_otp);
		((ScoinTextView) rootView.findViewById(R.id.tv_note)).setText(
				context.getString(R.string.remove_phone_note, DeviceUtils.formatPhone(user.phone)));
		rootView.findViewById(R.id.btn_sms_right).setOnClickListener(this);
		rootView.findViewById(R.id.btn_complete).setOnClickListener(this);
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		return rootView;
	}

	@Override
	protected void setupValidators() {
		validator = new FormValidator();
		FieldValidator otpValidator = new FieldValidator(otpEdit);
		otpValidator.addRule(new RequiredFieldValidator(context));
		validator.add(otpValidator);
		Analytics.trackScreen(tag);
	}

	/** Asks for the code. */
	void sendCode() {
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:8030"));
		// The SMS body is the account name.
		sms.putExtra("sms_body", user.accountName);
		startActivity(sms);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_sms_right) {
			sendCode();
		} else if (id == R.id.btn_back) {
			// Back pops this screen from the back stack.
			getFragmentManager().popBackStack();
		} else if (id == R.id.btn_complete && validator.validate()) {
			// The dialog is shown before the request and handed to AccountChangeListener to close.
			ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));
			AccountChangeListener listener = new AccountChangeListener(getActivity(), progressDialog, true);
			// keyMatch is null for an SMS code.
			apiClient.removeOpenId(tag, sessionStore.getSessionToken(), openIdType.name(), otpEdit.getText().toString(), keyMatch,
					listener, listener);
		}
	}
}

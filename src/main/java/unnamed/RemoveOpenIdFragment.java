/*
 * Lets the user confirm removal of a linked account: they enter their current ID number and pick
 * one confirmation method from radio options built from the UserInfo and OpenIdType arguments. On
 * Complete, the field must be non-empty and equal userInfo.idNumber. Facebook then opens a session
 * whose FbSessionCallback drives the unlink, Google shows an account picker leading to a token,
 * user info and the unlink request, and phone replaces the container with a phone removal
 * fragment. The package-visible fields are shared with those callbacks, so initDialogs must have
 * run before any click.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinButton;
import com.valraren.gamesdk.widgets.ScoinEditText;
import com.valraren.gamesdk.widgets.ScoinTextView;

import java.util.Arrays;

/**
 * A fragment that lets the user confirm the removal of a linked account via
 * phone, Facebook or Google.
 */
public final class RemoveOpenIdFragment extends BaseFragment implements
	View.OnClickListener {
    /** The facebook session callback. */
    private Session.StatusCallback sessionCallback;

    /** The type. */
    private OpenIdType   openIdType;
    
    /** The btn complete. */
    private ScoinButton    btnComplete;
    
    /** The btn back. */
    private ImageButton    btnBack;
    
    /** The btn close. */
    private ImageButton    btnClose;
    
    /** The tv header. */
    private ScoinTextView  tvHeader;
    
    /** The field for the user's current id number. */
    private ScoinEditText  edtIdNumber;
    
    /** The rd choice. */
    private RadioGroup     rdChoice;
    
    /** The Facebook app id, held once the Facebook option was picked. */
    private String         fbAppId;

    /** The user info. */
    private UserInfo       userInfo;
    
    /** The args. */
    private Bundle         arguments;

    /** The google auth token. */
    String                 authToken;

    /** The google account manager. */
    AccountManager         accountManager;

    /** The picked google account. */
    Account                googleAccount;
    
    /** The progress dialog. */
    ProgressDialog         progressDialog;
    
    /** The progress view. */
    View                   progressView;
    
    /** The dialog layout inflater. */
    LayoutInflater         inflater;

    /** The Form validator. */
    private FormValidator  validator;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.fragment_remove_openid_acc,
		container, false);
	btnComplete = (ScoinButton) rootView.findViewById(R.id.btn_complete);
	btnBack = (ImageButton) rootView.findViewById(R.id.btn_back);
	btnClose = (ImageButton) rootView.findViewById(R.id.btn_close);
	tvHeader = (ScoinTextView) rootView.findViewById(R.id.tv_header);
	tvHeader.setText("Tài khoản kết nối");
	// INVISIBLE hides the close button but keeps its space in the header layout.
	btnClose.setVisibility(View.INVISIBLE);
	edtIdNumber = (ScoinEditText) rootView.findViewById(R.id.edt_new_id);
	rdChoice = (RadioGroup) rootView.findViewById(R.id.rd_choice);

	// One callback serves every Facebook session opened here; onClick casts it back to set the
	// remove flag.
	sessionCallback = new FbSessionCallback(this);

	// The Facebook session is set up only when the Facebook app id is already held; otherwise it is
	// opened later, when the user picks the Facebook option.
	if (!TextUtils.isEmpty(fbAppId)) {
	    Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
	    Session session = Session.getActiveSession();

	    // A session is built only when none is active: one saved in savedInstanceState is restored
	    // first, else a new one is created, and it is opened at once when it holds a cached token.
	    if (session == null) {
		if (savedInstanceState != null) {
		    session = Session.restoreSession(getActivity(), null,
			    sessionCallback, savedInstanceState);
		}
		if (session == null) {
		    session = new Session(context);
		}
		Session.setActiveSession(session);
		if (session.getState()
			.equals(SessionState.CREATED_TOKEN_LOADED)) {
		    session.openForRead(new Session.OpenRequest(this)
			    .setCallback(sessionCallback));
		}
	    }
	}

	// A missing user key leaves userInfo null and no options are added; a missing type key leaves
	// only the phone option possible.
	if (this.getArguments() != null) {
	    this.arguments = getArguments();
	    if (this.arguments.containsKey("com.valraren.gamesdk.user")) {
		this.userInfo = (UserInfo) this.arguments
			.get("com.valraren.gamesdk.user");
	    }
	    if (this.arguments.containsKey("com.valraren.openid.acc.type")) {
		this.openIdType = (OpenIdType) this.getArguments().get(
			"com.valraren.openid.acc.type");
	    }
	}

	if (this.userInfo != null) {

	    if (!TextUtils.isEmpty(this.userInfo.phone)) {
		RadioButton radioButton = new RadioButton(this.context);
		radioButton.setText("Qua số điện thoại "
			+ DeviceUtils.formatPhone(this.userInfo.phone));
		// Fixed ids let onClick match the checked button against rd_phone, rd_facebook and
		// rd_google.
		radioButton.setId(R.id.rd_phone);
		rdChoice.addView(radioButton);
	    }

	    // openIdType holds one value, so at most one of the Facebook and Google options appears
	    // beside the phone option.
	    if (this.openIdType == OpenIdType.FACEBOOK) {
		if (!TextUtils.isEmpty(this.userInfo.facebookEmail)) {
		    RadioButton btnFB = new RadioButton(this.context);
		    btnFB.setText("Đăng nhập Facebook với email "
			    + this.userInfo.facebookEmail);
		    btnFB.setId(R.id.rd_facebook);
		    rdChoice.addView(btnFB);
		}
	    }

	    if (this.openIdType == OpenIdType.GOOGLE) {
		if (!TextUtils.isEmpty(this.userInfo.googleEmail)) {
		    RadioButton btnGg = new RadioButton(this.context);
		    btnGg.setText("Đăng nhập Google với email"
			    + this.userInfo.googleEmail);
		    btnGg.setId(R.id.rd_google);
		    rdChoice.addView(btnGg);
		}
	    }

	}
	btnComplete.setOnClickListener(this);
	btnBack.setOnClickListener(this);

	return rootView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see BaseFragment#initDialogs()
     */
    @Override
    protected void initDialogs() {
	// Every callback dismisses or reshows this dialog, so it must exist before the first click.
	progressDialog = new ProgressDialog(context);
	// The inflater is kept in a field because FbSessionCallback inflates a new loading view with
	// it.
	inflater = (LayoutInflater) this.getActivity().getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
	progressView = inflater.inflate(R.layout.progress_dialog_with_bg, null);
	((TextView) progressView.findViewById(R.id.progress_dialog_msg))
		.setText(context.getString(R.string.loading));

	accountManager = AccountManager.get(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see BaseFragment#setupValidators()
     */
    @Override
    protected void setupValidators() {
	// The only rule is that the ID field is not empty; its match against the stored number is
	// checked in onClick.
	validator = new FormValidator();
	FieldValidator idValidator = new FieldValidator(edtIdNumber);
	idValidator.addRule(new RequiredFieldValidator(context));
	this.validator.add(idValidator);
	Analytics.trackScreen("REMOVE_ID_PASSPORT");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

	int id = v.getId();
	if (id == R.id.btn_complete) {
	    if (validator.validate()) {
		int choiceId = rdChoice.getCheckedRadioButtonId();
		// -1 means no radio button is checked.
		if (choiceId == -1) {
		    Toast.makeText(this.context,
			    "Bạn phải chọn một hình thức xác nhận",
			    Toast.LENGTH_SHORT).show();
		} else {

		    // The match is exact text: for example, 012345 typed against a stored 12345 is
		    // rejected.
		    if (TextUtils.equals(edtIdNumber.getText().toString(),
			    userInfo.idNumber)) {

			if (choiceId == R.id.rd_facebook) {
			    progressDialog.show();
			    // setContentView runs after show, replacing the default dialog content with the
			    // loading layout.
			    progressDialog.setContentView(progressView);
			    // The app id is stored so onActivityResult forwards the Facebook login result to
			    // the session.
			    this.fbAppId = DeviceUtils.getFacebookAppId(this.context);

			    // The flag is set before any open so the session callback treats the flow as an
			    // unlink.
			    if (sessionCallback != null) {
				((FbSessionCallback) sessionCallback)
					.setRemove(true);
			    }
			    Session session = Session.getActiveSession();
			    // A session that exists but is neither opened nor closed is opened with profile
			    // and email permissions; otherwise openActiveSession starts one and allows the
			    // login UI.
			    if (session != null && !session.isOpened()
				    && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this)
					.setPermissions(
						Arrays.asList(
							"public_profile",
							"email"))
					.setCallback(sessionCallback));
			    } else {
				Session.openActiveSession(getActivity(), this,
					true, sessionCallback);
			    }

			} else if (choiceId == R.id.rd_google) {
			    progressDialog.show();
			    progressDialog.setContentView(progressView);
			    Account[] accounts = DeviceUtils
				    .getGoogleAccounts(this.accountManager);
			    // The names come from the same array the picker indexes, so a tap position maps to
			    // its account.
			    String[] items = DeviceUtils.getAccountNames(accounts);
			    AlertDialog.Builder builder = new AlertDialog.Builder(
				    context);
			    builder.setTitle(context
				    .getString(R.string.title_gg_dialog));
			    GoogleAccountPicker picker = new GoogleAccountPicker(
				    this, accounts);
			    builder.setItems(items, picker);
			    builder.show();

			} else if (choiceId == R.id.rd_phone) {

			    // foreigner decides which phone flow replaces this screen; each flow has its own
			    // fragment tag.
			    if (userInfo.foreigner) {

				// The tag lookup keeps repeated taps from stacking a second removal fragment.
				if (this.getFragmentManager()
					.findFragmentByTag(
						"remove_acc_phone_foreigner") == null) {
				    Fragment removePhoneFragment = new RemovePhoneForeignerFragment();
				    FragmentTransaction transaction = this
					    .getFragmentManager()
					    .beginTransaction();
				    // Both phone fragments receive this fragment's arguments, which hold the user
				    // info; setArguments only has to run before commit.
				    removePhoneFragment.setArguments(arguments);
				    transaction
					    .replace(
						    R.id.container,
						    removePhoneFragment,
						    "remove_acc_phone_foreigner");
				    // Adding to the back stack lets Back return to this confirmation screen.
				    transaction.addToBackStack(null);
				    transaction.commit();
				}
			    } else {
				if (this.getFragmentManager()
					.findFragmentByTag(
						"remove_acc_phone_native") == null) {
				    Fragment removePhoneFragment = new RemovePhoneNativeFragment();
				    FragmentTransaction transaction = this
					    .getFragmentManager()
					    .beginTransaction();
				    transaction
					    .replace(
						    R.id.container,
						    removePhoneFragment,
						    "remove_acc_phone_native");
				    transaction.addToBackStack(null);
				    removePhoneFragment.setArguments(this
					    .getArguments());
				    transaction.commit();
				}
			    }
			}

		    } else {
			// Shown when the typed ID number differs from userInfo.idNumber.
			Toast.makeText(
				this.context,
				"Số chứng minh thư/ Hộ chiếu hiện tại không chính xác",
				Toast.LENGTH_SHORT).show();
		    }
		}

	    }
	} else if (id == R.id.btn_back) {
	    // Back closes the whole host activity instead of popping a fragment.
	    getActivity().finish();
	}

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// FB
	if (!TextUtils.isEmpty(fbAppId)) {
	    // Assumes an active session exists whenever the app id is held.
	    Session.getActiveSession().onActivityResult(getActivity(),
		    requestCode, resultCode, data);
	}

	// Google access granted: ask for the token again
	if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
	    // A one-element array with index 0 reruns the picker for the saved account; its onClick
	    // never reads the dialog, so null is accepted.
	    new GoogleAccountPicker(this, new Account[] { googleAccount }).onClick(null, 0);
	}

    }

}

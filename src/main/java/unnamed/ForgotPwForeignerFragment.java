/*
 * Resets a password with a code delivered by missed call, for a user whose name and phone arrive
 * in the fragment arguments. setupValidators builds the form rules and, when a phone is known,
 * asks the server for a missed call. GetMissedCallResponseListener then stores the returned
 * keymatch, disables the recall button and starts the countdown timer that later re-enables it.
 * Pressing the reset button validates the form and, once both user name and keymatch are present,
 * sends the name, new password, code and keymatch. ForgotPwForeignerResponseListener and
 * ForgotPwForeignerErrorListener handle the reset result.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinButton;
import com.valraren.gamesdk.widgets.ScoinEditText;

public final class ForgotPwForeignerFragment
  extends BaseFragment
  implements View.OnClickListener
{
  private ImageButton backButton;
  private ImageButton closeButton;
  private ScoinEditText confirmPasswordEdit;
  private Bundle arguments;
  ProgressDialog progressDialog;
  private View progressView;
  private ScoinEditText newPasswordEdit;
  private ScoinEditText otpEdit;
  private FormValidator validatorGroup;
  private ScoinButton forgotButton;
  /**
   * Package-visible so the missed-call listener and the countdown timer can disable, relabel and
   * re-enable it.
   */
  ScoinButton recallButton;
  CountDownTimer timer;
  /**
   * Set only by GetMissedCallResponseListener from the reply's data object; it stays null until
   * then, which blocks the reset request.
   */
  String keyMatch;
  /**
   * Both stay empty when the arguments lack the keys; an empty phone skips the missed-call
   * request, and an empty name blocks both recall and reset.
   */
  private String userName = "";
  private String userPhone = "";
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fragment_forgot_pw_foreigner, container, false);
    this.confirmPasswordEdit = ((ScoinEditText)this.rootView.findViewById(R.id.edt_confirm_password));
    this.newPasswordEdit = ((ScoinEditText)this.rootView.findViewById(R.id.edt_new_password));
    this.otpEdit = ((ScoinEditText)this.rootView.findViewById(R.id.edt_otp));
    this.forgotButton = ((ScoinButton)this.rootView.findViewById(R.id.btn_forgot_pw));
    this.recallButton = ((ScoinButton)this.rootView.findViewById(R.id.btn_recall));
    this.backButton = ((ImageButton)this.rootView.findViewById(R.id.btn_back));
    this.closeButton = ((ImageButton)this.rootView.findViewById(R.id.btn_close));
    this.closeButton.setVisibility(View.INVISIBLE);
    this.backButton.setOnClickListener(this);
    this.forgotButton.setOnClickListener(this);
    this.recallButton.setOnClickListener(this);
    if (getArguments() != null)
    {
      this.arguments = getArguments();
      if (this.arguments.containsKey("com.valraren.gamesdk.user_phone")) {
        this.userPhone = getArguments().getString("com.valraren.gamesdk.user_phone");
      }
      if (this.arguments.containsKey("com.valraren.gamesdk.user_name")) {
        this.userName = getArguments().getString("com.valraren.gamesdk.user_name");
      }
    }
    // Created here but started only after a successful missed-call reply; it runs for two minutes
    // with one-second ticks.
    this.timer = new OtpCountDownTimer(this, 120000L, 1000L);
    return this.rootView;
  }
  
  @Override
  protected final void initDialogs()
  {
    this.progressDialog = new ProgressDialog(this.context);
    this.progressDialog.setMessage(this.context.getString(R.string.logging_in));
    this.progressView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_dialog_with_bg, null);
    ((TextView)this.progressView.findViewById(R.id.progress_dialog_msg)).setText(getActivity().getString(R.string.loading));
    Analytics.trackScreen("FORGOT_PW_FOREIGNER");
  }
  
  @Override
  protected final void setupValidators()
  {
    this.validatorGroup = new FormValidator();
    FieldValidator newPasswordValidator = new FieldValidator(this.newPasswordEdit);
    newPasswordValidator.addRule(new RequiredFieldValidator(this.context));
    // Checks that the confirmation matches the new password; it goes into the group as its own
    // entry after the two field validators.
    MatchValidator matchValidator = new MatchValidator(this.newPasswordEdit, this.confirmPasswordEdit);
    LengthValidator lengthValidator = new LengthValidator(this.context, R.string.validator_string_length);
    lengthValidator.setErrorMessage("");
    newPasswordValidator.addRule(lengthValidator);
    newPasswordValidator.addRule(new FormatValidator(this.context));
    FieldValidator otpValidator = new FieldValidator(this.otpEdit);
    otpValidator.addRule(new RequiredFieldValidator(this.context));
    this.validatorGroup.add(newPasswordValidator);
    this.validatorGroup.add(otpValidator);
    this.validatorGroup.add(matchValidator);
    // Runs once the validators exist, so the first missed call is requested while the screen is
    // set up; no progress dialog is shown for this request.
    requestMissedCall();
  }
  
  private void requestMissedCall()
  {
    // An empty or null phone sends nothing, so in that case the recall button has no visible
    // effect.
    if (!TextUtils.isEmpty(this.userPhone)) {
      this.apiClient.requestMissedCall(this.tag, this.userPhone, new GetMissedCallResponseListener(this), new GetMissedCallErrorListener(this));
    }
  }
  
  @Override
  public final void onClick(View view)
  {
    int viewId = view.getId();
    if (viewId == R.id.btn_recall)
    {
      if (!TextUtils.isEmpty(this.userName)) {
        requestMissedCall();
        return;
      }
      // Without a user name there is nothing to recall, so leave the screen
      getFragmentManager().popBackStack();
    }
    else if (viewId == R.id.btn_back)
    {
      getFragmentManager().popBackStack();
    }
    else if (viewId == R.id.btn_forgot_pw)
    {
      // A failed validation, an empty name or a missing keymatch each leave the screen as it is,
      // with no request sent.
      if (this.validatorGroup.validate())
      {
          if ((!TextUtils.isEmpty(this.userName)) && (!TextUtils.isEmpty(this.keyMatch))) {
              // Needs progressDialog and progressView from initDialogs; the response and error
              // listeners dismiss the dialog.
              this.progressDialog.show();
              this.progressDialog.setContentView(this.progressView);
              this.apiClient.forgotPassword(this.tag, this.userName, this.newPasswordEdit.getText().toString(), this.otpEdit.getText().toString(), this.keyMatch, new ForgotPwForeignerResponseListener(this), new ForgotPwForeignerErrorListener(this));
          }
      }
    }
  }
}

/*
 * Collects a new user name and password from a user whose open-id type is Facebook or Google,
 * creates that account on the server and then moves on to RemoveOpenIdAccActivity. onCreateView
 * reads the user and account type from the arguments and builds a warning note with bold spans.
 * setupValidators sets required, length and format rules. The update button validates the form and
 * sends the session token with the typed credentials to createOpenIdAccount, and the two listener
 * classes handle the reply.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinButton;
import com.valraren.gamesdk.widgets.ScoinEditText;
import com.valraren.gamesdk.widgets.ScoinTextView;

public final class RemoveOpenIdAccFragment
  extends BaseFragment
  implements View.OnClickListener
{
  private ImageButton backButton;
  private ImageButton closeButton;
  /**
   * Package-visible and kept whole so RemoveOpenIdResponseListener can pass the same arguments on
   * to the next activity; it is null when the fragment has no arguments.
   */
  Bundle data;
  private ScoinTextView headerTxt;
  private ScoinTextView noteText;
  ProgressDialog progressDialog;
  private View progressView;
  private ScoinEditText passwordEdit;
  /**
   * Only FACEBOOK and GOOGLE produce a note; any other value, or a missing key, leaves the note
   * text as inflated.
   */
  private OpenIdType openIdType;
  private FieldValidator passwordValidator;
  private FieldValidator usernameValidator;
  private FormValidator validatorGroup;
  private UserInfo user;
  private ScoinButton updateButton;
  private ScoinEditText usernameEdit;
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fragment_create_acc_before_remove_openid_acc, container, false);
    this.usernameEdit = ((ScoinEditText)this.rootView.findViewById(R.id.edt_username));
    this.passwordEdit = ((ScoinEditText)this.rootView.findViewById(R.id.edt_password));
    this.updateButton = ((ScoinButton)this.rootView.findViewById(R.id.btn_update));
    this.noteText = ((ScoinTextView)this.rootView.findViewById(R.id.tv_note));
    this.backButton = ((ImageButton)this.rootView.findViewById(R.id.btn_back));
    this.closeButton = ((ImageButton)this.rootView.findViewById(R.id.btn_close));
    this.closeButton.setVisibility(View.GONE);
    if (getArguments() != null)
    {
      this.data = getArguments();
      if (this.data.containsKey("com.valraren.gamesdk.user")) {
        // Bundle.get returns the stored object as is; a value of another type would throw
        // ClassCastException here, outside the try block below.
        this.user = ((UserInfo)this.data.get("com.valraren.gamesdk.user"));
      }
      if (this.data.containsKey("com.valraren.openid.acc.type")) {
        this.openIdType = ((OpenIdType)getArguments().get("com.valraren.openid.acc.type"));
      }
    }
    try
    {
      String note;
      Spannable styledNote;
      // Bold the account name and fixed parts of the warning text
      if (this.user != null) {
        if (this.openIdType == OpenIdType.FACEBOOK)
        {
          // The account name is formatted into the warning string, and the bold spans use fixed
          // offsets into the result, shifted by the name's length.
          note = String.format(this.context.getString(R.string.warn_remove_openid_acc), this.user.facebookAccount);
          styledNote = new SpannableString(note);
          // Example: for a 10-character name, the bold ranges are 64 to 74, 97 to 110 and 114 to
          // 121, with end offsets exclusive.
          styledNote.setSpan(new StyleSpan(Typeface.BOLD), 64, 64 + this.user.facebookAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          styledNote.setSpan(new StyleSpan(Typeface.BOLD), 87 + this.user.facebookAccount.length(), 100 + this.user.facebookAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          styledNote.setSpan(new StyleSpan(Typeface.BOLD), 104 + this.user.facebookAccount.length(), 111 + this.user.facebookAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          this.noteText.setText(styledNote);
        } else if (this.openIdType == OpenIdType.GOOGLE)
        {
            // Same offsets as the Facebook branch, measured against the Google account name.
            note = String.format(this.context.getString(R.string.warn_remove_openid_acc), this.user.googleAccount);
            styledNote = new SpannableString(note);
            styledNote.setSpan(new StyleSpan(Typeface.BOLD), 64, 64 + this.user.googleAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledNote.setSpan(new StyleSpan(Typeface.BOLD), 87 + this.user.googleAccount.length(), 100 + this.user.googleAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledNote.setSpan(new StyleSpan(Typeface.BOLD), 104 + this.user.googleAccount.length(), 111 + this.user.googleAccount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.noteText.setText(styledNote);
        }
      }
    }
    catch (Exception e)
    {
    }
    // Any exception while building the note, such as a span past the string's end or a null
    // account name, is dropped by the catch above, which leaves the note as inflated.
    this.headerTxt = ((ScoinTextView)this.rootView.findViewById(R.id.tv_header));
    this.headerTxt.setText("");
    this.updateButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    return this.rootView;
  }
  
  @Override
  protected final void initDialogs()
  {
    this.progressDialog = new ProgressDialog(this.context);
    this.progressView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_dialog_with_bg, null);
    ((TextView)this.progressView.findViewById(R.id.progress_dialog_msg)).setText(this.context.getString(R.string.loading));
  }
  
  @Override
  protected final void setupValidators()
  {
    this.validatorGroup = new FormValidator();
    this.usernameValidator = new FieldValidator(this.usernameEdit);
    this.usernameValidator.addRule(new RequiredFieldValidator(this.context));
    // User names have their own length rule resource; the password uses the shared length rule
    // plus the format rule.
    LengthValidator usernameLengthValidator = new LengthValidator(this.context, R.string.validator_user_name_string_length);
    usernameLengthValidator.setErrorMessage("");
    this.usernameValidator.addRule(usernameLengthValidator);
    this.passwordValidator = new FieldValidator(this.passwordEdit);
    this.passwordValidator.addRule(new RequiredFieldValidator(this.context));
    LengthValidator passwordLengthValidator = new LengthValidator(this.context, R.string.validator_string_length);
    passwordLengthValidator.setErrorMessage("");
    this.passwordValidator.addRule(passwordLengthValidator);
    this.passwordValidator.addRule(new FormatValidator(this.context));
    this.validatorGroup.add(this.passwordValidator);
    this.validatorGroup.add(this.usernameValidator);
    Analytics.trackScreen("CREATE_USER_NAME_REMOVE_ACC");
  }
  
  @Override
  public final void onClick(View view)
  {
    int viewId = view.getId();
    if (viewId == R.id.btn_update)
    {
      if (!this.validatorGroup.validate()) {
        return;
      } else {
          // Needs initDialogs to have created progressDialog and progressView; both listeners
          // dismiss the dialog.
          this.progressDialog.show();
          this.progressDialog.setContentView(this.progressView);
          this.apiClient.createOpenIdAccount(this.tag, this.sessionStore.getSessionToken(), this.usernameEdit.getText().toString(), this.passwordEdit.getText().toString(), new RemoveOpenIdResponseListener(this), new RemoveOpenIdErrorListener(this));
          return;
      }
    }
    else if (viewId == R.id.btn_back)
    {
      // Back finishes the whole host activity instead of popping the back stack.
      getActivity().finish();
    }
  }
}

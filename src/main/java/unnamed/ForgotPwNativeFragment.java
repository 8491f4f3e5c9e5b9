/*
 * Second step of password recovery, where the user enters an OTP and a new password that are sent
 * with the user name received from the previous screen. onCreateView builds the views, reads the
 * name and phone arguments, and styles three instruction texts with spans placed by character
 * offsets. initDialogs prepares a progress dialog with a custom content view. setupValidators
 * builds form rules over the edit fields, so it needs onCreateView to have set them. onClick
 * submits through apiClient, and ForgotPwResponseListener and ForgotPwErrorListener handle the
 * reply and dismiss progressDialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

public final class ForgotPwNativeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Package-private so the response and error listeners can dismiss it; created in initDialogs,
     * which must run before the submit button is used.
     */
    ProgressDialog progressDialog;
    private ImageButton backButton;
    private ImageButton closeButton;
    private ScoinButton forgotPwButton;
    private ScoinButton smsButton;
    private ScoinEditText confirmPassword;
    private ScoinEditText newPassword;
    private ScoinEditText otpInput;
    private ScoinTextView noteText;
    private ScoinTextView secondNoteText;
    private ScoinTextView smsSyntaxText;
    /**
     * Both default to empty, so the span offsets below still compute when an argument is absent.
     */
    private String userName = "";
    private String userPhone = "";
    private View progressView;
    private FormValidator validator;
    private Bundle arguments;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forgot_pw_native, container, false);

        confirmPassword = (ScoinEditText)rootView.findViewById(R.id.edt_confirm_password);
        newPassword = (ScoinEditText)rootView.findViewById(R.id.edt_new_password);
        otpInput = (ScoinEditText)rootView.findViewById(R.id.edt_otp);
        noteText = (ScoinTextView)rootView.findViewById(R.id.tv_note);
        secondNoteText = (ScoinTextView)rootView.findViewById(R.id.tv_note1);
        smsSyntaxText = (ScoinTextView)rootView.findViewById(R.id.btn_sms_left);
        smsButton = (ScoinButton)rootView.findViewById(R.id.btn_sms_right);
        forgotPwButton = (ScoinButton)rootView.findViewById(R.id.btn_forgot_pw);
        backButton = (ImageButton)rootView.findViewById(R.id.btn_back);
        closeButton = (ImageButton)rootView.findViewById(R.id.btn_close);

        closeButton.setVisibility(View.INVISIBLE);
        smsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forgotPwButton.setOnClickListener(this);

        // CheckUserInfoListener sets both keys; without them the name and phone stay empty.
        if (getArguments() != null) {
            arguments = getArguments();
            if (arguments.containsKey("com.valraren.gamesdk.user_phone")) {
                userPhone = getArguments().getString("com.valraren.gamesdk.user_phone");
            }
            if (arguments.containsKey("com.valraren.gamesdk.user_name")) {
                userName = getArguments().getString("com.valraren.gamesdk.user_name");
            }
        }

        // The span offsets follow the fixed text of the format strings.
        String forgotPw2Note1 = String.format(context.getResources().getString(R.string.lbl_forgot_pw2_note1), userName);
        SpannableString notes = new SpannableString(forgotPw2Note1);
        // The bold run starts at a fixed offset and extends to the end of the formatted text, so a
        // formatted string shorter than that offset makes setSpan throw.
        notes.setSpan(new StyleSpan(Typeface.BOLD), 87, forgotPw2Note1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noteText.setText(notes);

        String forgotPw2Note2 = String.format
                (context.getResources().getString(R.string.lbl_forgot_pw2_note2), DeviceUtils.formatPhone(userPhone), userName);
        SpannableString secondNote = new SpannableString(forgotPw2Note2);
        // Offsets add the raw lengths of userPhone and userName to fixed positions. With a
        // 10-character phone and a 3-character name, 66 to 69 is colored and bolded, and the tail
        // from 73 to the end gets the same style.
        secondNote.setSpan(new ForegroundColorSpan(Color.parseColor("#4fc1e9")), 56 + userPhone.length(), 56 + userPhone.length() + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondNote.setSpan(new StyleSpan(Typeface.BOLD), 56 + userPhone.length(), 56 + userPhone.length() + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondNote.setSpan(new ForegroundColorSpan(Color.parseColor("#4fc1e9")), 60 + userName.length() + userPhone.length(), forgotPw2Note2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondNote.setSpan(new StyleSpan(Typeface.BOLD), 60 + userName.length() + userPhone.length(), forgotPw2Note2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondNoteText.setText(secondNote);

        String smsSyntaxMsg = String.format(context.getResources().getString(R.string.lbl_sms_syntax_fw), userName);
        SpannableString smsSpan = new SpannableString(smsSyntaxMsg);
        // With a 3-character name, characters 0 to 11 and then 16 to the end are colored and
        // bolded, leaving the gap between them plain.
        smsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#4fc1e9")), 0, 8 + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 8 + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#4fc1e9")), 13 + userName.length(), smsSyntaxMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsSpan.setSpan(new StyleSpan(Typeface.BOLD), 13 + userName.length(), smsSyntaxMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsSyntaxText.setText(smsSpan);

        return rootView;
    }

    @Override
    protected final void initDialogs() {
        progressDialog = new ProgressDialog(context);
        // This message is not seen once onClick replaces the dialog content with progressView,
        // whose own text is set below.
        progressDialog.setMessage(context.getString(R.string.logging_in));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressView = inflater.inflate(R.layout.progress_dialog_with_bg, null);
        TextView progressDialogMsg = (TextView) progressView.findViewById(R.id.progress_dialog_msg);
        progressDialogMsg.setText(getActivity().getString(R.string.loading));
        Analytics.trackScreen("FORGOT_PW_NATIVE");
    }

    @Override
    protected final void setupValidators() {
        // newPassword must be non-empty and pass the length rule (its error text blanked) and the
        // format rule. The OTP must be non-empty. MatchValidator compares the new and confirm
        // fields, and confirmPassword has no other rule and is never sent, so it only feeds that
        // check.
        validator = new FormValidator();

        FieldValidator newPasswordValidator = new FieldValidator(newPassword);
        newPasswordValidator.addRule(new RequiredFieldValidator(context));
        MatchValidator matchValidator = new MatchValidator(newPassword, confirmPassword);
        LengthValidator lengthValidator = new LengthValidator(context, R.string.validator_string_length);
        lengthValidator.setErrorMessage("");
        newPasswordValidator.addRule(lengthValidator);
        newPasswordValidator.addRule(new FormatValidator(context));

        FieldValidator otpValidator = new FieldValidator(otpInput);
        otpValidator.addRule(new RequiredFieldValidator(context));

        validator.add(newPasswordValidator);
        validator.add(otpValidator);
        validator.add(matchValidator);
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_sms_right:
                // The SMS composer opens to a fixed recipient with the user name as the body; the
                // break sits inside the if, so an empty name falls through to the next case.
                if (!TextUtils.isEmpty(userName)) {
                    Uri uri = Uri.parse("smsto:8030");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "" + userName);
                    startActivity(intent);
                    break;
                }
                // Without a user name this goes back like the back button.
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_forgot_pw:
                // A failed validation or an empty userName leaves the screen as it is, with no
                // request sent.
                if (validator.validate()) {
                    if (!TextUtils.isEmpty(userName)) {
                        progressDialog.show();
                        // setContentView comes after show because ProgressDialog builds its own
                        // layout when first shown, which would overwrite content set earlier.
                        progressDialog.setContentView(progressView);
                        // Sends the user name, new password and OTP; each request gets a new pair
                        // of listeners, both holding this fragment.
                        apiClient.forgotPassword(tag, userName, newPassword.getText().toString(), otpInput.getText().toString(), new ForgotPwResponseListener(this), new ForgotPwErrorListener(this));
                    }
                }
                break;
        }
    }
}

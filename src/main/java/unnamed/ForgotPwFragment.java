/*
 * First step of password recovery: the user enters a user name, which must be non-empty, and the
 * next button sends it to the checkUser API. CheckUserInfoListener and CheckUserInfoErrorListener
 * handle the reply. The close button is hidden, and back pops the fragment back stack. initDialogs
 * builds the progress dialog and records the analytics screen, and setupValidators builds the
 * single-field rule.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinButton;
import com.valraren.gamesdk.widgets.ScoinEditText;

public final class ForgotPwFragment
  extends BaseFragment
  implements View.OnClickListener
{
  private ImageButton backButton;
  private ImageButton closeButton;
  /**
   * Package-visible, along with usernameEdit, so other classes in the package can reach the dialog
   * and the entered name.
   */
  ProgressDialog progressDialog;
  private View progressView;
  private ScoinButton nextButton;
  ScoinEditText usernameEdit;
  private FormValidator validatorGroup;
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fragment_forgot_pw, container, false);
    this.nextButton = ((ScoinButton)this.rootView.findViewById(R.id.btn_next));
    this.backButton = ((ImageButton)this.rootView.findViewById(R.id.btn_back));
    this.closeButton = ((ImageButton)this.rootView.findViewById(R.id.btn_close));
    // INVISIBLE rather than GONE keeps the button's space in the header layout.
    this.closeButton.setVisibility(View.INVISIBLE);
    this.usernameEdit = ((ScoinEditText)this.rootView.findViewById(R.id.edt_username));
    this.nextButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    return this.rootView;
  }
  
  @Override
  protected final void initDialogs()
  {
    this.progressDialog = new ProgressDialog(this.context);
    this.progressDialog.setMessage(this.context.getString(R.string.logging_in));
    this.progressView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_dialog_with_bg, null);
    ((TextView)this.progressView.findViewById(R.id.progress_dialog_msg)).setText(getActivity().getString(R.string.loading));
    Analytics.trackScreen("FORGOT_PW");
  }
  
  @Override
  protected final void setupValidators()
  {
    this.validatorGroup = new FormValidator();
    FieldValidator usernameValidator = new FieldValidator(this.usernameEdit);
    usernameValidator.addRule(new RequiredFieldValidator(this.context));
    // The field rule is registered on the group, so calling validate() on the group checks the
    // user name.
    this.validatorGroup.add(usernameValidator);
  }
  
  @Override
  public final void onClick(View view)
  {
    int viewId = view.getId();
    if (viewId == R.id.btn_back)
    {
      getFragmentManager().popBackStack();
    }
    else if (viewId == R.id.btn_next)
    {
      // An empty user name fails validation and nothing is sent; otherwise the dialog is shown
      // before the request so that it covers the wait.
      if (this.validatorGroup.validate())
      {
       progressDialog.show();
       progressDialog.setContentView(progressView);
       String userName = usernameEdit.getText().toString();
       this.apiClient.checkUser(this.tag, userName, new CheckUserInfoListener(this), new CheckUserInfoErrorListener(this));
      }
    }
  }
}

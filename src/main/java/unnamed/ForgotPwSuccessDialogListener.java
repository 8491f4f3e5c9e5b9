/*
 * Runs when the user confirms the password-reset success dialog. It closes the dialog and reads
 * the SDK config file to get the login methods. Unless a fragment tagged fragment_login already
 * exists, it replaces the container with a new LoginFragment carrying those methods and adds the
 * change to the back stack. If the config cannot be read or parsed, it shows the maintenance
 * message instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valraren.gamesdk.R;

import java.util.ArrayList;

import org.json.JSONObject;

final class ForgotPwSuccessDialogListener
  implements DialogInterface.OnClickListener
{
  private ForgotPwForeignerResponseListener parentListener;
  
  ForgotPwSuccessDialogListener(ForgotPwForeignerResponseListener listener)
  {
    this.parentListener = listener;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    try
    {
      String content = DeviceUtils.readFile(this.parentListener.fragment.context.getPackageName(), "config.sdk");
      JSONObject configObj = new JSONObject(content);
      LoginConfig loginConfig = LoginConfig.fromJson(configObj);
      Bundle arguments = new Bundle();
      arguments.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList)loginConfig.loginMethods);
      // Go back to the login screen unless it is already shown
      if (this.parentListener.fragment.getFragmentManager().findFragmentByTag("fragment_login") == null)
      {
        LoginFragment loginFragment = new LoginFragment();
        FragmentTransaction ft = this.parentListener.fragment.getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        ft.replace(R.id.container, loginFragment, "fragment_login");
        ft.addToBackStack(null);
        // The arguments are set before commit, so the login fragment has them when it is created.
        loginFragment.setArguments(arguments);
        ft.commit();
      }
      return;
    }
    catch (Exception e)
    {
      DialogHelper.showMessage(this.parentListener.fragment.context, this.parentListener.fragment.context.getString(R.string.maintain_error_message));
    }
  }
}

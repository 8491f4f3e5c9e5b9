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
  private ForgotPwForeignerResponseListener fragment;
  
  ForgotPwSuccessDialogListener(ForgotPwForeignerResponseListener paramForgotPwForeignerResponseListener)
  {
    this.fragment = paramForgotPwForeignerResponseListener;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    try
    {
      String str = DeviceUtils.readFile(this.fragment.fragment.context.getPackageName(), "config.sdk");
      JSONObject localJSONObject = new JSONObject(str);
      LoginConfig localLoginConfig = LoginConfig.fromJson(localJSONObject);
      Bundle localBundle = new Bundle();
      localBundle.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList)localLoginConfig.loginMethods);
      // Go back to the login screen unless it is already shown
      if (this.fragment.fragment.getFragmentManager().findFragmentByTag("fragment_login") == null)
      {
        LoginFragment localLoginFragment = new LoginFragment();
        FragmentTransaction localFragmentTransaction = this.fragment.fragment.getFragmentManager().beginTransaction();
        localFragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        localFragmentTransaction.replace(R.id.container, localLoginFragment, "fragment_login");
        localFragmentTransaction.addToBackStack(null);
        localLoginFragment.setArguments(localBundle);
        localFragmentTransaction.commit();
      }
      return;
    }
    catch (Exception localException)
    {
      DialogHelper.showMessage(this.fragment.fragment.context, this.fragment.fragment.context.getString(R.string.maintain_error_message));
    }
  }
}

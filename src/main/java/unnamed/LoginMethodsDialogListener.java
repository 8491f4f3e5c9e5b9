/*
 * Handles the button on the password-changed dialog. It reads the bundled config.sdk file, parses
 * it into a LoginConfig, and replaces the container with a LoginFragment given the configured
 * login methods. Any failure along the way shows the maintenance message instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valraren.gamesdk.R;

import java.util.ArrayList;

import org.json.JSONObject;

final class LoginMethodsDialogListener implements DialogInterface.OnClickListener {

    private ForgotPwResponseListener parentListener;

    LoginMethodsDialogListener(ForgotPwResponseListener listener) {
        this.parentListener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            // The catch below takes every exception, so a missing file, bad JSON or a login-method
            // list that is not an ArrayList all end in the same message.
            String content = DeviceUtils.readFile(parentListener.forgotPwFragment.context.getPackageName(), "config.sdk");
            JSONObject configObj = new JSONObject(content);

            LoginConfig loginConfig = LoginConfig.fromJson(configObj);

            Bundle arguments = new Bundle();
            arguments.putStringArrayList("com.valraren.gamesdk.login.methods", (ArrayList<String>) loginConfig.loginMethods);

            LoginFragment fragment = new LoginFragment();
            FragmentTransaction ft = parentListener.forgotPwFragment.getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            // Arguments are attached before commit, so LoginFragment has them when it is created.
            fragment.setArguments(arguments);
            ft.commit();

        } catch (Exception e) {
            DialogHelper.showMessage(parentListener.forgotPwFragment.context, parentListener.forgotPwFragment.context.getString(R.string.maintain_error_message));
        }
    }
}

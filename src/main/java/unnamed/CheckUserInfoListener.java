/*
 * Handles the check-user reply for ForgotPwFragment and decides which password-reset screen comes
 * next. It dismisses the progress dialog, then reads status and error_code. On success it parses a
 * UserInfo and, when the returned name matches what the user typed, pushes either the native or
 * the foreigner reset fragment with the phone and typed name as arguments. A failed status records
 * an error event and shows a message dialog.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.android.volley.Response;
import com.valraren.gamesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

final class CheckUserInfoListener implements Response.Listener {

    private ForgotPwFragment entryFragment;

    CheckUserInfoListener(final ForgotPwFragment fragment) {
        this.entryFragment = fragment;
    }

    @Override
    public final void onResponse(final Object obj) {
        JSONObject response = (JSONObject) obj;
        entryFragment.logger.debug(entryFragment.tag, response.toString());
        if (entryFragment.progressDialog != null && !((Activity) entryFragment.context).isFinishing() && entryFragment.progressDialog.isShowing()) {
            entryFragment.progressDialog.dismiss();
        }
        try {

            // getBoolean and getInt throw JSONException when a key is missing or has the wrong
            // type. The catch below only prints the trace, so no dialog appears, although the
            // progress dialog has already been closed.
            boolean status = response.getBoolean("status");
            int errCode = response.getInt("error_code");

            if (status && errCode == 0) {
                Analytics.trackEvent("CHECK_USER_INFO", "SUCCESS", "");
                UserInfo userInfo = UserInfo.parse(response);

                // An empty returned name ends handling with no feedback, as does a name that
                // differs from the text in usernameEdit; only a matching name that has a phone
                // leads to a new screen.
                if (!TextUtils.isEmpty(userInfo.name)) {
                    if (TextUtils.isEmpty(userInfo.phone)) {
                        DialogHelper.showMessage(entryFragment.context, "");
                    } else if (TextUtils.equals(userInfo.name, entryFragment.usernameEdit.getText().toString())) {
                        if (!userInfo.foreigner) {
                            // The tag lookup stops a second copy of the screen from being pushed
                            // while one is already in the manager; the foreigner branch uses the
                            // same guard with its own tag.
                            if (entryFragment.getFragmentManager().findFragmentByTag("forgot_pw_local") == null) {
                                Fragment fragment = new ForgotPwNativeFragment();
                                FragmentTransaction ft = entryFragment.getFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                ft.replace(R.id.container, fragment, "forgot_pw_local");
                                // The back stack entry lets that fragment's back button, which
                                // calls popBackStack, return to this entry screen.
                                ft.addToBackStack(null);
                                Bundle args = new Bundle();
                                // These two keys are the ones ForgotPwNativeFragment reads in
                                // onCreateView; the name sent is the typed one, which matched
                                // userInfo.name above.
                                args.putString("com.valraren.gamesdk.user_phone", userInfo.phone);
                                args.putString("com.valraren.gamesdk.user_name", entryFragment.usernameEdit.getText().toString());
                                fragment.setArguments(args);
                                ft.commit();
                            }
                        } else {
                            if (entryFragment.getFragmentManager().findFragmentByTag("forgot_pw_foreigner") == null) {
                                Fragment fragment = new ForgotPwForeignerFragment();
                                FragmentTransaction ft = entryFragment.getFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                                ft.replace(R.id.container, fragment, "forgot_pw_foreigner");
                                ft.addToBackStack(null);
                                Bundle args = new Bundle();
                                args.putString("com.valraren.gamesdk.user_phone", userInfo.phone);
                                args.putString("com.valraren.gamesdk.user_name", entryFragment.usernameEdit.getText().toString());
                                fragment.setArguments(args);
                                ft.commit();
                            }
                        }
                    }
                }
            } else {
                Analytics.trackEvent("CHECK_USER_INFO", "ERROR", "Không tồn tại user");
                DialogHelper.showMessage(entryFragment.context, "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

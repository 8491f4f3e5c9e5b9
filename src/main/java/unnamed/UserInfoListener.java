package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.valraren.gamesdk.R;
import com.valraren.gamesdk.widgets.ScoinActionEditText;

import org.json.JSONObject;

/**
 * Fills the user info screen from the server's answer: the user name and the five fields, each
 * with the action its state calls for (ic_next adds or links, ic_pencil changes, ic_close_x
 * unlinks).
 */
final class UserInfoListener extends AccountChangeListener {
	private final UserInfoFragment fragment;

	UserInfoListener(UserInfoFragment fragment) {
		super((Activity) fragment.context, fragment.progressDialog, false);
		this.fragment = fragment;
	}

	@Override
	void onSuccess(JSONObject response) {
		fragment.logger.debug(fragment.tag, response.toString());
		UserInfo user = UserInfo.parse(response);
		// The parsed user and its name stay on the fragment after the answer is handled.
		fragment.userInfo = user;
		fragment.userName = user.name;
		fragment.usernameView.setText(user.name);
		show(fragment.idField, user.idNumber, R.drawable.ic_pencil, R.drawable.ic_next);
		// The emptiness check runs on the formatted phone, not on the raw value.
		show(fragment.phoneField, DeviceUtils.formatPhone(user.phone), R.drawable.ic_pencil, R.drawable.ic_next);
		// The password is never shown; its field always offers a change.
		fragment.passwordField.setActionDrawable(R.drawable.ic_pencil);
		show(fragment.googleField, user.googleAccount, R.drawable.ic_close_x, R.drawable.ic_next);
		show(fragment.facebookField, user.facebookAccount, R.drawable.ic_close_x, R.drawable.ic_next);
	}

	/** Shows the value with the action for a set value, or an empty field with the action for none. */
	private static void show(ScoinActionEditText field, String value, int setAction, int emptyAction) {
		field.setText(value);
		// Null and empty both count as no value and get the empty action.
		field.setActionDrawable(TextUtils.isEmpty(value) ? emptyAction : setAction);
	}
}

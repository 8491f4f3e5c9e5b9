/*
 * Handles the confirm dialog for removing an open-ID login. Cancel only dismisses; confirm opens
 * one of two activities, passing the user info and the login type, chosen by whether the user must
 * first create an account. Other buttons do nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.valraren.gamesdk.CreateAccB4RemoveOpenIdAccActivity;
import com.valraren.gamesdk.RemoveOpenIdAccActivity;

class FacebookRemoveClickListener implements DialogInterface.OnClickListener {
	private UserInfoFragment fragment;
	private final OpenIdType type;

	/**
	 * Defaults the login type to FACEBOOK.
	 */
	FacebookRemoveClickListener(UserInfoFragment fragment) {
		this(fragment, OpenIdType.FACEBOOK);
	}

	FacebookRemoveClickListener(UserInfoFragment fragment, OpenIdType type) {
		this.fragment = fragment;
		this.type = type;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if (!fragment.userInfo.mustCreateAccount) {
				// Any failure starting the removal screen is swallowed with no message to the
				// user; the create-account branch has no such guard.
				try {
					Intent intent = new Intent(fragment.context,
							RemoveOpenIdAccActivity.class);
					intent.putExtra("com.valraren.gamesdk.user",
							fragment.userInfo);
					intent.putExtra("com.valraren.openid.acc.type",
							type);
					fragment.startActivity(intent);
				} catch (Exception e) {
				}
			} else {
				Intent intent = new Intent(fragment.context,
						CreateAccB4RemoveOpenIdAccActivity.class);
				intent.putExtra("com.valraren.gamesdk.user",
						fragment.userInfo);
				intent.putExtra("com.valraren.openid.acc.type",
						type);
				fragment.startActivity(intent);
			}
			break;
		}
	}
}

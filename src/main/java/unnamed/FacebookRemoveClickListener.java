package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.valraren.gamesdk.CreateAccB4RemoveOpenIdAccActivity;
import com.valraren.gamesdk.RemoveOpenIdAccActivity;

class FacebookRemoveClickListener implements DialogInterface.OnClickListener {
	private UserInfoFragment fragment;
	private final OpenIdType type;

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
				try {
					Intent fbIntent = new Intent(fragment.context,
							RemoveOpenIdAccActivity.class);
					fbIntent.putExtra("com.valraren.gamesdk.user",
							fragment.userInfo);
					fbIntent.putExtra("com.valraren.openid.acc.type",
							type);
					fragment.startActivity(fbIntent);
				} catch (Exception localException) {
				}
			} else {
				Intent fbIntent = new Intent(fragment.context,
						CreateAccB4RemoveOpenIdAccActivity.class);
				fbIntent.putExtra("com.valraren.gamesdk.user",
						fragment.userInfo);
				fbIntent.putExtra("com.valraren.openid.acc.type",
						type);
				fragment.startActivity(fbIntent);
			}
			break;
		}
	}
}

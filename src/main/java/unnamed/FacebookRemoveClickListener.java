package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.valraren.gamesdk.CreateAccB4RemoveOpenIdAccActivity;
import com.valraren.gamesdk.RemoveOpenIdAccActivity;

final class FacebookRemoveClickListener implements DialogInterface.OnClickListener {
	private UserInfoFragment fragment;

	FacebookRemoveClickListener(UserInfoFragment fragment) {
		this.fragment = fragment;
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
							OpenIdType.FACEBOOK);
					fragment.startActivity(fbIntent);
				} catch (Exception localException) {
				}
			} else {
				Intent fbIntent = new Intent(fragment.context,
						CreateAccB4RemoveOpenIdAccActivity.class);
				fbIntent.putExtra("com.valraren.gamesdk.user",
						fragment.userInfo);
				fbIntent.putExtra("com.valraren.openid.acc.type",
						OpenIdType.FACEBOOK);
				fragment.startActivity(fbIntent);
			}
			break;
		}
	}
}

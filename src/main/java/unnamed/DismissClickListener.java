/*
 * Dialog button handler that dismisses the dialog for any button; the fragment argument is
 * ignored.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(UserInfoFragment fragment) {

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

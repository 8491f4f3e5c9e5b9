/*
 * Dialog button handler that only dismisses the dialog, whichever button fires; its fragment
 * argument is unused.
 */
package unnamed;

import android.content.DialogInterface;

final class EmptyDismissClickListener implements DialogInterface.OnClickListener {
	EmptyDismissClickListener(UserInfoFragment fragment) {

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

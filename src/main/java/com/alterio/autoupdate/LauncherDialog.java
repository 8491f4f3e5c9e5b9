package com.alterio.autoupdate;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * A title-less window of the launcher built from one layout; the user cannot dismiss it
 * unless a subclass allows it.
 */
abstract class LauncherDialog {
	private final Activity activity;
	private final int layoutId;
	protected Dialog dialog;

	LauncherDialog(Activity activity, int layoutId) {
		this.activity = activity;
		this.layoutId = layoutId;
	}

	/**
	 * Must run before show, cancel or dismiss. The no-title feature has to be requested before
	 * setContentView.
	 */
	public void initDialog() {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.setCancelable(false);
	}

	public void myDialogShow() {
		dialog.show();
	}

	/**
	 * cancel also fires a cancel listener; closeDialog only dismisses.
	 */
	public void myDialogCancel() {
		dialog.cancel();
	}

	public void closeDialog() {
		dialog.dismiss();
	}
}

package unnamed;

import android.content.DialogInterface;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * Passes the button the user pressed in the SDK's confirmation dialog on: yes or no.
 */
public class ConfirmDialogListener implements DialogInterface.OnClickListener {
	private final ResultCallback callback;

	/**
	 * Only the callback is kept; the sdk argument is not stored.
	 */
	public ConfirmDialogListener(ScoinGameSDK sdk, ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button but the positive one, the negative included, reports false.
		callback.onResult(which == DialogInterface.BUTTON_POSITIVE);
	}
}

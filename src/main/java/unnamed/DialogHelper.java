package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valraren.gamesdk.R;

/**
 * The SDK's alert dialogs; their buttons call the listener the caller passes.
 */
public final class DialogHelper {
	public static void showMessage(Context context, String msg) {
		// A null listener only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showDialog(Context context, String title, CharSequence msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, listener).show();
	}

	/** Asks to confirm; both buttons call the listener, which tells them apart by their which. */
	public static void showConfirm(Context context, int msgRes, DialogInterface.OnClickListener listener) {
		// Both buttons call the same listener, which tells them apart by which.
		new AlertDialog.Builder(context).setMessage(msgRes).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}

	public static void showConfirmDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}

	/** Shows the SDK's loading dialog; the caller dismisses it. */
	static ProgressDialog showLoading(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		// Inflated with no parent, since the dialog's window becomes its parent.
		View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog_with_bg, null);
		((TextView) view.findViewById(R.id.progress_dialog_msg)).setText(R.string.loading);
		dialog.show();
		// Set after show, since the dialog builds its own layout when first shown and would
		// replace an earlier one.
		dialog.setContentView(view);
		return dialog;
	}
}

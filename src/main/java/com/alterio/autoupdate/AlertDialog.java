/*
 * Wraps the launcher dialog as a yes/no message box. initDialog builds the window through the base
 * class and then looks up the four views. It must run before setTitle, setMessage, the button
 * getters or isShowing, because they all use those fields.
 */
package com.alterio.autoupdate;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.alterio.lovedance.commonlibrary.R;

/**
 * The launcher's message box (layout alertdialog): a title, a message and two buttons whose
 * texts and actions the caller sets.
 */
public class AlertDialog extends LauncherDialog {
	private TextView title;
	private TextView message;
	private Button yes;
	private Button no;

	public AlertDialog(Activity activity) {
		super(activity, R.layout.alertdialog);
	}

	@Override
	public void initDialog() {
		// The base call creates dialog; the lookups below read from it.
		super.initDialog();
		title = (TextView) dialog.findViewById(R.id.alertTitle);
		message = (TextView) dialog.findViewById(R.id.alertstrMessage);
		yes = (Button) dialog.findViewById(R.id.alertyes);
		no = (Button) dialog.findViewById(R.id.alertno);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public Button getButtonYes() {
		return yes;
	}

	public Button getButtonNo() {
		return no;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}

package com.alterio.autoupdate;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alterio.common.activity.BaseActivity;
import com.alterio.lovedance.commonlibrary.R;
import com.alterio.util.Strings;

/**
 * The update's progress window (layout patch_welcome_loading): a tip line, and once the work
 * starts a progress bar with the percent and the downloaded size.
 */
public class WelcomeLoadingView extends LauncherDialog {
	private TextView tip;
	private ProgressBar progress;
	private TextView percent;
	private TextView size;

	public WelcomeLoadingView(BaseActivity activity) {
		super(activity, R.layout.patch_welcome_loading);
	}

	@Override
	public void initDialog() {
		// The views exist only after the base has set the content view.
		super.initDialog();
		tip = (TextView) dialog.findViewById(R.id.patch_tiptext);
		progress = (ProgressBar) dialog.findViewById(R.id.patch_progress);
		percent = (TextView) dialog.findViewById(R.id.patch_progress_text);
		size = (TextView) dialog.findViewById(R.id.patch_download_text);
	}

	public void showProcess() {
		setProgressVisibility(View.VISIBLE);
	}

	public void showLoading(String text) {
		// Hides the bar, percent and size together, leaving only the tip.
		setProgressVisibility(View.GONE);
		tip.setText(text);
	}

	private void setProgressVisibility(int visibility) {
		progress.setVisibility(visibility);
		percent.setVisibility(visibility);
		size.setVisibility(visibility);
	}

	/**
	 * With a listener the user may cancel the window (back key); null forbids it.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		// Overrides the base's non-cancelable setting, so this must follow initDialog.
		dialog.setCancelable(listener != null);
		dialog.setOnCancelListener(listener);
	}

	public void setProgress(int value) {
		progress.setProgress(value);
		// The value is shown as given, e.g. 45 shows "45%"; the bar's max decides how far it
		// fills.
		percent.setText(value + "%");
	}

	public void setTipMessage(String text) {
		tip.setText(text);
	}

	public void setDownUpdate(long cur, long total) {
		// e.g. 1536 of 3145728 bytes shows "1.50KB/3.00MB".
		size.setText(Strings.getUnitFileSize(cur) + "/" + Strings.getUnitFileSize(total));
	}
}

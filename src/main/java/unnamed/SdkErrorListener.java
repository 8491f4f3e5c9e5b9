package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The server of one of the SDK's own calls cannot be reached: the loading dialog closes and the
 * maintenance message is shown.
 */
class SdkErrorListener implements Response.ErrorListener {
	final ScoinGameSDK sdk;

	SdkErrorListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	static void dismissProgress(ScoinGameSDK sdk) {
		ProgressDialog dialog = ScoinGameSDK.getProgressDialog(sdk);
		// A finishing activity's dialog is left alone rather than dismissed.
		if (dialog != null && dialog.isShowing() && !ScoinGameSDK.getActivity(sdk).isFinishing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissProgress(sdk);
		Activity activity = ScoinGameSDK.getActivity(sdk);
		// The message is shown on the SDK's activity, not on the caller's screen.
		DialogHelper.showMessage(activity, activity.getString(R.string.maintain_error_message));
	}
}

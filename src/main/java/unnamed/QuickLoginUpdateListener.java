package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.valraren.gamesdk.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to the quick-login update: the new account session is kept and payment
 * goes on with the extras the update screen came with.
 */
final class QuickLoginUpdateListener extends ServerAnswerListener {
	QuickLoginUpdateListener(QuickLoginFragment fragment, ProgressDialog progressDialog) {
		super(fragment, progressDialog, "QUICK_LOGIN_UPDATE");
	}

	@Override
	void onSuccess(JSONObject data) throws JSONException {
		// The new session is stored before payment starts, so the payment screen begins with it.
		fragment.sessionStore.setSession(data);
		Analytics.trackEvent(event, "SUCCESS", "");
		Intent intent = new Intent(fragment.context, PaymentActivity.class);
		// The update screen's arguments are passed on unchanged as the payment extras.
		intent.putExtras(fragment.getArguments());
		// The hosting activity finishes after the start, so Back does not return to the update
		// screen.
		fragment.startActivity(intent);
		((Activity) fragment.context).finish();
	}
}

/*
 * Hands a successful options answer to PaymentOptionsFragment.showOptions; the loading dialog and
 * any failure are handled by ServerAnswerListener.
 */
package unnamed;

import android.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's payment options, shown by PaymentOptionsFragment.
 */
final class PaymentOptionsListener extends ServerAnswerListener {
	PaymentOptionsListener(PaymentOptionsFragment fragment, ProgressDialog progressDialog) {
		super(fragment, progressDialog, "PAYMENT_OPTIONS");
	}

	/**
	 * A JSONException thrown here is caught by ServerAnswerListener.onResponse.
	 */
	@Override
	void onSuccess(JSONObject data) throws JSONException {
		((PaymentOptionsFragment) fragment).showOptions(data);
	}
}

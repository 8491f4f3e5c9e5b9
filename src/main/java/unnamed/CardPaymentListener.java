package unnamed;

import android.app.ProgressDialog;

import com.valraren.gamesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a card top-up: on success, the amount topped up, with the card's type
 * and serial.
 */
final class CardPaymentListener extends ServerAnswerListener {
	private final String cardType;
	private final String serial;

	CardPaymentListener(PaymentOptionsFragment fragment, ProgressDialog progressDialog, String cardType, String serial) {
		super(fragment, progressDialog, "CARD_PAYMENT");
		this.cardType = cardType;
		this.serial = serial;
	}

	@Override
	void onSuccess(JSONObject data) throws JSONException {
		// event is "CARD_PAYMENT", passed to the superclass.
		Analytics.trackEvent(event, "SUCCESS", cardType);
		// getString throws JSONException when amount is missing, so the dialog is not shown and
		// the card is not cleared.
		DialogHelper.showDialog(fragment.context, fragment.context.getString(R.string.congrats),
				fragment.context.getString(R.string.card_payment_success, data.getString("amount"), cardType, serial), null);
		((PaymentOptionsFragment) fragment).clearCard();
	}
}

package unnamed;

import com.valraren.gamesdk.callback.TransactionStatusCallback;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * Keeps the id of the paid transaction and tells the game; an unpaid one is told as the server's message.
 */
public class PaymentSuccessListener extends CallbackListener<String> {
	public PaymentSuccessListener(ScoinGameSDK sdk, TransactionStatusCallback listener) {
		super(sdk, listener);
	}

	@Override
	void onData(JSONObject data) {
		// When trans_id is absent this is empty, and the empty id is stored and passed on.
		String transactionId = data.optString("trans_id");
		// The id is stored before the game is told.
		ScoinGameSDK.setLastTransactionId(sdk, transactionId);
		callback.onSuccess(transactionId);
	}
}

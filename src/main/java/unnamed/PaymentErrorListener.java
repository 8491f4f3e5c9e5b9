package unnamed;

import com.valraren.gamesdk.callback.TransactionStatusCallback;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * Tells the game that the payment could not be made: the server cannot be reached.
 */
public class PaymentErrorListener extends CallbackListener<String> {
	/**
	 * Only the constructor is declared here. The game is told through CallbackListener.
	 */
	public PaymentErrorListener(ScoinGameSDK sdk, TransactionStatusCallback listener) {
		super(sdk, listener);
	}
}

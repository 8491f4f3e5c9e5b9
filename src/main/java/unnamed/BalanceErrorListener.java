package unnamed;

import com.valraren.gamesdk.callback.OnGetUserBalanceListener;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * Tells the game that the balance could not be had: the server cannot be reached.
 */
public class BalanceErrorListener extends CallbackListener<Long> {
	/**
	 * Adds nothing, so an unreachable server gives the game the maintenance message.
	 */
	public BalanceErrorListener(ScoinGameSDK sdk, OnGetUserBalanceListener listener) {
		super(sdk, listener);
	}
}

/*
 * Passes the balance from a successful server answer to the game's balance callback; failures take
 * the inherited CallbackListener paths.
 */
package unnamed;

import com.valraren.gamesdk.callback.OnGetUserBalanceListener;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * Gives the game the user's balance.
 */
public class BalanceSuccessListener extends CallbackListener<Long> {
	public BalanceSuccessListener(ScoinGameSDK sdk, OnGetUserBalanceListener listener) {
		super(sdk, listener);
	}

	@Override
	void onData(JSONObject data) {
		// optLong gives 0 when the balance field is missing, so an absent value reads as zero.
		callback.onSuccess(data.optLong("balance"));
	}
}

package unnamed;

import com.valraren.gamesdk.callback.OnGetGameReminderListener;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * Gives the game its play-time reminder from the game data.
 */
public class ReminderSuccessListener extends CallbackListener<String> {
	public ReminderSuccessListener(ScoinGameSDK sdk, OnGetGameReminderListener listener) {
		super(sdk, listener);
	}

	@Override
	void onData(JSONObject data) {
		// A missing reminder reaches the game as an empty string.
		callback.onSuccess(data.optString("reminder"));
	}
}

package unnamed;

import com.valraren.gamesdk.callback.OnGetGameRatingListener;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

/**
 * Gives the game its age rating from the game data.
 */
public class GameRatingSuccessListener extends CallbackListener<String> {
	public GameRatingSuccessListener(ScoinGameSDK sdk, OnGetGameRatingListener listener) {
		super(sdk, listener);
	}

	@Override
	void onData(JSONObject data) {
		// The game gets an empty string when the game data has no rating.
		callback.onSuccess(data.optString("rating"));
	}
}

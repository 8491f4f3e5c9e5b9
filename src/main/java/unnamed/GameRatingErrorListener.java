package unnamed;

import com.valraren.gamesdk.callback.OnGetGameRatingListener;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * Tells the game that its rating could not be had: the server cannot be reached.
 */
public class GameRatingErrorListener extends CallbackListener<String> {
	public GameRatingErrorListener(ScoinGameSDK sdk, OnGetGameRatingListener listener) {
		// Failures go to the game's rating listener.
		super(sdk, listener);
	}
}

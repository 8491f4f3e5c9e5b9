package unnamed;

import com.valraren.gamesdk.callback.OnGetGameReminderListener;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * Tells the game that its reminder could not be had: the server cannot be reached.
 */
public class ReminderErrorListener extends CallbackListener<String> {
	/**
	 * Only the constructor is declared here. The game is told through CallbackListener.
	 */
	public ReminderErrorListener(ScoinGameSDK sdk, OnGetGameReminderListener listener) {
		super(sdk, listener);
	}
}

package unnamed;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The sent invite could not be recorded: the server cannot be reached.
 */
public class FbErrorListener extends CallbackListener<String> {
	public FbErrorListener(ScoinGameSDK sdk) {
		// Failures go to the game's invite listener, as in the other invite steps.
		super(sdk, ScoinGameSDK.getInviteListener(sdk));
	}
}

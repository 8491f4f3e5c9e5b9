package unnamed;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The server cannot be reached for the game data at init: the maintenance message.
 */
public class InitErrorListener extends SdkErrorListener {
	public InitErrorListener(ScoinGameSDK sdk) {
		// All handling, the message included, is in SdkErrorListener.
		super(sdk);
	}
}

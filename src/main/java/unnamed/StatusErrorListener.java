package unnamed;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The server cannot be reached for the status of the session: the maintenance message.
 */
public class StatusErrorListener extends SdkErrorListener {
	/**
	 * Adds nothing of its own; all handling comes from SdkErrorListener.
	 */
	public StatusErrorListener(ScoinGameSDK sdk) {
		super(sdk);
	}
}

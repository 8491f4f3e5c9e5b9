package unnamed;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The server cannot be reached for the session's refresh: the maintenance message.
 */
public class RefreshErrorListener extends SdkErrorListener {
	public RefreshErrorListener(ScoinGameSDK sdk) {
		super(sdk);
	}
}

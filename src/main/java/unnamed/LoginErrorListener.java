package unnamed;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The server cannot be reached for the check of the stored session: the maintenance message.
 */
public class LoginErrorListener extends SdkErrorListener {
	public LoginErrorListener(ScoinGameSDK sdk) {
		// Same handling as the failure at init, in SdkErrorListener.
		super(sdk);
	}
}

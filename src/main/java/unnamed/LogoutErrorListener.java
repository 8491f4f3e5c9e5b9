package unnamed;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The server cannot be reached for the logout: the maintenance message.
 */
public class LogoutErrorListener extends SdkErrorListener {
	/**
	 * All handling comes from SdkErrorListener. This type only names the logout call.
	 */
	public LogoutErrorListener(ScoinGameSDK sdk) {
		super(sdk);
	}
}

package unnamed;

import android.content.Context;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The Facebook profile could not be had for the invite: the server cannot be reached.
 */
public class FbProfileErrorListener extends CallbackListener<String> {
	public FbProfileErrorListener(ScoinGameSDK sdk, Context context) {
		// Failures go to the same invite listener as the rest of the invite flow.
		super(sdk, ScoinGameSDK.getInviteListener(sdk));
	}
}

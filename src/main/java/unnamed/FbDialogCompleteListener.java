package unnamed;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;
import com.valraren.gamesdk.callback.OnInviteFBListener;
import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * The invite dialog has closed: a sent invite is recorded on the server, which then tells the game;
 * a cancelled one tells the game at once.
 */
public class FbDialogCompleteListener implements WebDialog.OnCompleteListener {
	private final ScoinGameSDK sdk;
	private final OnInviteFBListener listener;

	public FbDialogCompleteListener(ScoinGameSDK sdk, OnInviteFBListener listener) {
		this.sdk = sdk;
		this.listener = listener;
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		// The SDK's hold on the dialog is dropped first, whichever way the dialog closed.
		ScoinGameSDK.clearWebDialog(sdk, null);
		// A cancel also arrives as an error, so the game hears of it without a server call.
		if (error != null) {
			listener.onError(error.getMessage());
		} else {
			// On success, values holds the request id under "request"; it goes to the server with
			// the return token.
			ScoinGameSDK.getApiClient(sdk).sendFacebookInvite(ScoinGameSDK.getSessionStore(sdk).getReturnToken(), values.getString("request"),
					ScoinGameSDK.createFbSuccessListener(sdk), ScoinGameSDK.createFbErrorListener(sdk));
		}
	}
}

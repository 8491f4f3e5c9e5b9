package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.valraren.gamesdk.core.ScoinGameSDK;

/**
 * Registers the device for push messages with the sender id, keeps the registration id with the
 * app's version, then sends it to the server under the brand given.
 */
public class GcmRegisterTask extends AsyncTask<String, Void, String> {
	private final ScoinGameSDK sdk;
	private String brand;

	public GcmRegisterTask(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	protected String doInBackground(String... params) {
		// The params are the sender id, then the brand; the brand is kept for onPostExecute.
		brand = params[1];
		String regId = ScoinGameSDK.getGcmClient(sdk).register(params[0]);
		ScoinGameSDK.setRegId(sdk, regId);
		// The id is held in memory and stored before the server hears of it.
		ScoinGameSDK.saveRegId(sdk, ScoinGameSDK.getActivity(sdk), regId);
		return regId;
	}

	@Override
	protected void onPostExecute(String regId) {
		Activity activity = ScoinGameSDK.getActivity(sdk);
		// This runs on the main thread once the id is saved, with the brand kept earlier.
		ScoinGameSDK.verifyCredentials(sdk, brand, activity.getPackageName(), regId);
	}
}

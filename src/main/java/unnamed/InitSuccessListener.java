package unnamed;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.valraren.gamesdk.core.ScoinGameSDK;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The game data of init: keeps the login methods, writes them to config.sdk for the screens that
 * reopen the login, and logs in when auto-login is on; a refusal shows the server's message.
 */
public class InitSuccessListener implements Response.Listener {
	private final ScoinGameSDK sdk;

	public InitSuccessListener(ScoinGameSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onResponse(Object response) {
		// Dismissed first, so both refusal and success leave no spinner.
		SdkErrorListener.dismissProgress(sdk);
		JSONObject json = (JSONObject) response;
		Activity activity = ScoinGameSDK.getActivity(sdk);
		if (!json.optBoolean("status")) {
			DialogHelper.showMessage(activity, json.optString("message"));
			return;
		}
		JSONObject data = json.optJSONObject("data");
		// Set before the file write, so a failed write still leaves the methods in memory.
		ScoinGameSDK.setLoginMethods(sdk, LoginConfig.fromJson(data));
		try {
			File dir = new File(DeviceUtils.storagePath + activity.getPackageName());
			// The result is ignored; a failed mkdirs shows up as an IOException when the file
			// opens.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "config.sdk"));
			try {
				// The whole data object in UTF-8, replacing any earlier file.
				out.write(data.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A write failure is only logged, and auto-login still goes on.
			Log.e(ScoinGameSDK.getTag(sdk), "Cannot write config.sdk: " + e);
		}
		// Comes after setLoginMethods, so whatever the login opens can read them.
		if (ScoinGameSDK.isAutoLogin(sdk)) {
			ScoinGameSDK.requestLogin(sdk);
		}
	}
}

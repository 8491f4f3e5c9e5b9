package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's login settings, from the config.sdk JSON (the server's game data).
 */
public final class LoginConfig {
	/** The login methods the game offers, in order. */
	public final List<String> loginMethods = new ArrayList<String>();

	public static LoginConfig fromJson(JSONObject json) {
		LoginConfig config = new LoginConfig();
		JSONArray methods = json.optJSONArray("login_methods");
		// A missing array gives an empty list, and the login screen then hides every method.
		for (int i = 0; methods != null && i < methods.length(); i++) {
			config.loginMethods.add(methods.optString(i));
		}
		return config;
	}
}

/*
 * Stand-in for Google's user info service (not rebuilt here), which the SDK asks for the Google
 * user behind an account's token. It registers on a StubServer under /userinfo/v2/me and answers
 * ?access_token=T with the id, email, name and picture of the user that a test's or a run's own
 * call registered for T; an unknown token is refused with 401.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class GoogleServer {
	public static final String PATH = "/userinfo/v2/me";

	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();

	public GoogleServer(StubServer server) {
		server.route(PATH, this::handle);
	}

	/** Registers the Google user that the token stands for. */
	public synchronized void addUser(String token, String id, String email, String name, String picture) {
		try {
			users.put(token, new JSONObject().put("id", id).put("email", email).put("name", name).put("picture", picture));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private synchronized void handle(HttpExchange ex, Map<String, String> params) throws IOException {
		// Reads the token only as a parameter; Google's service also takes an Authorization Bearer
		// header.
		JSONObject user = users.get(params.get("access_token"));
		if (user == null) {
			StubServer.send(ex, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StubServer.send(ex, 200, "application/json", user.toString().getBytes(StandardCharsets.UTF_8));
	}
}

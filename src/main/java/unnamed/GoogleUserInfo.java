package unnamed;

import org.json.JSONObject;

/**
 * The Google user of a Google user-info answer.
 */
final class GoogleUserInfo {
	String id;
	String email;
	String name;
	String picture;

	/** The user, or null when the answer names none. */
	static GoogleUserInfo fromJson(JSONObject json) {
		// An answer without an id yields null; the other fields may still be empty.
		if (json == null || json.optString("id").length() == 0) {
			return null;
		}
		GoogleUserInfo user = new GoogleUserInfo();
		user.id = json.optString("id");
		user.email = json.optString("email");
		user.name = json.optString("name");
		user.picture = json.optString("picture");
		return user;
	}
}

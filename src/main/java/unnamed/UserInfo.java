package unnamed;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The user's account as the server describes it (the data of its answer). It travels as the
 * "com.valraren.gamesdk.user" extra.
 */
public class UserInfo implements Serializable {
	/**
	 * Holds only strings and booleans, so the object serializes as a whole for the extra.
	 */
	public String userId;
	public String name;
	/** The account name the user logs in with; empty for an account made through Facebook or Google. */
	public String accountName;
	public String phone;
	public String idNumber;
	public boolean foreigner;
	public String facebookAccount;
	public String facebookEmail;
	public String googleAccount;
	public String googleEmail;
	/** Whether an account name must be created before a Facebook or Google link can be removed. */
	public boolean mustCreateAccount;

	public static UserInfo parse(JSONObject response) {
		// An answer without a data object still gives a user: every string is empty and every flag
		// is false, never null.
		JSONObject data = response.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		UserInfo user = new UserInfo();
		user.userId = data.optString("user_id");
		user.name = data.optString("name");
		user.accountName = data.optString("account_name");
		user.phone = data.optString("phone");
		user.idNumber = data.optString("id_number");
		user.foreigner = data.optBoolean("foreigner");
		user.facebookAccount = data.optString("facebook_account");
		user.facebookEmail = data.optString("facebook_email");
		user.googleAccount = data.optString("google_account");
		user.googleEmail = data.optString("google_email");
		user.mustCreateAccount = data.optBoolean("must_create_account");
		return user;
	}
}

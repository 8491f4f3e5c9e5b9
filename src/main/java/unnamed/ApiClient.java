package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valraren.gamesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's client of the account server: one method per call, each a JSON request whose answer
 * ({status, error_code, message, data}) goes to the listeners given. The server's address is a
 * setting, the strings sdk_server_url (live) and sdk_testing_server_url (testing), picked by
 * SessionManager.setUseTestingUrl.
 */
public class ApiClient {
	/**
	 * Made lazily. getInstance is synchronized, so two threads cannot make two instances.
	 */
	private static ApiClient instance;
	/**
	 * Static and shared by all callers. When it is non-null, it overrides both server settings.
	 */
	private static String baseUrl;
	/**
	 * Null until init. init must run before any call while baseUrl is null, because url() reads
	 * it.
	 */
	private Context context;
	private String partnerId;
	private String partnerKey;

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public ApiClient init(Activity activity, String partnerId, String partnerKey) {
		// The application context, so the singleton never holds the activity.
		this.context = activity.getApplicationContext();
		this.partnerId = partnerId;
		this.partnerKey = partnerKey;
		return this;
	}

	/** Points both addresses at url instead of the settings (tests and the start command use the stand-in server); null restores them. */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	private String url(String call) {
		if (baseUrl != null) {
			// Joined with no separator, so baseUrl must end with the one the call needs. Example:
			// a base ending in "/" plus "login".
			return baseUrl + call;
		}
		// Read on every call, so a change to setUseTestingUrl applies from the next request on.
		boolean testing = SessionManager.getInstance().isUseTestingUrl();
		return context.getString(testing ? R.string.sdk_testing_server_url : R.string.sdk_server_url) + call;
	}

	/** Posts the partner id and the given name/value pairs to the call; the request carries the caller's tag. */
	private void send(String tag, String call, Response.Listener listener, Response.ErrorListener errorListener, Object... params) {
		JSONObject body = new JSONObject();
		try {
			body.put("partner_id", partnerId);
			// params are name, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
			// and a name that is not a String throws ClassCastException.
			for (int i = 0; i < params.length; i += 2) {
				// JSONObject.put with a null value leaves the key out. So a null keyMatch or
				// isRemove sends no "keymatch" or "remove" at all.
				body.put((String) params[i], params[i + 1]);
			}
		} catch (JSONException e) {
			// Raised for a null name or a non-finite number, which is the caller's error, so it is
			// rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
		// Every call is a POST with a JSON body, reads included.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url(call), body, listener, errorListener);
		// No retry: a repeated payment would be paid twice
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		// The tag lets the caller cancel its own requests with the queue's cancelAll(tag). Calls
		// sent with a null tag cannot be cancelled that way.
		request.setTag(tag);
		RequestQueueHolder.getRequestQueue().add(request);
	}

	public void getGameData(Response.Listener listener, Response.ErrorListener errorListener) {
		// The only call that carries the partner key. All the others send only the partner id.
		send(null, "game", listener, errorListener, "partner_key", partnerKey);
	}

	/** Checks the stored session with the server. */
	public void login(Response.Listener listener, Response.ErrorListener errorListener) {
		// The token is read when the call is made, not when the client is set up.
		send(null, "login", listener, errorListener, "token", SessionManager.getInstance().getSessionToken());
	}

	public void logout(String token, Response.Listener listener, Response.ErrorListener errorListener) {
		send(null, "logout", listener, errorListener, "token", token);
	}

	public void getUserBalance(String tag, String token, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "balance", listener, errorListener, "token", token);
	}

	public void doScoinPayment(String tag, String token, String transId, String amount, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "payment", listener, errorListener, "token", token, "trans_id", transId, "amount", amount);
	}

	public void getFacebookProfile(String returnToken, String hashedDeviceId, Response.Listener listener, Response.ErrorListener errorListener) {
		// The device id goes as given, already hashed by the caller.
		send(null, "facebookProfile", listener, errorListener, "token", returnToken, "device_id", hashedDeviceId);
	}

	/** Registers the device's push credentials. */
	public void verifyCredentials(String brand, String pack, String credentials, Response.Listener listener, Response.ErrorListener errorListener) {
		send(null, "device", listener, errorListener, "brand", brand, "package", pack, "credentials", credentials);
	}

	public void getUserInfo(String tag, String token, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "userInfo", listener, errorListener, "token", token);
	}

	/** Uploads the avatar, a base64 JPEG. */
	public void uploadAvatar(String token, String image, Response.Listener listener, Response.ErrorListener errorListener) {
		send(null, "uploadAvatar", listener, errorListener, "token", token, "image", image);
	}

	public static String getAvatarUrl(String userId) {
		// Built through url(), so it follows baseUrl and the testing setting. Uri.encode escapes
		// the id for the query string.
		return getInstance().url("avatar") + "?user_id=" + Uri.encode(userId);
	}

	public void checkUser(String tag, String user, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "checkUser", listener, errorListener, "user", user);
	}

	/** Sets a new password with the code the user received by SMS. */
	public void forgotPassword(String tag, String user, String password, String otp, Response.Listener listener, Response.ErrorListener errorListener) {
		// The null keyMatch leaves "keymatch" out of the body, which is what tells an SMS code
		// from a missed call's.
		forgotPassword(tag, user, password, otp, null, listener, errorListener);
	}

	/** Sets a new password with the code of a missed call, which keyMatch names. */
	public void forgotPassword(String tag, String user, String password, String otp, String keyMatch, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "forgotPassword", listener, errorListener, "user", user, "password", password, "otp", otp, "keymatch", keyMatch);
	}

	/** Has the server call the phone; the caller's number holds the code. */
	public void requestMissedCall(String tag, String phone, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "missedCall", listener, errorListener, "phone", phone);
	}

	public void getDeviceHistory(String tag, String token, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "deviceHistory", listener, errorListener, "token", token);
	}

	/** Gives an account that logs in through Facebook or Google an account name and password. */
	public void createOpenIdAccount(String tag, String token, String user, String password, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "createOpenIdAccount", listener, errorListener, "token", token, "user", user, "password", password);
	}

	public void connectGoogle(String tag, String token, String id, String email, String name, String picture, Boolean isRemove,
			Response.Listener listener, Response.ErrorListener errorListener) {
		// A null isRemove sends no "remove" key.
		send(tag, "connectGoogle", listener, errorListener, "token", token, "id", id, "email", email, "name", name, "picture", picture, "remove", isRemove);
	}

	public void connectFacebook(String tag, String token, String id, String email, String name, String username, String gender, String fbToken,
			Boolean isRemove, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "connectFacebook", listener, errorListener, "token", token, "id", id, "email", email, "name", name, "username", username,
				"gender", gender, "fb_token", fbToken, "remove", isRemove);
	}

	/** Logs in with the account's name and password. */
	public void loginAccount(String tag, String user, String password, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "loginAccount", listener, errorListener, "user", user, "password", password);
	}

	/** Logs in with the account of this device, which the server makes on the device's first quick login. */
	public void quickLogin(String tag, String deviceId, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "quickLogin", listener, errorListener, "device_id", deviceId);
	}

	/** Logs in with a Facebook or Google account (provider "facebook" or "google"); the first login makes the SDK account. */
	public void loginOpenId(String tag, String provider, String id, String email, String name, String openIdToken,
			Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "openIdLogin", listener, errorListener, "provider", provider, "id", id, "email", email, "name", name, "openid_token", openIdToken);
	}

	/** The notices the server holds for the session's user. */
	public void getNotices(String tag, String token, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "notices", listener, errorListener, "token", token);
	}

	/** The user's support conversations. */
	public void getConversations(String tag, String token, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "conversations", listener, errorListener, "token", token);
	}

	public void getMessages(String tag, String token, int conversationId, Response.Listener listener, Response.ErrorListener errorListener) {
		// conversationId is sent as a JSON number.
		send(tag, "messages", listener, errorListener, "token", token, "conversation_id", conversationId);
	}

	/** Sends a message to the conversation: its text and an image (base64 JPEG, or empty); the answer holds the conversation's messages. */
	public void sendMessage(String tag, String token, int conversationId, String text, String image, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "sendMessage", listener, errorListener, "token", token, "conversation_id", conversationId, "text", text, "image", image);
	}

	/** The payment options the server offers the partner: card types and Google Play products. */
	public void getPaymentOptions(String tag, String token, String partnerInfo, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "paymentOptions", listener, errorListener, "token", token, "partner_info", partnerInfo);
	}

	/** Tops up with a prepaid card, named by its type, serial and PIN. */
	public void payByCard(String tag, String token, String partnerInfo, String cardType, String serial, String pin, Response.Listener listener,
			Response.ErrorListener errorListener) {
		// The card's serial and PIN are sent as given in the body.
		send(tag, "cardPayment", listener, errorListener, "token", token, "partner_info", partnerInfo, "card_type", cardType, "serial", serial, "pin", pin);
	}

	/** Has the server check a Google Play purchase (its data and signature) and top up with it. */
	public void checkInAppPurchase(String tag, String token, String partnerInfo, String purchaseData, String signature, Response.Listener listener,
			Response.ErrorListener errorListener) {
		send(tag, "inAppPurchase", listener, errorListener, "token", token, "partner_info", partnerInfo, "purchase_data", purchaseData, "signature", signature);
	}

	/** Gives a quick-login account an account name and password; the answer is the new account session. */
	public void updateQuickLoginAccount(String tag, String token, String user, String password, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "quickLoginUpdate", listener, errorListener, "token", token, "user", user, "password", password);
	}

	public void updatePassword(String tag, String token, String oldPassword, String newPassword, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "updatePassword", listener, errorListener, "token", token, "old_password", oldPassword, "password", newPassword);
	}

	public void updatePhone(String tag, String token, String phone, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "updatePhone", listener, errorListener, "token", token, "phone", phone);
	}

	public void updateIdNumber(String tag, String token, String idNumber, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "updateIdNumber", listener, errorListener, "token", token, "id_number", idNumber);
	}

	/** Removes the Facebook or Google link (type: an OpenIdType name) with the code sent to the user's phone; keyMatch names a missed call's code. */
	public void removeOpenId(String tag, String token, String type, String otp, String keyMatch, Response.Listener listener, Response.ErrorListener errorListener) {
		send(tag, "removeOpenId", listener, errorListener, "token", token, "type", type, "otp", otp, "keymatch", keyMatch);
	}

	/** Records a Facebook invite request that the user sent. */
	public void sendFacebookInvite(String returnToken, String requestId, Response.Listener listener, Response.ErrorListener errorListener) {
		// returnToken is sent as the session token.
		send(null, "facebookInvite", listener, errorListener, "token", returnToken, "request", requestId);
	}
}

/*
 * Drives each ApiClient request against the account server that the test case sets up, and checks
 * the JSON it answers. Every request goes through call. call hands the request a listener and an
 * error listener that both fill one shared slot, then waits until that slot is set. data and
 * refusal then read the answer's status flag and return either the data object or the error code.
 * Session tokens come from accounts.openSession. Tests change the shared user before a call, so
 * the server's answer can be checked against those fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.function.BiConsumer;

import stubserver.AccountServer;

public class ApiClientTest extends SdkTestCase {
	private final ApiClient api = ApiClient.getInstance();

	/** Sends a call and waits for what Volley delivers: the JSON answer or a VolleyError. */
	private Object call(BiConsumer<Response.Listener, Response.ErrorListener> request) throws InterruptedException {
		// A one-element array lets both lambdas write the result; whichever listener fires fills
		// it, and the wait ends.
		final Object[] result = new Object[1];
		request.accept(answer -> result[0] = answer, error -> result[0] = error);
		// An answer that is itself null would leave the slot empty, so the wait would not end.
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/**
	 * The cast throws ClassCastException if the call delivered a VolleyError instead of JSON, so a
	 * network error fails the test here. The assert message prints the whole answer.
	 */
	private static JSONObject data(Object answer) throws JSONException {
		JSONObject json = (JSONObject) answer;
		assertTrue(json.toString(), json.getBoolean("status"));
		return json.getJSONObject("data");
	}

	/**
	 * A refusal is an answer with status false, a non-empty message and an integer error_code. The
	 * tests compare that code: -2 for a logged-out session, 1 for the other refusals shown.
	 */
	private static int refusal(Object answer) throws JSONException {
		JSONObject json = (JSONObject) answer;
		assertFalse(json.getBoolean("status"));
		assertFalse(json.getString("message").isEmpty());
		return json.getInt("error_code");
	}

	/**
	 * Opens a new session for the shared user with login type 0 and returns only its token.
	 */
	private String token() {
		return accounts.openSession(user, 0).token;
	}

	@Test
	public void loginChecksTheStoredSessionUntilLogout() throws Exception {
		// login takes no token argument and reads the one stored in SessionManager, so the token
		// is stored first. logout uses the session's returnToken, and afterwards the same stored
		// token gets error code -2.
		AccountServer.Session session = accounts.openSession(user, 0);
		SessionManager.getInstance().setSessionToken(session.token);
		assertEquals("alice1", data(call(api::login)).getString("user_name"));
		data(call((l, e) -> api.logout(session.returnToken, l, e)));
		assertEquals(-2, refusal(call(api::login)));
	}

	@Test
	public void userInfoDescribesTheSessionsAccount() throws Exception {
		// The user's fields are set before the session is opened, and getUserInfo must report them
		// back through UserInfo.parse.
		user.phone = "0912345678";
		user.foreigner = true;
		String token = token();
		UserInfo info = UserInfo.parse((JSONObject) call((l, e) -> api.getUserInfo("t", token, l, e)));
		assertEquals("0912345678", info.phone);
		assertTrue(info.foreigner);
		assertFalse(info.mustCreateAccount);
	}

	@Test
	public void checkUserFindsTheUserAndRefusesAnUnknownOne() throws Exception {
		// alice1 is the shared user's name, so checkUser's answer parses as that user; an unknown
		// name is refused with code 1.
		assertEquals("alice1", UserInfo.parse((JSONObject) call((l, e) -> api.checkUser("t", "alice1", l, e))).name);
		assertEquals(1, refusal(call((l, e) -> api.checkUser("t", "bob", l, e))));
	}

	@Test
	public void forgotPasswordNeedsTheCodeSentToThePhone() throws Exception {
		// The code the server expects is set straight on the user. A wrong code is refused with
		// code 1, and only after the right one is the new password checked.
		user.otp = "1234";
		assertEquals(1, refusal(call((l, e) -> api.forgotPassword("t", "alice1", "newpass1", "0000", l, e))));
		data(call((l, e) -> api.forgotPassword("t", "alice1", "newpass1", "1234", l, e)));
		assertEquals("newpass1", user.password);
	}

	@Test
	public void aMissedCallGivesTheKeyThatTheResetNeeds() throws Exception {
		user.phone = "0912345678";
		// requestMissedCall answers with a keymatch value. The six-argument forgotPassword also
		// needs that key.
		String key = data(call((l, e) -> api.requestMissedCall("t", "0912345678", l, e))).getString("keymatch");
		// user.otp is read after the missed call and is not set by the test; with that code but
		// the key other, the reset is refused with code 1.
		assertEquals(1, refusal(call((l, e) -> api.forgotPassword("t", "alice1", "newpass2", user.otp, "other", l, e))));
		data(call((l, e) -> api.forgotPassword("t", "alice1", "newpass2", user.otp, key, l, e)));
		assertEquals("newpass2", user.password);
	}

	@Test
	public void aLinkedFacebookAccountGivesTheProfile() throws Exception {
		AccountServer.Session session = accounts.openSession(user, 0);
		// connectFacebook takes the session's token, while getFacebookProfile takes its
		// returnToken. Before the link, the profile request is refused with code 1.
		assertEquals(1, refusal(call((l, e) -> api.getFacebookProfile(session.returnToken, "device", l, e))));
		data(call((l, e) -> api.connectFacebook("t", session.token, "fb1", "a@mail.com", "Alice", "alice", "female", "fbtoken", false, l, e)));
		assertEquals("fb1", data(call((l, e) -> api.getFacebookProfile(session.returnToken, "device", l, e))).getString("facebook_id"));
	}

	@Test
	public void anOpenIdAccountKeepsItsLinkUntilItHasItsOwnName() throws Exception {
		// An account with empty name and password, with a session of login type 2, is what this
		// test links to Google.
		AccountServer.Account openId = accounts.addAccount("", "");
		String token = accounts.openSession(openId, 2).token;
		data(call((l, e) -> api.connectGoogle("t", token, "g1", "o@mail.com", "Olga", "pic", false, l, e)));
		assertTrue(UserInfo.parse((JSONObject) call((l, e) -> api.getUserInfo("t", token, l, e))).mustCreateAccount);
		// Unlinking with empty fields and the last flag true is refused while the account has no
		// name of its own. createOpenIdAccount refuses alice1, the shared user's name, and accepts
		// olga01. After that, the same unlink succeeds and clears googleAccount.
		assertEquals(1, refusal(call((l, e) -> api.connectGoogle("t", token, "", "", "", "", true, l, e))));
		assertEquals(1, refusal(call((l, e) -> api.createOpenIdAccount("t", token, "alice1", "secret2", l, e))));
		data(call((l, e) -> api.createOpenIdAccount("t", token, "olga01", "secret2", l, e)));
		data(call((l, e) -> api.connectGoogle("t", token, "", "", "", "", true, l, e)));
		assertEquals("", openId.googleAccount);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valraren.gamesdk.models.ScoinTransResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import stubserver.AccountServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private StubServer server;
	private AccountServer accounts;
	private ApiClient api;
	private AccountServer.Account user;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(null);
		accounts = new AccountServer(server);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RequestQueueHolder.init(activity);
		SessionManager.getInstance().init(activity);
		api = ApiClient.getInstance().init(activity, "p1", "key1");
		ApiClient.setBaseUrl(accounts.getBaseUrl());
		user = accounts.addAccount("alice1", "secret1");
	}

	@After
	public void tearDown() {
		ApiClient.setBaseUrl(null);
		server.stop();
	}

	/** Sends a call and waits for what Volley delivers: the JSON answer or a VolleyError. */
	private Object call(BiConsumer<Response.Listener, Response.ErrorListener> request) throws InterruptedException {
		final Object[] result = new Object[1];
		request.accept(answer -> result[0] = answer, error -> result[0] = error);
		for (int i = 0; i < 500 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return result[0];
	}

	private static JSONObject data(Object answer) throws JSONException {
		JSONObject json = (JSONObject) answer;
		assertTrue(json.toString(), json.getBoolean("status"));
		return json.getJSONObject("data");
	}

	private static int refusal(Object answer) throws JSONException {
		JSONObject json = (JSONObject) answer;
		assertFalse(json.getBoolean("status"));
		assertFalse(json.getString("message").isEmpty());
		return json.getInt("error_code");
	}

	private String token() {
		return accounts.openSession(user, 0).token;
	}

	@Test
	public void gameDataGivesTheGamesLoginMethods() throws Exception {
		accounts.addGame("p1", "key1").loginMethods.addAll(Arrays.asList("account", "quick"));
		assertEquals(Arrays.asList("account", "quick"), LoginConfig.fromJson(data(call(api::getGameData))).loginMethods);
	}

	@Test
	public void anUnknownPartnerIsRefused() throws Exception {
		accounts.addGame("p1", "other-key");
		assertEquals(1, refusal(call(api::getGameData)));
	}

	@Test
	public void loginChecksTheStoredSessionUntilLogout() throws Exception {
		AccountServer.Session session = accounts.openSession(user, 0);
		SessionManager.getInstance().setSessionToken(session.token);
		assertEquals("alice1", data(call(api::login)).getString("user_name"));
		data(call((l, e) -> api.logout(session.returnToken, l, e)));
		assertEquals(-2, refusal(call(api::login)));
	}

	@Test
	public void aPaymentIsUnpaidWithoutBalanceAndPaidFromOne() throws Exception {
		String token = token();
		assertEquals(1, refusal(call((l, e) -> api.doScoinPayment("t", token, "tx1", "30", l, e))));
		user.balance = 100;
		assertEquals(30, ScoinTransResult.deserialize((JSONObject) call((l, e) -> api.doScoinPayment("t", token, "tx2", "30", l, e))).amount);
		assertEquals(70, data(call((l, e) -> api.getUserBalance("t", token, l, e))).getLong("balance"));
	}

	@Test
	public void userInfoDescribesTheSessionsAccount() throws Exception {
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
		assertEquals("alice1", UserInfo.parse((JSONObject) call((l, e) -> api.checkUser("t", "alice1", l, e))).name);
		assertEquals(1, refusal(call((l, e) -> api.checkUser("t", "bob", l, e))));
	}

	@Test
	public void forgotPasswordNeedsTheCodeSentToThePhone() throws Exception {
		user.otp = "1234";
		assertEquals(1, refusal(call((l, e) -> api.forgotPassword("t", "alice1", "newpass1", "0000", l, e))));
		data(call((l, e) -> api.forgotPassword("t", "alice1", "newpass1", "1234", l, e)));
		assertEquals("newpass1", user.password);
	}

	@Test
	public void aMissedCallGivesTheKeyThatTheResetNeeds() throws Exception {
		user.phone = "0912345678";
		String key = data(call((l, e) -> api.requestMissedCall("t", "0912345678", l, e))).getString("keymatch");
		assertEquals(1, refusal(call((l, e) -> api.forgotPassword("t", "alice1", "newpass2", user.otp, "other", l, e))));
		data(call((l, e) -> api.forgotPassword("t", "alice1", "newpass2", user.otp, key, l, e)));
		assertEquals("newpass2", user.password);
	}

	@Test
	public void deviceHistoryListsTheDevices() throws Exception {
		user.addDevice("Phone A", "2024-05-01 10:00");
		user.addDevice("Tablet B", "2024-05-02 11:00");
		String token = token();
		List<DeviceHistoryParser> devices = DeviceHistoryParser.parse((JSONObject) call((l, e) -> api.getDeviceHistory("t", token, l, e)));
		assertEquals(2, devices.size());
		assertEquals("Tablet B", devices.get(1).deviceName);
	}

	@Test
	public void aLinkedFacebookAccountGivesTheProfile() throws Exception {
		AccountServer.Session session = accounts.openSession(user, 0);
		assertEquals(1, refusal(call((l, e) -> api.getFacebookProfile(session.returnToken, "device", l, e))));
		data(call((l, e) -> api.connectFacebook("t", session.token, "fb1", "a@mail.com", "Alice", "alice", "female", "fbtoken", false, l, e)));
		assertEquals("fb1", data(call((l, e) -> api.getFacebookProfile(session.returnToken, "device", l, e))).getString("facebook_id"));
	}

	@Test
	public void anOpenIdAccountKeepsItsLinkUntilItHasItsOwnName() throws Exception {
		AccountServer.Account openId = accounts.addAccount("", "");
		String token = accounts.openSession(openId, 2).token;
		data(call((l, e) -> api.connectGoogle("t", token, "g1", "o@mail.com", "Olga", "pic", false, l, e)));
		assertTrue(UserInfo.parse((JSONObject) call((l, e) -> api.getUserInfo("t", token, l, e))).mustCreateAccount);
		assertEquals(1, refusal(call((l, e) -> api.connectGoogle("t", token, "", "", "", "", true, l, e))));
		assertEquals(1, refusal(call((l, e) -> api.createOpenIdAccount("t", token, "alice1", "secret2", l, e))));
		data(call((l, e) -> api.createOpenIdAccount("t", token, "olga01", "secret2", l, e)));
		data(call((l, e) -> api.connectGoogle("t", token, "", "", "", "", true, l, e)));
		assertEquals("", openId.googleAccount);
	}

	@Test
	public void anUploadedAvatarIsServedAtTheAvatarUrl() throws Exception {
		String token = token();
		byte[] image = {1, 2, 3};
		data(call((l, e) -> api.uploadAvatar(token, Base64.encodeToString(image, Base64.NO_WRAP), l, e)));
		InputStream in = new URL(ApiClient.getAvatarUrl(user.userId)).openStream();
		assertTrue(Arrays.equals(image, StubServer.readAll(in)));
	}

	@Test
	public void pushCredentialsAreRegistered() throws Exception {
		data(call((l, e) -> api.verifyCredentials("brand", "com.game", "reg-1", l, e)));
		assertEquals("reg-1", accounts.registrations.get("com.game"));
	}

	@Test
	public void anUnreachableServerGoesToTheErrorListener() throws Exception {
		server.stop();
		assertTrue(call(api::getGameData) instanceof VolleyError);
	}
}

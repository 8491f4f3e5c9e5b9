/*
 * Stand-in for the account and payment server that unnamed.ApiClient calls. It registers on a
 * StubServer under /api/ and answers each call with {status, error_code, message, data},
 * computed from the request and from the games, accounts and sessions that a test's or a run's
 * own calls create: an unknown user or a wrong code answers error_code 1, an unknown or closed
 * session error_code -2, and a payment stays unpaid unless the account was given a balance.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class AccountServer {
	public static final String PATH = "/api/";

	/** A game, known by its partner id and key. */
	public static final class Game {
		final String key;
		public final List<String> loginMethods = new ArrayList<String>();

		Game(String key) {
			this.key = key;
		}
	}

	/** An account; tests and runs set its fields. */
	public static final class Account {
		public final String userId;
		public String name;
		public String password;
		public String phone = "";
		public String idNumber = "";
		public boolean foreigner;
		public String facebookId = "", facebookAccount = "", facebookEmail = "";
		public String googleId = "", googleAccount = "", googleEmail = "";
		public long balance;
		/** The code last sent to the user's phone (by SMS or as a missed call's number). */
		public String otp = "";
		String keyMatch = "";
		byte[] avatar;
		final JSONArray devices = new JSONArray();

		Account(String userId, String name, String password) {
			this.userId = userId;
			this.name = name;
			this.password = password;
		}

		public void addDevice(String deviceName, String loginTime) {
			try {
				devices.put(new JSONObject().put("device_name", deviceName).put("login_time", loginTime));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** A logged-in session; either token names it. */
	public static final class Session {
		public final String token = UUID.randomUUID().toString();
		public final String returnToken = UUID.randomUUID().toString();
		final Account account;
		final int loginType;

		Session(Account account, int loginType) {
			this.account = account;
			this.loginType = loginType;
		}
	}

	/** A refused call: its error_code and message. */
	static final class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One call: the data of its answer, or a Refusal. */
	interface Call {
		JSONObject answer(JSONObject request) throws JSONException;
	}

	private final StubServer server;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Map<String, Game> games = new HashMap<String, Game>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Push credentials by package, as devices registered them. */
	public final Map<String, String> registrations = new HashMap<String, String>();
	private final Random random = new Random();

	public AccountServer(StubServer server) {
		this.server = server;
		calls.put("game", this::game);
		calls.put("login", r -> sessionData(session(r)));
		calls.put("logout", this::logout);
		calls.put("balance", r -> new JSONObject().put("balance", session(r).account.balance));
		calls.put("payment", this::payment);
		calls.put("facebookProfile", this::facebookProfile);
		calls.put("device", this::device);
		calls.put("userInfo", r -> userData(session(r).account));
		calls.put("uploadAvatar", this::uploadAvatar);
		calls.put("checkUser", r -> userData(named(r.optString("user"))));
		calls.put("forgotPassword", this::forgotPassword);
		calls.put("missedCall", this::missedCall);
		calls.put("deviceHistory", r -> new JSONObject().put("devices", session(r).account.devices));
		calls.put("createOpenIdAccount", this::createOpenIdAccount);
		calls.put("connectGoogle", r -> link(r, false));
		calls.put("connectFacebook", r -> link(r, true));
		calls.put("updatePassword", this::updatePassword);
		calls.put("updatePhone", r -> put(r, "phone"));
		calls.put("updateIdNumber", r -> put(r, "id_number"));
		calls.put("removeOpenId", this::removeOpenId);
		server.route(PATH, this::handle);
	}

	/** The address ApiClient is pointed at. */
	public String getBaseUrl() {
		return server.getBaseUrl() + PATH;
	}

	public synchronized Game addGame(String partnerId, String partnerKey) {
		Game game = new Game(partnerKey);
		games.put(partnerId, game);
		return game;
	}

	/** An account with the given account name ("" for one made through Facebook or Google). */
	public synchronized Account addAccount(String name, String password) {
		Account account = new Account(String.valueOf(accounts.size() + 1), name, password);
		accounts.add(account);
		return account;
	}

	public synchronized Session openSession(Account account, int loginType) {
		Session session = new Session(account, loginType);
		sessions.put(session.token, session);
		sessions.put(session.returnToken, session);
		return session;
	}

	private synchronized void handle(HttpExchange ex, Map<String, String> params) throws IOException {
		String name = ex.getRequestURI().getPath().substring(PATH.length());
		Account owner = name.equals("avatar") ? byId(params.get("user_id")) : null;
		if (owner != null && owner.avatar != null) {
			StubServer.send(ex, 200, "image/jpeg", owner.avatar);
			return;
		}
		Call call = calls.get(name);
		if (call == null) {
			StubServer.send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject answer = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			try {
				answer.put("status", true).put("error_code", 0).put("message", "").put("data", call.answer(request));
			} catch (Refusal refusal) {
				answer.put("status", false).put("error_code", refusal.code).put("message", refusal.getMessage());
			}
		} catch (JSONException e) {
			StubServer.send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		StubServer.send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Session session(JSONObject request) {
		Session session = sessions.get(request.optString("token"));
		if (session == null) {
			throw new Refusal(-2, "Your session has expired. Please log in again.");
		}
		return session;
	}

	private Account named(String name) {
		for (Account account : accounts) {
			if (account.name.length() > 0 && account.name.equals(name)) {
				return account;
			}
		}
		throw new Refusal(1, "This user does not exist.");
	}

	private Account byId(String userId) {
		for (Account account : accounts) {
			if (account.userId.equals(userId)) {
				return account;
			}
		}
		return null;
	}

	private JSONObject sessionData(Session session) throws JSONException {
		return new JSONObject().put("token", session.token).put("return_token", session.returnToken)
				.put("user_id", session.account.userId).put("user_name", session.account.name).put("login_type", session.loginType);
	}

	private JSONObject userData(Account account) throws JSONException {
		return new JSONObject().put("user_id", account.userId).put("name", account.name).put("account_name", account.name)
				.put("phone", account.phone).put("id_number", account.idNumber).put("foreigner", account.foreigner)
				.put("facebook_account", account.facebookAccount).put("facebook_email", account.facebookEmail)
				.put("google_account", account.googleAccount).put("google_email", account.googleEmail)
				.put("must_create_account", account.name.isEmpty());
	}

	private JSONObject game(JSONObject request) throws JSONException {
		Game game = games.get(request.optString("partner_id"));
		if (game == null || !game.key.equals(request.optString("partner_key"))) {
			throw new Refusal(1, "Unknown partner.");
		}
		return new JSONObject().put("login_methods", new JSONArray(game.loginMethods));
	}

	private JSONObject logout(JSONObject request) {
		Session session = session(request);
		sessions.remove(session.token);
		sessions.remove(session.returnToken);
		return new JSONObject();
	}

	private JSONObject payment(JSONObject request) throws JSONException {
		Account account = session(request).account;
		long amount;
		try {
			amount = Long.parseLong(request.optString("amount"));
		} catch (NumberFormatException e) {
			throw new Refusal(1, "The amount is not a number.");
		}
		if (amount <= 0 || account.balance < amount) {
			throw new Refusal(1, "Not enough balance: the payment is unpaid.");
		}
		account.balance -= amount;
		return new JSONObject().put("trans_id", request.optString("trans_id")).put("amount", amount).put("balance", account.balance);
	}

	private JSONObject facebookProfile(JSONObject request) throws JSONException {
		Account account = session(request).account;
		if (account.facebookId.isEmpty()) {
			throw new Refusal(1, "No Facebook account is linked.");
		}
		return new JSONObject().put("facebook_id", account.facebookId).put("facebook_account", account.facebookAccount)
				.put("facebook_email", account.facebookEmail);
	}

	private JSONObject device(JSONObject request) {
		if (request.optString("credentials").isEmpty()) {
			throw new Refusal(1, "No push credentials.");
		}
		registrations.put(request.optString("package"), request.optString("credentials"));
		return new JSONObject();
	}

	private JSONObject uploadAvatar(JSONObject request) {
		Account account = session(request).account;
		try {
			account.avatar = Base64.getDecoder().decode(request.optString("image"));
		} catch (IllegalArgumentException e) {
			throw new Refusal(1, "The image is not base64.");
		}
		return new JSONObject();
	}

	private JSONObject forgotPassword(JSONObject request) {
		Account account = named(request.optString("user"));
		String keyMatch = request.optString("keymatch");
		if (account.otp.isEmpty() || !account.otp.equals(request.optString("otp")) || (!keyMatch.isEmpty() && !keyMatch.equals(account.keyMatch))) {
			throw new Refusal(1, "The code is wrong.");
		}
		account.password = request.optString("password");
		account.otp = "";
		return new JSONObject();
	}

	private JSONObject missedCall(JSONObject request) throws JSONException {
		for (Account account : accounts) {
			if (account.phone.length() > 0 && account.phone.equals(request.optString("phone"))) {
				account.otp = String.format("%04d", random.nextInt(10000));
				account.keyMatch = UUID.randomUUID().toString();
				return new JSONObject().put("keymatch", account.keyMatch);
			}
		}
		throw new Refusal(1, "No account has this phone number.");
	}

	private JSONObject createOpenIdAccount(JSONObject request) {
		Account account = session(request).account;
		String name = request.optString("user");
		if (!account.name.isEmpty()) {
			throw new Refusal(1, "This account already has an account name.");
		}
		for (Account other : accounts) {
			if (other.name.equals(name)) {
				throw new Refusal(1, "This account name is taken.");
			}
		}
		account.name = name;
		account.password = request.optString("password");
		return new JSONObject();
	}

	private JSONObject link(JSONObject request, boolean facebook) {
		Account account = session(request).account;
		boolean remove = request.optBoolean("remove");
		if (remove ? account.name.isEmpty() : request.optString("id").isEmpty()) {
			throw new Refusal(1, remove ? "Create an account name before removing the link." : "No account to link.");
		}
		String id = remove ? "" : request.optString("id");
		String name = remove ? "" : request.optString("name");
		String email = remove ? "" : request.optString("email");
		if (facebook) {
			account.facebookId = id;
			account.facebookAccount = name;
			account.facebookEmail = email;
		} else {
			account.googleId = id;
			account.googleAccount = name;
			account.googleEmail = email;
		}
		return new JSONObject();
	}

	private JSONObject updatePassword(JSONObject request) {
		Account account = session(request).account;
		if (!account.password.equals(request.optString("old_password"))) {
			throw new Refusal(1, "The current password is wrong.");
		}
		account.password = request.optString("password");
		return new JSONObject();
	}

	/** Sets the account's phone or ID number (the request's field of that name). */
	private JSONObject put(JSONObject request, String field) {
		Account account = session(request).account;
		String value = request.optString(field);
		if (value.isEmpty()) {
			throw new Refusal(1, "The value is empty.");
		}
		if (field.equals("phone")) {
			account.phone = value;
		} else {
			account.idNumber = value;
		}
		return new JSONObject();
	}

	/** Removes a link once the code sent to the phone (and a missed call's key, when given) matches. */
	private JSONObject removeOpenId(JSONObject request) throws JSONException {
		Account account = session(request).account;
		String keyMatch = request.optString("keymatch");
		if (account.otp.isEmpty() || !account.otp.equals(request.optString("otp")) || (!keyMatch.isEmpty() && !keyMatch.equals(account.keyMatch))) {
			throw new Refusal(1, "The code is wrong.");
		}
		JSONObject answer = link(request.put("remove", true), request.optString("type").equals("FACEBOOK"));
		account.otp = "";
		return answer;
	}
}

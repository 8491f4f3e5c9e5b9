/*
 * Stand-in for the account and payment server that unnamed.ApiClient calls. It registers on a
 * StubServer under /api/ and answers each call with {status, error_code, message, data},
 * computed from the request and from the games, accounts and sessions that a test's or a run's
 * own calls create: an unknown user or a wrong code answers error_code 1, an unknown or closed
 * session error_code -2, and a payment stays unpaid unless the account was given a balance. A
 * top-up is paid only with a prepaid card a test or run added (each card pays once), and a Google
 * Play purchase only for a product of the game's, once per order.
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class AccountServer {
	public static final String PATH = "/api/";

	/** A game, known by its partner id and key. */
	public static final class Game {
		final String key;
		public final List<String> loginMethods = new ArrayList<String>();
		/** The age rating and the play-time reminder that the game data gives. */
		public String rating = "", reminder = "";
		/** The prepaid card types the game takes, and its Google Play products with the amount each tops up. */
		public final List<String> cardTypes = new ArrayList<String>();
		public final Map<String, Long> products = new LinkedHashMap<String, Long>();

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
		/** The ids of the Facebook invite requests the user sent. */
		public final List<String> invites = new ArrayList<String>();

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
	/** Unused prepaid cards ("type serial pin") with their values, and the Google Play orders counted. */
	private final Map<String, Long> prepaidCards = new HashMap<String, Long>();
	private final Set<String> countedOrders = new HashSet<String>();
	private final Random random = new Random();
	/** The accounts that quick login made, by device id. */
	private final Map<String, Account> deviceAccounts = new HashMap<String, Account>();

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
		calls.put("loginAccount", this::loginAccount);
		calls.put("quickLogin", this::quickLogin);
		calls.put("openIdLogin", this::openIdLogin);
		calls.put("notices", r -> new JSONObject().put("notices", noticesOf(session(r).account)));
		calls.put("conversations", this::conversations);
		calls.put("messages", r -> new JSONObject().put("messages", conversation(r).messages));
		calls.put("sendMessage", this::sendMessage);
		calls.put("paymentOptions", this::paymentOptions);
		calls.put("cardPayment", this::cardPayment);
		calls.put("inAppPurchase", this::inAppPurchase);
		calls.put("quickLoginUpdate", this::quickLoginUpdate);
		calls.put("updatePassword", this::updatePassword);
		calls.put("updatePhone", r -> put(r, "phone"));
		calls.put("updateIdNumber", r -> put(r, "id_number"));
		calls.put("removeOpenId", this::removeOpenId);
		calls.put("facebookInvite", this::facebookInvite);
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

	/**
	 * An account with the given account name and password: a quick login's account has neither, one
	 * made by a Facebook or Google login has a name but no password of its own.
	 */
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

	public synchronized void addCard(String type, String serial, String pin, long value) {
		prepaidCards.put(type + " " + serial + " " + pin, value);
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
				.put("must_create_account", account.password.isEmpty());
	}

	private JSONObject game(JSONObject request) throws JSONException {
		Game game = games.get(request.optString("partner_id"));
		if (game == null || !game.key.equals(request.optString("partner_key"))) {
			throw new Refusal(1, "Unknown partner.");
		}
		return new JSONObject().put("login_methods", new JSONArray(game.loginMethods)).put("rating", game.rating).put("reminder", game.reminder);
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
		if (!account.password.isEmpty()) {
			throw new Refusal(1, "This account already has a name and password.");
		}
		for (Account other : accounts) {
			if (other != account && other.name.equals(name)) {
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
		if (remove ? account.password.isEmpty() : request.optString("id").isEmpty()) {
			throw new Refusal(1, remove ? "Create a name and password before removing the link." : "No account to link.");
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

	/** Logs in with the account's name and password (login type 0). */
	private JSONObject loginAccount(JSONObject request) throws JSONException {
		Account account = named(request.optString("user"));
		if (account.password.isEmpty() || !account.password.equals(request.optString("password"))) {
			throw new Refusal(1, "The password is wrong.");
		}
		return sessionData(openSession(account, 0));
	}

	/** Logs in with the device's account (login type 1), made on the device's first quick login. */
	private JSONObject quickLogin(JSONObject request) throws JSONException {
		String deviceId = request.optString("device_id");
		if (!deviceAccounts.containsKey(deviceId)) {
			deviceAccounts.put(deviceId, addAccount("", ""));
		}
		return sessionData(openSession(deviceAccounts.get(deviceId), 1));
	}

	/**
	 * Logs in with the account linked to the Facebook or Google id (login type 2), made and linked on
	 * its first login, named after that login's name (or email) and without a password of its own.
	 */
	private JSONObject openIdLogin(JSONObject request) throws JSONException {
		boolean facebook = request.optString("provider").equals("facebook");
		String id = request.optString("id");
		for (Account account : accounts) {
			if (!id.isEmpty() && id.equals(facebook ? account.facebookId : account.googleId)) {
				return sessionData(openSession(account, 2));
			}
		}
		String name = request.optString("name").isEmpty() ? request.optString("email") : request.optString("name");
		Session session = openSession(addAccount(name, ""), 2);
		link(request.put("token", session.token), facebook);
		return sessionData(session);
	}

	/** A support conversation of an account; each message is {text, image (base64 JPEG or ""), from_support}. */
	public static final class Conversation {
		public final int id;
		public final String title;
		public final JSONArray messages = new JSONArray();
		final Account account;

		Conversation(int id, Account account, String title) {
			this.id = id;
			this.account = account;
			this.title = title;
		}

		public void addMessage(String text, String image, boolean fromSupport) {
			try {
				messages.put(new JSONObject().put("text", text).put("image", image).put("from_support", fromSupport));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	private final Map<Account, JSONArray> notices = new HashMap<Account, JSONArray>();
	private final List<Conversation> conversations = new ArrayList<Conversation>();

	public synchronized void addNotice(Account account, String title, String content) throws JSONException {
		noticesOf(account).put(new JSONObject().put("title", title).put("content", content));
	}

	public synchronized Conversation addConversation(Account account, String title) {
		Conversation conversation = new Conversation(conversations.size() + 1, account, title);
		conversations.add(conversation);
		return conversation;
	}

	private JSONArray noticesOf(Account account) {
		if (!notices.containsKey(account)) {
			notices.put(account, new JSONArray());
		}
		return notices.get(account);
	}

	private JSONObject conversations(JSONObject request) throws JSONException {
		Account account = session(request).account;
		JSONArray list = new JSONArray();
		for (Conversation conversation : conversations) {
			if (conversation.account == account) {
				list.put(new JSONObject().put("id", conversation.id).put("title", conversation.title));
			}
		}
		return new JSONObject().put("conversations", list);
	}

	/** The session's account's conversation that the request names. */
	private Conversation conversation(JSONObject request) {
		Account account = session(request).account;
		for (Conversation conversation : conversations) {
			if (conversation.account == account && conversation.id == request.optInt("conversation_id")) {
				return conversation;
			}
		}
		throw new Refusal(1, "No such conversation.");
	}

	private JSONObject sendMessage(JSONObject request) throws JSONException {
		Conversation conversation = conversation(request);
		if (request.optString("text").isEmpty() && request.optString("image").isEmpty()) {
			throw new Refusal(1, "The message is empty.");
		}
		conversation.addMessage(request.optString("text"), request.optString("image"), false);
		return new JSONObject().put("messages", conversation.messages);
	}

	private Game partner(JSONObject request) {
		Game game = games.get(request.optString("partner_id"));
		if (game == null) {
			throw new Refusal(1, "Unknown partner.");
		}
		return game;
	}

	private JSONObject paymentOptions(JSONObject request) throws JSONException {
		session(request);
		Game game = partner(request);
		JSONArray products = new JSONArray();
		for (Map.Entry<String, Long> product : game.products.entrySet()) {
			products.put(new JSONObject().put("product_id", product.getKey()).put("amount", product.getValue()));
		}
		return new JSONObject().put("cards", new JSONArray(game.cardTypes)).put("google_play", products);
	}

	private JSONObject cardPayment(JSONObject request) throws JSONException {
		Account account = session(request).account;
		Long value = prepaidCards.remove(request.optString("card_type") + " " + request.optString("serial") + " " + request.optString("pin"));
		if (value == null) {
			throw new Refusal(1, "The card is not valid or was already used.");
		}
		account.balance += value;
		return new JSONObject().put("amount", value).put("balance", account.balance);
	}

	private JSONObject inAppPurchase(JSONObject request) throws JSONException {
		Account account = session(request).account;
		JSONObject purchase = new JSONObject(request.optString("purchase_data", "{}"));
		Long amount = partner(request).products.get(purchase.optString("productId"));
		if (amount == null || !countedOrders.add(purchase.optString("orderId"))) {
			throw new Refusal(1, "This purchase is not for this game or was already counted.");
		}
		account.balance += amount;
		return new JSONObject().put("amount", amount).put("balance", account.balance);
	}

	/** A quick-login account gets an account name and password; its session is replaced by an account session. */
	private JSONObject quickLoginUpdate(JSONObject request) throws JSONException {
		Session session = session(request);
		if (session.loginType != 1) {
			throw new Refusal(1, "Only a quick-login account can be updated.");
		}
		createOpenIdAccount(request);
		logout(request);
		return sessionData(openSession(session.account, 0));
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

	private JSONObject facebookInvite(JSONObject request) throws JSONException {
		Account account = session(request).account;
		account.invites.add(request.optString("request"));
		return new JSONObject().put("request", request.optString("request"));
	}
}

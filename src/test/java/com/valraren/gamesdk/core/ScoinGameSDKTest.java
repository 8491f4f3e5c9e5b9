/*
 * Robolectric tests of ScoinGameSDK, the entry point a game calls, run against the account server.
 * They cover init loading game data and login methods, the floating button and its badge, login
 * dialogs, and callbacks for rating, reminder, balance, payment and Facebook invites. They also
 * cover logout, install tracking, GCM registration and update downloads. setUp registers a game
 * with two login methods and creates a fresh SDK; most tests then call init, which turns
 * auto-login off and waits until the login methods have arrived. Internal SDK state is read
 * through static accessors on ScoinGameSDK, such as getLoginMethods and getProgressDialog.
 * Callback answers are collected in Result objects and read with await.
 */
package com.valraren.gamesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.valraren.gamesdk.AuthenActivity;
import com.valraren.gamesdk.FloatActivity;
import com.valraren.gamesdk.PaymentActivity;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.UpdatePhoneActivity;
import com.valraren.gamesdk.UserInfoActivity;
import com.valraren.gamesdk.callback.OnGetGameRatingListener;
import com.valraren.gamesdk.callback.OnGetGameReminderListener;
import com.valraren.gamesdk.callback.OnGetUserBalanceListener;
import com.valraren.gamesdk.callback.OnInviteFBListener;
import com.valraren.gamesdk.callback.ScoinCallback;
import com.valraren.gamesdk.callback.TransactionStatusCallback;
import com.valraren.gamesdk.models.ScoinSession;
import com.valraren.gamesdk.widgets.BadgeView;
import com.valraren.gamesdk.widgets.FloatButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AccountServer;
import unnamed.DeviceUtils;
import unnamed.LoginConfig;
import unnamed.SdkTestCase;
import unnamed.SessionManager;

public class ScoinGameSDKTest extends SdkTestCase {
	/**
	 * The game registered in setUp; tests set its rating and reminder before init reads the game
	 * data.
	 */
	private AccountServer.Game game;
	private ScoinGameSDK sdk;

	/** What a game callback was told: the value, or "error: " and the message. */
	static class Result<T> implements ScoinCallback<T> {
		/**
		 * Stays null until either callback runs, which is what await polls for. An onSuccess with
		 * a null result would look the same as no answer at all.
		 */
		Object value;

		@Override
		public void onSuccess(T result) {
			value = result;
		}

		@Override
		public void onError(String message) {
			// The prefix lets one field carry both outcomes. For example, onError("Unknown")
			// leaves "error: Unknown".
			value = "error: " + message;
		}
	}

	/**
	 * A String result type that fits every listener whose answers the tests read as text; it adds
	 * no members to Result.
	 */
	static class Text extends Result<String> implements OnGetGameRatingListener, OnGetGameReminderListener, OnInviteFBListener, TransactionStatusCallback {
	}

	/**
	 * A Long result type for the balance listener.
	 */
	static class Amount extends Result<Long> implements OnGetUserBalanceListener {
	}

	@Before
	public void setUp() {
		game = accounts.addGame("p1", "key1");
		// account and quick become the game's login methods, which init must pass on to the login
		// screen and store.
		game.loginMethods.addAll(Arrays.asList("account", "quick"));
		sdk = new ScoinGameSDK();
	}

	/** init with auto-login off, until the game data has come. */
	private void init() throws InterruptedException {
		sdk.init(host, false, "p1", "key1");
		// Auto-login is switched off right after init, so most tests start no login screen on
		// their own; settingsAreStored checks that nothing was started.
		sdk.setAutoLogin(false);
		// The login methods stay null until the game data has arrived, so a non-null value marks
		// init as done.
		waitFor(() -> ScoinGameSDK.getLoginMethods(sdk) != null);
	}

	private AccountServer.Session logIn(AccountServer.Account account) throws Exception {
		AccountServer.Session session = accounts.openSession(account, 0);
		// Stores the session token and the return token in the JSON shape SessionManager takes, so
		// later SDK calls find a logged-in session without passing through the login screen.
		SessionManager.getInstance().setSession(new JSONObject().put("token", session.token).put("return_token", session.returnToken));
		return session;
	}

	private Intent started(Class<?> type) throws InterruptedException {
		// Screens are started after server replies, so it waits for one. getNextStartedActivity
		// then removes it, so each call consumes exactly one started intent.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private List<View> windowViews() {
		// Robolectric's window manager shadow lists the views added directly to the window, such
		// as the floating button.
		return ((ShadowWindowManagerImpl) Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private Object await(Result<?> result) throws InterruptedException {
		waitFor(() -> result.value != null);
		return result.value;
	}

	@Test
	public void initKeepsTheLoginMethodsAndAutoLoginOpensTheLogin() throws Exception {
		sdk.init(host, false, "p1", "key1");
		// The progress dialog shows while init waits and must be gone once the login screen has
		// started.
		assertTrue(ScoinGameSDK.getProgressDialog(sdk).isShowing());
		Intent login = started(AuthenActivity.class);
		assertEquals(game.loginMethods, login.getStringArrayListExtra("com.valraren.gamesdk.login.methods"));
		assertFalse(ScoinGameSDK.getProgressDialog(sdk).isShowing());
		// init also writes the login methods to config.sdk in the package's storage, and the test
		// reads them back through LoginConfig.
		String config = DeviceUtils.readFile(host.getPackageName(), "config.sdk");
		assertEquals(game.loginMethods, LoginConfig.fromJson(new JSONObject(config)).loginMethods);
	}

	@Test
	public void initShowsTheServersRefusal() throws Exception {
		sdk.init(host, false, "p1", "wrong");
		// While init waits, the progress dialog is itself the latest alert, so a different latest
		// alert means the refusal dialog has opened.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ScoinGameSDK.getProgressDialog(sdk));
		assertEquals("Unknown partner.", message());
		assertNull(ScoinGameSDK.getLoginMethods(sdk));
	}

	@Test
	public void initWithTheServerDownShowsTheMaintenanceMessage() throws Exception {
		server.stop();
		sdk.init(host, false, "p1", "key1");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ScoinGameSDK.getProgressDialog(sdk));
		assertEquals(host.getString(R.string.maintain_error_message), message());
	}

	@Test
	public void settingsAreStored() throws Exception {
		init();
		sdk.setEnableLog(true);
		assertTrue(SessionManager.getInstance().isLogEnabled());
		// Turning logging on must store the setting and start no screen.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void theFloatButtonOpensTheLoginThenTheFloatScreenAndEndRemovesIt() throws Exception {
		init();
		sdk.setUseSDKButton(true);
		FloatButton button = sdk.getFloatButton();
		// setUseSDKButton(true) adds the floating button to the window manager; end later removes
		// it and clears the reference.
		assertTrue(windowViews().contains(button));
		// With no session, a click on the button opens the login screen.
		button.performClick();
		started(AuthenActivity.class);
		logIn(user);
		// After logIn, the same click opens the float screen instead.
		button.performClick();
		started(FloatActivity.class);
		sdk.end();
		assertFalse(windowViews().contains(button));
		assertNull(sdk.getFloatButton());
	}

	@Test
	public void aLoginShowsTheCountOfNoticesOnTheButtonsBadge() throws Exception {
		init();
		accounts.addNotice(user, "Event", "Double rewards today");
		accounts.addNotice(user, "Update", "New server");
		logIn(user);
		sdk.setUseSDKButton(true);
		FloatButton button = sdk.getFloatButton();
		// manualLogin with a stored session fetches the user's notices; the button gains a badge
		// as its second child.
		sdk.manualLogin();
		waitFor(() -> button.getChildCount() == 2);
		BadgeView badge = (BadgeView) button.getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());
		// The badge shows only after a delay: it is still gone until the main looper is advanced
		// by 400 ms, and then shows the count 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		assertEquals(2, ScoinGameSDK.getBadgeCount(sdk));
	}

	@Test
	public void loginWelcomesTheUserAndOnceADayOffersToAddAPhone() throws Exception {
		init();
		logIn(user);
		sdk.manualLogin();
		// The welcome text is not inside the alert dialog but in a separate view added to the
		// window, so the window views are searched for the message id; the last match wins.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ScoinGameSDK.getProgressDialog(sdk));
		TextView welcome = null;
		for (View view : windowViews()) {
			if (view.findViewById(R.id.message) != null) {
				welcome = view.findViewById(R.id.message);
			}
		}
		assertEquals("alice1!", welcome.getText().toString());
		// The positive button of the phone offer opens UpdatePhoneActivity with the session's user
		// attached.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent phone = started(UpdatePhoneActivity.class);
		assertEquals("alice1", ((ScoinSession) phone.getParcelableExtra("com.valraren.gamesdk.user")).userName);

		// After the offer, isNewDay is false, so the offer is not repeated the same day.
		assertFalse(ScoinGameSDK.isNewDay(sdk));
	}

	@Test
	public void gameRatingAndReminderComeFromTheGameData() throws Exception {
		game.rating = "12+";
		game.reminder = "Play at most 180 minutes a day.";
		init();
		Text rating = new Text();
		sdk.getGameRating(rating);
		assertEquals("12+", await(rating));
		Text reminder = new Text();
		sdk.getReminder(reminder);
		assertEquals("Play at most 180 minutes a day.", await(reminder));
	}

	@Test
	public void gameRatingTellsTheGameWhenTheServerIsDown() throws Exception {
		init();
		// The server is stopped only after init, so just the rating request fails, and its error
		// carries the maintenance string.
		server.stop();
		Text rating = new Text();
		sdk.getGameRating(rating);
		assertEquals("error: " + host.getString(R.string.maintain_error_message), await(rating));
	}

	@Test
	public void userInfoAndPaymentOpenTheirScreensAndPaymentNeedsALogin() throws Exception {
		init();
		sdk.showUserInfo();
		started(UserInfoActivity.class);
		// showUserInfo opens its screen with no login, while makePayment goes to the login screen
		// first. Only with a session does makePayment open PaymentActivity with the partner info
		// extra.
		sdk.makePayment("server 1");
		started(AuthenActivity.class);
		logIn(user);
		sdk.makePayment("server 1");
		assertEquals("server 1", started(PaymentActivity.class).getStringExtra("com.valraren.gamesdk.partner.info"));
	}

	@Test
	public void balanceIsTheAccountsOrTheServersRefusal() throws Exception {
		init();
		user.balance = 500;
		logIn(user);
		Amount balance = new Amount();
		sdk.getUserBalance(balance);
		assertEquals(500L, await(balance));
		// An unknown token makes the server refuse, and the error text begins with the expiry
		// message.
		SessionManager.getInstance().setSessionToken("expired");
		balance = new Amount();
		sdk.getUserBalance(balance);
		assertTrue(((String) await(balance)).startsWith("error: Your session has expired"));
	}

	@Test
	public void aPaymentIsUnpaidWithoutBalanceAndKeptWhenPaid() throws Exception {
		init();
		logIn(user);
		Text payment = new Text();
		// Before any balance is set, a payment of 30 is refused. With 100 it succeeds: the
		// transaction id comes back, is kept as the last one, and 100 minus 30 leaves 70.
		sdk.doScoinPayment("tx1", "30", payment);
		assertEquals("error: Not enough balance: the payment is unpaid.", await(payment));
		user.balance = 100;
		payment = new Text();
		sdk.doScoinPayment("tx2", "30", payment);
		assertEquals("tx2", await(payment));
		assertEquals("tx2", ScoinGameSDK.getLastTransactionId(sdk));
		assertEquals(70, user.balance);
	}

	@Test
	public void anInviteGoesThroughFacebookTheProfileAndTheDialogToTheServer() throws Exception {
		init();
		user.facebookId = "fb1";
		logIn(user);
		Text invite = new Text();
		// With no signed-in Facebook user the callback fails at once, so its value is read without
		// waiting.
		sdk.InviteFacebook(host, invite);
		assertEquals("error: No Facebook user is signed in", invite.value);
		// The signed-in Facebook user's id matches the account's facebookId, so the invite goes on
		// to the WebDialog.
		Session.setSignedInUser(new GraphUser("fb1", "Alice", "alice"));
		invite = new Text();
		sdk.InviteFacebook(host, invite);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		clickOn(ShadowDialog.getLatestDialog(), "Send");
		String request = (String) await(invite);
		// The request id handed to the game is the one the server recorded as the user's only
		// invite.
		assertEquals(Arrays.asList(request), user.invites);
	}

	@Test
	public void aCancelledInviteTellsTheGame() throws Exception {
		init();
		user.facebookId = "fb1";
		logIn(user);
		Session.setSignedInUser(new GraphUser("fb1", "Alice", "alice"));
		Text invite = new Text();
		sdk.InviteFacebook(host, invite);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		clickOn(ShadowDialog.getLatestDialog(), "Cancel");
		// Cancel is reported without waiting, and the server records no invite.
		assertEquals("error: User canceled the dialog", invite.value);
		assertTrue(user.invites.isEmpty());
	}

	private static void clickOn(Dialog dialog, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Finds views by their visible text in the dialog's view tree and clicks the first match.
		dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void logoutEndsTheSessionClearsItAndTellsTheGame() throws Exception {
		init();
		AccountServer.Session session = logIn(user);
		List<Intent> told = new ArrayList<Intent>();
		// Logout is announced as a local broadcast with the action com.scoin.logout.success.
		LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent);
			}
		}, new IntentFilter("com.scoin.logout.success"));
		sdk.logout(true);
		waitFor(() -> !told.isEmpty());
		// Both tokens are cleared to empty strings, not null.
		assertEquals("", SessionManager.getInstance().getReturnToken());
		assertEquals("", SessionManager.getInstance().getSessionToken());
		// Even with the old token put back, manualLogin leads to the login screen, so logout must
		// have ended the session on the server as well.
		SessionManager.getInstance().setSessionToken(session.token);
		sdk.manualLogin();
		started(AuthenActivity.class);
	}

	@Test
	public void installTrackingReadsTheMetaDataAndCallsTheStandIns() throws Exception {
		init();
		// Each tracking call logs its action with a value read from string resources: the Facebook
		// app id, or the package name and the appflyer_key string.
		sdk.trackFBInstall(host);
		sdk.trackAppFlyerInstall(host);
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			logged.add(item.msg);
		}
		assertTrue(logged.toString(), logged.contains("activateApp " + host.getString(R.string.facebook_app_id)));
		assertTrue(logged.toString(), logged.contains("tracking " + host.getPackageName() + " with key " + host.getString(R.string.appflyer_key)));
	}

	private void installPlayServices() {
		// Installing a package named com.google.android.gms makes Play Services appear installed
		// to the package manager.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(host.getPackageManager()).installPackage(gms);
	}

	@Test
	public void registerGcmKeepsTheIdWithTheAppVersionAndSendsIt() throws Exception {
		init();
		installPlayServices();
		// The registration reaches the server keyed by the host's package name. The stored id must
		// equal what the server got, and the stored app version must be the current version code.
		ScoinGameSDK.registerGcm(sdk, "sender1", "brand1");
		waitFor(() -> accounts.registrations.containsKey(host.getPackageName()));
		SessionManager store = SessionManager.getInstance();
		assertEquals(store.getRegistrationId(), accounts.registrations.get(host.getPackageName()));
		assertEquals(DeviceUtils.getAppVersionCode(host), store.getAppVersion());
	}

	@Test
	public void aRegistrationTheServerDidNotGetIsForgotten() throws Exception {
		init();
		installPlayServices();
		server.stop();
		ScoinGameSDK.registerGcm(sdk, "sender1", "brand1");
		// With the server down, an id is still obtained.
		waitFor(() -> ScoinGameSDK.getRegId(sdk) != null && !ScoinGameSDK.getRegId(sdk).isEmpty());
		// Once sending the id fails, the stored registration id is cleared to an empty string.
		waitFor(() -> SessionManager.getInstance().getRegistrationId().isEmpty());
	}

	@Test
	public void aDownloadedUpdateIsInstalledAndAFailedOneTold() throws Exception {
		init();
		sdk.setUseSDKButton(true);
		// A finished download starts the package installer for the apk, removes the floating
		// button and finishes the host activity.
		sdk.onDownloadComplete("/sdcard/game.apk");
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNull(sdk.getFloatButton());
		assertTrue(host.isFinishing());
		// After a failed download, message() reads as an empty string.
		sdk.onDownloadError();
		assertEquals("", message());
	}
}

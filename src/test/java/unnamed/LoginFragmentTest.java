/*
 * Drives AuthenActivity through its login and password-reset screens with Robolectric, against the
 * account server from the test case. setUp points DeviceUtils.storagePath at a temporary folder
 * and writes a config.sdk there that allows only account login. It also registers the test on the
 * EventBus, so each LoginEvent's message lands in events; tearDown unregisters it. open starts the
 * activity with the login methods to show. The helpers find, fill and click views of whichever
 * fragment sits in R.id.container, then wait for the activity to finish, a dialog to show or the
 * screen to change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.valraren.gamesdk.AuthenActivity;
import com.valraren.gamesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

import stubserver.AccountServer;
import stubserver.StubServer;

public class LoginFragmentTest extends SdkTestCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AuthenActivity activity;
	private final ArrayList<String> events = new ArrayList<String>();

	/**
	 * EventBus calls this for each posted LoginEvent while the test is registered; the method name
	 * follows EventBus's convention for delivery on the main thread.
	 */
	public void onEventMainThread(LoginEvent event) {
		events.add(event.message);
	}

	@Before
	public void setUp() throws Exception {
		user.phone = "0912345678";
		// The config path is storagePath, then the host package name, then config.sdk. The
		// directories are made first because Files.write does not create them.
		DeviceUtils.storagePath = folder.getRoot() + File.separator;
		File config = new File(folder.getRoot(), host.getPackageName() + File.separator + "config.sdk");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), "{\"login_methods\":[\"account\"]}".getBytes(StandardCharsets.UTF_8));
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		// Unregistering stops this test instance from receiving events posted by later tests.
		EventBus.getDefault().unregister(this);
	}

	private void open(String... methods) {
		// The extra lists the login methods the screen offers; with only account, btn_google is
		// hidden.
		Intent intent = new Intent(Intent.ACTION_MAIN).putStringArrayListExtra("com.valraren.gamesdk.login.methods",
				new ArrayList<String>(Arrays.asList(methods)));
		activity = Robolectric.buildActivity(AuthenActivity.class, intent).setup().get();
	}

	private Fragment shown() {
		// Returns the fragment in the container at the time of the call, so views are looked up
		// again after each screen change.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private View view(int id) {
		return shown().getView().findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** The message of the last dialog that is not a progress dialog, once one is showing. */
	private AlertDialog waitForMessage() throws InterruptedException {
		// ProgressDialog extends AlertDialog, so progress dialogs are skipped to reach the dialog
		// that carries a message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void logInWithPassword(String password) {
		// alice1 is the shared user's name, and secret1 is the password that logs in.
		type(R.id.edt_username, "alice1");
		type(R.id.edt_password, password);
		view(R.id.btn_login).performClick();
	}

	@Test
	public void aUserLogsInWithNameAndPasswordAndTheSessionIsStored() throws Exception {
		open("account");
		assertEquals(View.GONE, view(R.id.btn_google).getVisibility());
		logInWithPassword("secret1");
		// The activity finishes once login succeeds. The stored session then has a non-empty token
		// and login type 0, and exactly one LoginEvent with the user name was posted.
		waitFor(activity::isFinishing);
		assertFalse(SessionManager.getInstance().getSessionToken().isEmpty());
		assertEquals(0, SessionManager.getInstance().getSession(activity).getLoginType());
		assertEquals(Arrays.asList("alice1"), events);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		open("account");
		logInWithPassword("wrong1");
		// The dialog shows the server's message text, the activity stays open and no event is
		// posted.
		assertEquals("The password is wrong.", shadowOf(waitForMessage()).getMessage().toString());
		assertFalse(activity.isFinishing());
		assertTrue(events.isEmpty());
	}

	@Test
	public void anEmptyNameIsRefusedByTheValidator() {
		open("account");
		type(R.id.edt_password, "secret1");
		view(R.id.btn_login).performClick();
		// The validator marks the field with an error and no request starts, so no dialog of any
		// kind appears.
		assertNotNull(((EditText) view(R.id.edt_username)).getError());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void quickLoginStoresATypeOneSession() throws Exception {
		open("quick");
		view(R.id.btn_quick_login).performClick();
		waitFor(activity::isFinishing);
		// Quick login stores login type 1, against 0 for account login and 2 for the Facebook and
		// Google logins below.
		assertEquals(1, SessionManager.getInstance().getSession(activity).getLoginType());
	}

	@Test
	public void facebookLoginWithTheStandInsUserStoresASession() throws Exception {
		GraphUser fbUser = new GraphUser("fb1", "Bob", "bob");
		fbUser.setProperty("email", "bob@example.com");
		// This GraphUser, with its email set as a property, is made the signed-in Facebook user
		// before the screen opens.
		Session.setSignedInUser(fbUser);
		open("facebook");
		view(R.id.btn_facebook).performClick();
		waitFor(activity::isFinishing);
		assertEquals(2, SessionManager.getInstance().getSession(activity).getLoginType());
		assertFalse(SessionManager.getInstance().getSessionToken().isEmpty());
		// The welcome names the session's user
		assertEquals("Bob", SessionManager.getInstance().getSession(activity).userName);
	}

	@Test
	public void googleLoginWithAnAccountOfTheDeviceStoresASession() throws Exception {
		Account google = new Account("bob@example.com", "com.google");
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		// The account is added to the device's AccountManager with a token for the email scope, so
		// the picker lists it and the token request finds token1.
		shadowOf(manager).addAccount(google);
		manager.setAuthToken(google, "oauth2:https://www.googleapis.com/auth/userinfo.email", "token1");
		open("google");
		view(R.id.btn_google).performClick();
		// clickOnItem(0) picks the first account in the picker dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(activity::isFinishing);
		assertEquals(2, SessionManager.getInstance().getSession(activity).getLoginType());
	}

	/** Asks for the user's password to be reset and waits for the screen that CheckUserInfoListener picks. */
	private void forgotPassword(Class<? extends Fragment> screen) throws InterruptedException {
		open("account");
		// ForgotPwFragment asks for the name first. After btn_next, the screen that replaces it
		// depends on the user: ForgotPwNativeFragment by default, ForgotPwForeignerFragment when
		// user.foreigner is set.
		view(R.id.btn_forgot_pw).performClick();
		waitFor(() -> shown() instanceof ForgotPwFragment);
		type(R.id.edt_username, "alice1");
		view(R.id.btn_next).performClick();
		waitFor(() -> screen.isInstance(shown()));
	}

	private void submit(String otp) {
		type(R.id.edt_otp, otp);
		// Both password fields get the same value, so only the code decides the result.
		type(R.id.edt_new_password, "newpass1");
		type(R.id.edt_confirm_password, "newpass1");
		view(R.id.btn_forgot_pw).performClick();
	}

	private void resetWith(String otp) throws InterruptedException {
		submit(otp);
		// The positive button closes the success dialog, and only then does the screen return to
		// LoginFragment.
		waitForMessage().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown() instanceof LoginFragment);
		assertEquals("newpass1", user.password);
	}

	@Test
	public void aNativeAccountResetsItsPasswordWithTheSmsCode() throws Exception {
		forgotPassword(ForgotPwNativeFragment.class);
		// The code is set after the native screen shows and before the form is sent.
		user.otp = "1234";
		resetWith("1234");
	}

	/** A reset form that cannot be sent (no missed call's key, no user name) shows no dialog that no answer would close. */
	@Test
	public void aResetFormThatCannotBeSentShowsNoDialog() throws Exception {
		user.foreigner = true;
		// The missedCall route answers 500 with an empty body, so the foreigner screen never
		// receives a key.
		server.route(AccountServer.PATH + "missedCall", (exchange, params) -> StubServer.send(exchange, 500, "text/plain", new byte[0]));
		forgotPassword(ForgotPwForeignerFragment.class);
		submit("0000");
		assertFalse(((ForgotPwForeignerFragment) shown()).progressDialog.isShowing());
		// A new ForgotPwNativeFragment put in the container without the name step has no user
		// name.
		ForgotPwNativeFragment noName = new ForgotPwNativeFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, noName).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		submit("1234");
		assertFalse(noName.progressDialog.isShowing());
	}

	@Test
	public void aForeignAccountResetsItsPasswordWithTheMissedCallsCode() throws Exception {
		user.foreigner = true;
		forgotPassword(ForgotPwForeignerFragment.class);
		// The test waits until btn_recall is disabled, and only then reads user.otp as the code to
		// submit.
		waitFor(() -> !view(R.id.btn_recall).isEnabled());
		resetWith(user.otp);
		// The login screen shown after the reset is the fragment with the tag fragment_login.
		assertSame(shown(), activity.getSupportFragmentManager().findFragmentByTag("fragment_login"));
	}
}

/*
 * Robolectric tests of the account screens, run against the account and Google servers: user info,
 * password, phone and ID changes, linking and unlinking Facebook and Google, avatar upload, device
 * history, and link removal confirmed by phone or Google. setUp gives the shared user a phone
 * number and opens a session, so each screen starts signed in. Every activity is built through
 * start, which records its controller so tearDown can destroy all of them. Tests change the
 * server's account data directly to set up each case, then poll with waitFor on a fragment field,
 * a view or that same data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.valraren.gamesdk.AddIDActivity;
import com.valraren.gamesdk.AddPhoneActivity;
import com.valraren.gamesdk.CreateAccB4RemoveOpenIdAccActivity;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.RemoveOpenIdAccActivity;
import com.valraren.gamesdk.UpdatePassActivity;
import com.valraren.gamesdk.UpdatePhoneActivity;
import com.valraren.gamesdk.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.AccountServer;

public class AccountScreensTest extends SdkTestCase {
	/**
	 * Filled by start and emptied of activities in tearDown, so no screen outlives its test.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		user.phone = "0912345678";
		logIn(user);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) {
			controller.destroy();
		}
	}

	private void logIn(AccountServer.Account account) {
		SessionManager.getInstance().setSessionToken(accounts.openSession(account, 0).token);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, so its fragment is in place
		// when the test looks it up.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Fragment fragment(Activity activity) {
		// Every screen here hosts its fragment in R.id.container; the cast fails for an activity
		// that is not a FragmentActivity.
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private UserInfoFragment openUserInfo() throws Exception {
		UserInfoFragment fragment = (UserInfoFragment) fragment(start(UserInfoActivity.class, null));
		// userInfo stays null until the server's user data arrives.
		waitFor(() -> fragment.userInfo != null);
		return fragment;
	}

	private static Intent started(UserInfoFragment fragment) {
		// Consumes the next started intent, so successive calls return successive intents.
		return shadowOf(fragment.getActivity()).getNextStartedActivity();
	}

	/**
	 * Clicks OK on the latest alert, then idles the main looper so anything the click posted has
	 * run before the test checks started activities.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void addGoogleAccount() {
		ShadowAccountManager accountManager = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()));
		// The com.google authenticator must be added before an account of that type can be.
		accountManager.addAuthenticator("com.google");
		accountManager.addAccount(new Account("bob@gmail.com", "com.google"));
	}

	/** Opens the device history from the user info screen. */
	private static FragmentActivity showDeviceHistory(UserInfoFragment fragment) {
		FragmentActivity activity = fragment.getActivity();
		activity.findViewById(R.id.btn_device_history).performClick();
		// The click swaps fragments through a transaction; executing it at once makes the history
		// views findable.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	@Test
	public void userInfoShowsTheStoredUsersNamePhoneAndLinks() throws Exception {
		user.facebookId = "fb1";
		user.facebookAccount = "Alice F";
		UserInfoFragment fragment = openUserInfo();
		assertEquals("alice1", text(fragment.getActivity().getWindow().getDecorView(), R.id.txt_username));
		// The phone is masked to its first three and last three digits. For example, 0912345678
		// becomes 091****678.
		assertEquals("091****678", fragment.phoneField.getText().toString());
		// A filled field gets the pencil or close icon and an empty one the next arrow: the phone
		// gets the pencil, the linked Facebook the close icon, and the unlinked Google and ID
		// fields the arrow.
		assertEquals(R.drawable.ic_pencil, fragment.phoneField.getActionDrawable());
		assertEquals("Alice F", fragment.facebookField.getText().toString());
		assertEquals(R.drawable.ic_close_x, fragment.facebookField.getActionDrawable());
		assertEquals(R.drawable.ic_next, fragment.googleField.getActionDrawable());
		assertEquals(R.drawable.ic_next, fragment.idField.getActionDrawable());
	}

	@Test
	public void eachFieldsActionOpensItsScreen() throws Exception {
		user.facebookAccount = "Alice F";
		user.googleAccount = "Alice G";
		UserInfoFragment fragment = openUserInfo();
		// Each onEditFieldClick starts one activity, which started reads right after.
		fragment.onEditFieldClick(fragment.phoneField);
		Intent intent = started(fragment);
		assertEquals(UpdatePhoneActivity.class.getName(), intent.getComponent().getClassName());
		// The phone screen receives the loaded user data under com.valraren.gamesdk.user.
		assertEquals("0912345678", ((UserInfo) intent.getExtras().get("com.valraren.gamesdk.user")).phone);
		fragment.onEditFieldClick(fragment.passwordField);
		assertEquals(UpdatePassActivity.class.getName(), started(fragment).getComponent().getClassName());
		fragment.onEditFieldClick(fragment.idField);
		intent = started(fragment);
		assertEquals(AddIDActivity.class.getName(), intent.getComponent().getClassName());
		// With no ID number yet, the ID screen opens to add, not update. The default true makes a
		// missing extra fail the check.
		assertFalse(intent.getBooleanExtra("is_update_id", true));
		// A linked field asks for confirmation first; after OK, the removal screen starts with the
		// open-id type extra.
		fragment.onEditFieldClick(fragment.facebookField);
		confirm();
		assertEquals(OpenIdType.FACEBOOK, started(fragment).getExtras().get("com.valraren.openid.acc.type"));
		fragment.onEditFieldClick(fragment.googleField);
		confirm();
		intent = started(fragment);
		assertEquals(RemoveOpenIdAccActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(OpenIdType.GOOGLE, intent.getExtras().get("com.valraren.openid.acc.type"));

		// With the phone emptied on the server and the data reloaded, the phone field switches to
		// the arrow, and its action opens AddPhoneActivity instead.
		user.phone = "";
		fragment.loadUserInfo();
		waitFor(() -> fragment.phoneField.getActionDrawable() == R.drawable.ic_next);
		fragment.onEditFieldClick(fragment.phoneField);
		assertEquals(AddPhoneActivity.class.getName(), started(fragment).getComponent().getClassName());
	}

	private UpdatePassActivity fillPasswords(String password, String newPassword, String confirmed) {
		UpdatePassActivity activity = start(UpdatePassActivity.class, null);
		View view = fragment(activity).getView();
		((EditText) view.findViewById(R.id.edt_password)).setText(password);
		((EditText) view.findViewById(R.id.edt_new_password)).setText(newPassword);
		((EditText) view.findViewById(R.id.edt_confirm_password)).setText(confirmed);
		// Returns without waiting; the update goes out asynchronously, and each test waits for its
		// own outcome.
		view.findViewById(R.id.btn_update).performClick();
		return activity;
	}

	@Test
	public void changingThePasswordReachesTheServer() throws Exception {
		UpdatePassActivity activity = fillPasswords("secret1", "secret2", "secret2");
		waitFor(activity::isFinishing);
		assertEquals("secret2", user.password);
	}

	@Test
	public void aMismatchedNewPasswordIsRefused() throws Exception {
		UpdatePassActivity activity = fillPasswords("secret1", "secret2", "secret3");
		// A confirmation that differs from the new password puts an error on the confirm field and
		// sends nothing, so the server's password is unchanged.
		assertNotNull(((EditText) activity.findViewById(R.id.edt_confirm_password)).getError());
		assertFalse(activity.isFinishing());
		assertEquals("secret1", user.password);
	}

	@Test
	public void aWrongCurrentPasswordShowsTheServersMessage() throws Exception {
		UpdatePassActivity activity = fillPasswords("wrong1", "secret2", "secret2");
		// A wrong current password does reach the server; the refusal shows in a dialog and the
		// screen stays open.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertFalse(activity.isFinishing());
		assertEquals("secret1", user.password);
	}

	@Test
	public void changingThePhoneReachesTheServerAndRefreshesTheUserInfo() throws Exception {
		UserInfoFragment fragment = openUserInfo();
		// The phone screen gets the same UserInfo that the user info fragment loaded, and must
		// start with its phone.
		Intent intent = new Intent().putExtra("com.valraren.gamesdk.user", fragment.userInfo);
		UpdatePhoneActivity activity = start(UpdatePhoneActivity.class, intent);
		EditText phone = (EditText) activity.findViewById(R.id.edt_value);
		assertEquals("0912345678", phone.getText().toString());
		phone.setText("0987654321");
		activity.findViewById(R.id.btn_update).performClick();
		// Success updates the server and finishes the screen, and the still-open user info
		// fragment shows the new masked number.
		waitFor(() -> "098****321".equals(fragment.phoneField.getText().toString()));
		assertEquals("0987654321", user.phone);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addingTheIdReachesTheServer() throws Exception {
		AddIDActivity activity = start(AddIDActivity.class, new Intent().putExtra("is_update_id", false));
		// An empty ID is refused on the device with an error on the field, before the valid number
		// is typed.
		activity.findViewById(R.id.btn_update).performClick();
		assertNotNull(((EditText) activity.findViewById(R.id.edt_value)).getError());
		((EditText) activity.findViewById(R.id.edt_value)).setText("012345678");
		activity.findViewById(R.id.btn_update).performClick();
		waitFor(activity::isFinishing);
		assertEquals("012345678", user.idNumber);
	}

	private static GraphUser facebookUser() {
		GraphUser fbUser = new GraphUser("fb9", "Bob FB", "bob");
		fbUser.setProperty("email", "bob@mail.com");
		return fbUser;
	}

	@Test
	public void linkingFacebookGoesThroughTheStandInToTheServer() throws Exception {
		// With a Facebook user signed in, clicking the unlinked Facebook field links at once, with
		// no confirmation, and the field switches to the close icon.
		Session.setSignedInUser(facebookUser());
		UserInfoFragment fragment = openUserInfo();
		fragment.onEditFieldClick(fragment.facebookField);
		waitFor(() -> "Bob FB".equals(fragment.facebookField.getText().toString()));
		assertEquals("fb9", user.facebookId);
		assertEquals(R.drawable.ic_close_x, fragment.facebookField.getActionDrawable());
	}

	/** Another Facebook session becomes the active one before the me request answers: the dialog closes with the maintenance message. */
	private void replaceFacebookSession(ProgressDialog dialog) throws InterruptedException {
		assertTrue(dialog.isShowing());
		// A new active session replaces the one the me request belongs to, so that request ends
		// without a user.
		Session.setActiveSession(new Session(host));
		waitFor(() -> !dialog.isShowing());
		assertEquals(host.getString(R.string.maintain_error_message), message());
	}

	@Test
	public void aFacebookUserThatDoesNotComeEndsTheLinkAndItsRemovalWithTheMessage() throws Exception {
		Session.setSignedInUser(facebookUser());
		UserInfoFragment fragment = openUserInfo();
		fragment.onEditFieldClick(fragment.facebookField);
		replaceFacebookSession(fragment.progressDialog);
		// The failed link leaves no Facebook id on the account.
		assertEquals("", user.facebookId);
		// The removal screen runs into the same failure, so the link that removeLink set up stays
		// in place.
		RemoveOpenIdAccActivity activity = removeLink(OpenIdType.FACEBOOK, false, "123456789", R.id.rd_facebook);
		replaceFacebookSession(((RemoveOpenIdFragment) fragment(activity)).progressDialog);
		assertEquals("fb9", user.facebookId);
	}

	/** Picks the Google account, whose token needs access granted first (request code 18), grants it and hands the result back. */
	private static void pickGoogleAccountAndGrantAccess(Fragment fragment) {
		// Picks the first account in the chooser and idles the looper so the token request starts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the low 16 bits are compared: when a fragment starts an activity for result,
		// FragmentActivity puts the fragment's index in the upper bits.
		assertEquals(18, shadowOf(fragment.getActivity()).getNextStartedActivityForResult().requestCode & 0xffff);
		// The token is granted in the account manager before the result is handed back, so the
		// retried token request succeeds.
		AccountManager.get(fragment.getActivity()).setAuthToken(new Account("bob@gmail.com", "com.google"), GoogleAccountClickListener.SCOPE, "token");
		// The result goes to the fragment directly with the plain code 18.
		fragment.onActivityResult(18, Activity.RESULT_OK, null);
	}

	@Test
	public void linkingGoogleGetsTheTokenThenTheGoogleUserAndLinksIt() throws Exception {
		addGoogleAccount();
		// The Google server maps the token to user g7, whose name then appears in the field.
		google.addUser("token", "g7", "bob@gmail.com", "Bob G", "");
		UserInfoFragment fragment = openUserInfo();
		fragment.onEditFieldClick(fragment.googleField);
		pickGoogleAccountAndGrantAccess(fragment);
		waitFor(() -> "Bob G".equals(fragment.googleField.getText().toString()));
		assertEquals("g7", user.googleId);
		assertEquals(R.drawable.ic_close_x, fragment.googleField.getActionDrawable());
	}

	@Test
	public void aTokenGoogleDoesNotKnowLinksNothing() throws Exception {
		addGoogleAccount();
		UserInfoFragment fragment = openUserInfo();
		fragment.onEditFieldClick(fragment.googleField);
		pickGoogleAccountAndGrantAccess(fragment);
		// An unknown token still opens the progress dialog; it then closes without linking
		// anything.
		assertTrue(fragment.progressDialog.isShowing());
		waitFor(() -> !fragment.progressDialog.isShowing());
		assertEquals("", user.googleId);
		assertEquals(R.drawable.ic_next, fragment.googleField.getActionDrawable());
	}

	private void writeImage(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// An 8 by 8 JPEG is enough for both the upload and the avatar load.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void aPickedAndACapturedImageAreUploadedAndTheAvatarLoads() throws Exception {
		// The user id is written into the com.valraren.gamesdk.session preferences before the
		// screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.valraren.gamesdk.session", Context.MODE_PRIVATE).edit().putString("user_id", user.userId).commit();
		UserInfoFragment fragment = openUserInfo();
		assertNull(fragment.avatarView.getDrawable());
		File picked = new File(fragment.getActivity().getCacheDir(), "picked.jpg");
		writeImage(picked);
		// Request code 102 is the gallery pick, and the image comes as a file Uri.
		fragment.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> fragment.avatarView.getDrawable() != null);

		// Clearing the drawable lets the second wait see only the avatar from the camera path.
		fragment.avatarView.setImageDrawable(null);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		// Registering an activity for the capture intent makes it resolvable, so the chooser
		// includes it as an initial intent.
		shadowOf(fragment.getActivity().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		fragment.avatarView.performClick();
		Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
		Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		// The capture intent names its output file, and writing an image there acts as the photo
		// the camera would save.
		writeImage(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Request code 101 is the capture; no data is passed because the image is already at the
		// output Uri.
		fragment.onActivityResult(101, Activity.RESULT_OK, null);
		waitFor(() -> fragment.avatarView.getDrawable() != null);
	}

	@Test
	public void deviceHistoryListsTheDevices() throws Exception {
		user.addDevice("Phone A", "2024-05-01 10:00");
		user.addDevice("Tablet B", "2024-05-02 11:00");
		UserInfoFragment fragment = openUserInfo();
		ListView list = (ListView) showDeviceHistory(fragment).findViewById(R.id.lv_device);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Devices keep the order they were added in, so row 1 is the second one.
		assertEquals("Tablet B", text(list.getAdapter().getView(1, null, list), R.id.txt_device_name));
	}

	@Test
	public void deviceHistoryShowsItsEmptyTextOnAnError() throws Exception {
		UserInfoFragment fragment = openUserInfo();
		// The server is stopped only after the user info has loaded, so just the history request
		// fails and the empty text shows.
		server.stop();
		View empty = showDeviceHistory(fragment).findViewById(R.id.txt_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	/** Opens the removal of the user's link of the given type, types the ID number and picks a confirmation. */
	private RemoveOpenIdAccActivity removeLink(OpenIdType type, boolean foreigner, String idNumber, int choice) {
		// The server account and the UserInfo passed to the screen share the ID number and phone.
		// foreigner decides which phone confirmation follows the ID check.
		user.idNumber = "123456789";
		user.facebookId = "fb9";
		user.facebookAccount = "Bob FB";
		UserInfo info = new UserInfo();
		info.idNumber = user.idNumber;
		info.phone = user.phone;
		info.foreigner = foreigner;
		info.facebookEmail = "bob@mail.com";
		info.googleEmail = "bob@gmail.com";
		RemoveOpenIdAccActivity activity = start(RemoveOpenIdAccActivity.class, new Intent()
				.putExtra("com.valraren.gamesdk.user", info).putExtra("com.valraren.openid.acc.type", type));
		((EditText) activity.findViewById(R.id.edt_new_id)).setText(idNumber);
		((RadioGroup) activity.findViewById(R.id.rd_choice)).check(choice);
		// The typed number must equal the stored ID number; choice picks phone, Facebook or Google
		// confirmation.
		activity.findViewById(R.id.btn_complete).performClick();
		return activity;
	}

	@Test
	public void aWrongIdNumberIsRefused() throws Exception {
		RemoveOpenIdAccActivity activity = removeLink(OpenIdType.FACEBOOK, false, "999", R.id.rd_phone);
		// A number that does not match shows the toast and keeps the removal fragment in the
		// container.
		assertEquals("Số chứng minh thư/ Hộ chiếu hiện tại không chính xác", ShadowToast.getTextOfLatestToast());
		assertTrue(fragment(activity) instanceof RemoveOpenIdFragment);
	}

	/** Sends the code on the phone confirmation screen that the ID check led to. */
	private void confirmByPhone(RemoveOpenIdAccActivity activity) {
		// A matching ID swaps in the phone fragment through a transaction; running it makes
		// edt_otp findable.
		activity.getSupportFragmentManager().executePendingTransactions();
		((EditText) activity.findViewById(R.id.edt_otp)).setText(user.otp);
		// The code typed is the one the server holds for the user.
		activity.findViewById(R.id.btn_complete).performClick();
	}

	@Test
	public void removingAFacebookLinkByPhoneWorks() throws Exception {
		user.otp = "1234";
		RemoveOpenIdAccActivity activity = removeLink(OpenIdType.FACEBOOK, false, "123456789", R.id.rd_phone);
		confirmByPhone(activity);
		// For a user who is not a foreigner, the phone step is RemovePhoneNativeFragment; a
		// correct code removes the Facebook link and finishes the screen.
		assertTrue(fragment(activity) instanceof RemovePhoneNativeFragment);
		waitFor(activity::isFinishing);
		assertEquals("", user.facebookAccount);
	}

	@Test
	public void aForeignPhoneGetsItsCodeByAMissedCall() throws Exception {
		RemoveOpenIdAccActivity activity = removeLink(OpenIdType.FACEBOOK, true, "123456789", R.id.rd_phone);
		activity.getSupportFragmentManager().executePendingTransactions();
		RemovePhoneForeignerFragment phone = (RemovePhoneForeignerFragment) fragment(activity);
		// For a foreigner, the fragment first gets keyMatch from the server, and the code is sent
		// only after it has arrived.
		waitFor(() -> phone.keyMatch != null);
		confirmByPhone(activity);
		waitFor(activity::isFinishing);
		assertEquals("", user.facebookAccount);
	}

	@Test
	public void theGoogleConfirmationGoesOnAfterAccessIsGrantedAndRemovesTheLink() throws Exception {
		addGoogleAccount();
		google.addUser("token", "g7", "bob@gmail.com", "Bob G", "");
		user.googleId = "g7";
		user.googleAccount = "Bob G";
		RemoveOpenIdAccActivity activity = removeLink(OpenIdType.GOOGLE, false, "123456789", R.id.rd_google);
		RemoveOpenIdFragment fragment = (RemoveOpenIdFragment) fragment(activity);
		// Google confirmation needs account access granted, just as linking does; once it is
		// granted, the link is removed.
		pickGoogleAccountAndGrantAccess(fragment);
		waitFor(() -> user.googleId.isEmpty());
	}

	/** A Facebook login's account, as the server made it, unlinks Facebook: it first gets a name and password of its own. */
	@Test
	public void unlinkingFacebookFromAFacebookLoginsAccountFirstCreatesItsAccount() throws Exception {
		// An account with an empty password that is linked to Facebook, as a Facebook login would
		// create it.
		AccountServer.Account openId = accounts.addAccount("Bob FB", "");
		openId.facebookId = "fb9";
		openId.facebookAccount = "Bob FB";
		openId.facebookEmail = "bob@mail.com";
		openId.idNumber = "123456789";
		logIn(openId);
		Session.setSignedInUser(facebookUser());
		UserInfoFragment fragment = openUserInfo();
		fragment.onEditFieldClick(fragment.facebookField);
		// Confirming the unlink opens CreateAccB4RemoveOpenIdAccActivity rather than the removal
		// screen, because the account has no name and password of its own.
		confirm();
		Intent intent = started(fragment);
		assertEquals(CreateAccB4RemoveOpenIdAccActivity.class.getName(), intent.getComponent().getClassName());
		CreateAccB4RemoveOpenIdAccActivity create = start(CreateAccB4RemoveOpenIdAccActivity.class, intent);
		((EditText) create.findViewById(R.id.edt_username)).setText("bob001");
		((EditText) create.findViewById(R.id.edt_password)).setText("secret2");
		create.findViewById(R.id.btn_update).performClick();
		// Creating the account renames it on the server, finishes the screen and starts the
		// removal screen next.
		waitFor(create::isFinishing);
		assertEquals("bob001", openId.name);
		// The removal screen is built from the intent the create screen started, then completed
		// with the ID number and Facebook confirmation.
		RemoveOpenIdAccActivity remove = start(RemoveOpenIdAccActivity.class, shadowOf(create).getNextStartedActivity());
		((EditText) remove.findViewById(R.id.edt_new_id)).setText("123456789");
		((RadioGroup) remove.findViewById(R.id.rd_choice)).check(R.id.rd_facebook);
		remove.findViewById(R.id.btn_complete).performClick();
		waitFor(remove::isFinishing);
		assertEquals("", openId.facebookId);
	}
}

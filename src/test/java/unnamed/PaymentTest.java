/*
 * Exercises PaymentActivity and QuickLoginUserUpdateActivity against the account server. It covers
 * card top-ups, Google Play purchases through BillingServiceStandIn, and the name-and-password
 * step that quick-login users pass before paying. setUp registers game p1 with two card types and
 * two products. openPayment stores a session for an account and login type in SessionManager and
 * builds the payment screen with a partner info extra; options waits until the server's choices
 * are shown. buy needs offerBillingService to have set up the billing service first, and results
 * are read from the shown message and the account's balance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.vending.billing.BillingServiceStandIn;
import com.valraren.gamesdk.PaymentActivity;
import com.valraren.gamesdk.QuickLoginUserUpdateActivity;
import com.valraren.gamesdk.R;
import com.valraren.gamesdk.models.ScoinTransResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountServer;

public class PaymentTest extends SdkTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Products map ids to amounts; coins_100, worth 100, is the one BillingServiceStandIn
		// offers below.
		AccountServer.Game game = accounts.addGame("p1", "key1");
		game.cardTypes.add("Viettel");
		game.cardTypes.add("Mobifone");
		game.products.put("coins_100", 100L);
		game.products.put("coins_500", 500L);
	}

	private PaymentActivity openPayment(AccountServer.Account account, int loginType) throws JSONException {
		// The session JSON carries a freshly opened session's token, the account's name and the
		// login type. The partner info extra later travels on to the next payment screen.
		SessionManager.getInstance().setSession(new JSONObject().put("token", accounts.openSession(account, loginType).token)
				.put("user_name", account.name).put("login_type", loginType));
		Intent intent = new Intent(app, PaymentActivity.class).putExtra("com.valraren.gamesdk.partner.info", "server 1");
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
	}

	/** An account user's payment screen, once the server's options are shown. */
	private PaymentActivity options() throws Exception {
		PaymentActivity activity = openPayment(user, 0);
		// The wait ends when btn_google_play turns visible, which the tests take as the options
		// being loaded.
		waitFor(() -> activity.findViewById(R.id.btn_google_play).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static void payByCard(Activity activity, int cardType, String serial, String pin) {
		((Spinner) activity.findViewById(R.id.sp_card_type)).setSelection(cardType);
		((EditText) activity.findViewById(R.id.edt_serial)).setText(serial);
		((EditText) activity.findViewById(R.id.edt_pin)).setText(pin);
		// No wait follows: validator errors are set at once, and the caller waits for any server
		// answer.
		activity.findViewById(R.id.btn_card_pay).performClick();
	}

	/** The test's own call that makes Google Play paid: the stand-in is offered as the billing service. */
	private BillingServiceStandIn offerBillingService() throws Exception {
		BillingServiceStandIn standIn = new BillingServiceStandIn(app);
		standIn.addProduct("coins_100", "100 coins", "$0.99");
		// The bind intent names the in-app billing action and the Play Store package. The package
		// manager is told that a service resolves it, and binding it connects to standIn, so the
		// activity binds as it would to the device's billing service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "BillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingService"), standIn);
		return standIn;
	}

	/** Opens Google Play, buys the first product listed and confirms on the stand-in's purchase screen; gives the purchase's result. */
	private Intent buy(PaymentActivity activity, BillingServiceStandIn standIn) throws Exception {
		activity.findViewById(R.id.btn_google_play).performClick();
		// Idling the main looper runs the posted binding and fragment work before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.list_ggplay_amount);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Each item's text is the product title, two spaces, then the price.
		assertEquals("100 coins  $0.99", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// The purchase starts through an intent sender with request code 10001, the same code one
		// test feeds back through onActivityResult.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// The returned intent carries INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, which the
		// tests pass on.
		return standIn.confirmPurchase();
	}

	@Test
	public void anAccountUserSeesTheOptions() throws Exception {
		PaymentActivity activity = options();
		Spinner cardTypes = (Spinner) activity.findViewById(R.id.sp_card_type);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_card).getVisibility());
		assertEquals(2, cardTypes.getAdapter().getCount());
		assertEquals("Card type", ((CardItem) cardTypes.getSelectedItem()).name);
	}

	@Test
	public void aRecreatedPaymentScreenShowsItsOptionsOnce() throws Exception {
		Intent intent = openPayment(user, 0).getIntent();
		// recreate destroys and rebuilds the activity. A single child in fragment_container shows
		// that the options view was not added a second time.
		PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().recreate().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void aCardTopUpReachesTheServerAndItsAnswerIsShown() throws Exception {
		// The server knows a Mobifone card with serial S123 and pin 9876, worth 50000. Spinner
		// index 1 credits that amount, while index 0 gets the server's refusal and leaves the
		// balance at 0.
		accounts.addCard("Mobifone", "S123", "9876", 50000);
		payByCard(options(), 1, "S123", "9876");
		waitFor(() -> message().contains("50000"));
		assertEquals("You have topped up 50000 with the Mobifone card S123.", message());
		assertEquals(50000, user.balance);
	}

	@Test
	public void aRejectedCardShowsTheServersMessage() throws Exception {
		accounts.addCard("Mobifone", "S123", "9876", 50000);
		payByCard(options(), 0, "S123", "9876");
		waitFor(() -> message().equals("The card is not valid or was already used."));
		assertEquals(0, user.balance);
	}

	@Test
	public void aCardTopUpNeedsASerialAndAType() throws Exception {
		PaymentActivity activity = options();
		// An empty serial stops at the field's error. With a serial, index 2 gives the card type
		// message, which is checked at once without a wait.
		payByCard(activity, 2, "", "9876");
		assertNotNull(((EditText) activity.findViewById(R.id.edt_serial)).getError());
		payByCard(activity, 2, "S123", "9876");
		assertEquals("Choose the card type.", message());
	}

	@Test
	public void withoutABillingServiceGooglePlaySaysItIsUnavailable() throws Exception {
		PaymentActivity activity = options();
		// No resolve info exists for the bind intent, so the billing service cannot connect.
		// Unbinding is made to throw IllegalArgumentException, so the pop at the end would fail on
		// such an unbind.
		shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
		activity.findViewById(R.id.btn_google_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InAppPurchaseFragment);
		// The purchase fragment stays shown with an empty product list, the message names the
		// missing billing service, and no purchase intent was sent.
		assertEquals("The Google Play payment failed: Billing service unavailable on device.", message());
		assertEquals(0, ((ListView) activity.findViewById(R.id.list_ggplay_amount)).getAdapter().getCount());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		// Leaving the screen does not unbind the service it never bound
		assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
	}

	@Test
	public void aPaidPurchaseEndsInTheSuccessDialogAndBroadcast() throws Exception {
		BillingServiceStandIn standIn = offerBillingService();
		final ScoinTransResult[] received = new ScoinTransResult[1];
		// The receiver is registered before the purchase so it catches the success broadcast,
		// which carries a ScoinTransResult under com.valraren.gamesdk.trans.result.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0] = intent.getParcelableExtra("com.valraren.gamesdk.trans.result");
			}
		}, new IntentFilter("com.scoin.payment.success"));
		PaymentActivity activity = options();
		Intent purchase = buy(activity, standIn);
		// The app holds no key for the signature check, which stays in force: the test begins behind it
		InAppPurchaseFragment fragment = (InAppPurchaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// onPurchaseFinished gets a BillingResult with code 0 and the data and signature from the
		// purchase result. The server then credits 100, the amount set for coins_100 in setUp.
		new PurchaseUpdateListener(fragment).onPurchaseFinished(new BillingResult(0, "Purchased."),
				new PurchaseInfo(purchase.getStringExtra("INAPP_PURCHASE_DATA"), purchase.getStringExtra("INAPP_DATA_SIGNATURE")));
		waitFor(() -> message().equals("You have topped up 100 with the Google Play card GPA.1."));
		assertEquals(100, user.balance);
		// The broadcast and the finish come after the dialog's positive button, once the looper
		// has run the posted work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, received[0].amount);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPurchaseWhoseSignatureTheAppKeyCannotCheckIsRefused() throws Exception {
		PaymentActivity activity = options();
		// Handing the purchase result to onActivityResult with code 10001 goes through the app's
		// signature check, which refuses it and leaves the balance at 0.
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, buy(activity, offerBillingService()));
		waitFor(() -> message().contains("signature"));
		assertEquals(0, user.balance);
	}

	@Test
	public void aQuickLoginUserSetsANameAndPasswordThenPays() throws Exception {
		AccountServer.Account guest = accounts.addAccount("", "");
		PaymentActivity payment = openPayment(guest, 1);
		// With login type 1, PaymentActivity starts QuickLoginUserUpdateActivity at once.
		Intent update = shadowOf(payment).getNextStartedActivity();
		assertEquals(QuickLoginUserUpdateActivity.class.getName(), update.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(QuickLoginUserUpdateActivity.class, update).setup().get();
		((EditText) activity.findViewById(R.id.edt_username)).setText("guest_7");
		((EditText) activity.findViewById(R.id.edt_password)).setText("secret7");
		// A valid name and password rename the account on the server and finish the activity. The
		// next intent reopens PaymentActivity with the same partner info, and that screen shows
		// PaymentOptionsFragment.
		activity.findViewById(R.id.btn_update).performClick();
		waitFor(activity::isFinishing);
		assertEquals("guest_7", guest.name);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("server 1", next.getStringExtra("com.valraren.gamesdk.partner.info"));
		PaymentActivity paying = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
		assertTrue(paying.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PaymentOptionsFragment);
	}

	@Test
	public void theQuickLoginUpdateChecksTheFieldsBeforeTheServer() throws Exception {
		AccountServer.Account guest = accounts.addAccount("", "");
		Activity activity = Robolectric.buildActivity(QuickLoginUserUpdateActivity.class,
				shadowOf(openPayment(guest, 1)).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.edt_username)).setText("guest 7");
		((EditText) activity.findViewById(R.id.edt_password)).setText("short");
		// The space in guest 7 fails the name check, and the password short also gets an error.
		// The activity stays open and the account's name stays empty.
		activity.findViewById(R.id.btn_update).performClick();
		assertEquals("Use only letters, digits and _.", String.valueOf(((EditText) activity.findViewById(R.id.edt_username)).getError()));
		assertNotNull(((EditText) activity.findViewById(R.id.edt_password)).getError());
		assertFalse(activity.isFinishing());
		assertEquals("", guest.name);
	}
}

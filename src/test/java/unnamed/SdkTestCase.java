package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.AccountServer;
import stubserver.GoogleServer;
import stubserver.StubServer;

/**
 * What the SDK's tests share: the account server with the user alice1 and the Google stand-in, on
 * the address that the settings name (127.0.0.1:8090), and the SDK pointed at them from a host activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	protected StubServer server;
	protected AccountServer accounts;
	protected GoogleServer google;
	protected AccountServer.Account user;
	protected Activity host;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(null, 8090);
		accounts = new AccountServer(server);
		google = new GoogleServer(server);
		user = accounts.addAccount("alice1", "secret1");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		RequestQueueHolder.init(host);
		SessionManager.getInstance().init(host);
		ApiClient.getInstance().init(host, "p1", "key1");
		ApiClient.setBaseUrl(accounts.getBaseUrl());
	}

	@After
	public void stopServer() {
		// Session keeps its active session and signed-in user in static fields, which outlive the
		// test, so the next test starts signed out only because they are cleared here.
		Session.setActiveSession(null);
		Session.setSignedInUser(null);
		ApiClient.setBaseUrl(null);
		// Requests are cancelled before the server stops.
		cancelRequests();
		server.stop();
	}

	/** Cancels the SDK's requests under way: none may answer in the next test, where it would close a window of this one. */
	public static void cancelRequests() {
		// This guards the case where no queue exists yet, such as when setup stopped before
		// RequestQueueHolder.init.
		if (RequestQueueHolder.getRequestQueue() != null) {
			RequestQueueHolder.getRequestQueue().cancelAll(request -> true);
		}
	}

	/** Idles the main looper, where Volley delivers, until the condition holds or 10 seconds have gone. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep make the 10 seconds; the time spent idling adds to that.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more, so a condition met by the last idle still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The message of the latest alert dialog, or "" when none was shown. */
	protected static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog without a message gives "null", not "".
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}

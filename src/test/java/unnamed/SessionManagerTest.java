/*
 * Checks that SessionManager values set through one instance are read back by a second instance
 * initialised on the same activity, and that the testing flag makes ApiClient build addresses on
 * the testing server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valraren.gamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
	/**
	 * JUnit makes a new test object for each test method, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void valuesOutliveTheInstance() {
		SessionManager first = new SessionManager().init(activity);
		first.setSessionToken("token-1");
		first.setRegistrationId("reg-1");
		first.setAppVersion(7);
		first.setDailyReminderShown(true);
		first.setLastVerifyDay("01-05-2024");
		// A new instance, not getInstance(), so it holds none of the first one's fields and can
		// only report what the first one stored.
		SessionManager second = new SessionManager().init(activity);
		assertEquals("token-1", second.getSessionToken());
		assertEquals("reg-1", second.getRegistrationId());
		assertEquals(7, second.getAppVersion());
		assertTrue(second.isDailyReminderShown());
		assertEquals("01-05-2024", second.getLastVerifyDay("today"));
	}

	@Test
	public void theTestingFlagPicksTheTestingAddress() {
		SessionManager.getInstance().init(activity).setUseTestingUrl(true);
		ApiClient.getInstance().init(activity, "p1", "key1");
		assertTrue(ApiClient.getAvatarUrl("7").startsWith(activity.getString(R.string.sdk_testing_server_url)));
	}
}

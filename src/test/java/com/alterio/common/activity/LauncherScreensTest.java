/*
 * Exercises the launcher's activities one by one, outside the update flow: config values come from
 * a Properties object handed to AppConfig, and an account server on a StubServer answers the SDK
 * that GameActivity starts. Tests cover GameActivity's window, voice and GL setup, its JSON server
 * list, the birthday hand-off to the engine, SelectServerActivity's recommended, last and closed
 * servers, and PayFace's amount preview and checks. servers() writes the numbered section
 * properties that the server tests read.
 */
package com.alterio.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterio.common.config.AppConfig;
import com.alterio.common.inface.SDKManager;
import com.alterio.common.inface.ScoinSDK;
import com.valraren.gamesdk.PaymentActivity;
import com.unity3d.player.UnityPlayer;
import com.valraren.gamesdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Properties;

import stubserver.AccountServer;
import stubserver.StubServer;
import unnamed.ApiClient;
import unnamed.SdkTestCase;
import unnamed.SessionManager;

import alterio.phone.message.PhoneGLSurfaceView;

/** The launcher's screens: the game's base activity, server choice, birthday and top-up. */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreensTest {
	/**
	 * Handed to AppConfig in setUp; servers() and the tests set its keys before building the
	 * activity that reads them.
	 */
	private final Properties config = new Properties();
	private StubServer server;
	private AccountServer accounts;

	@Before
	public void setUp() throws IOException {
		AppConfig.getInstance().setProperties(config);
		UnityPlayer.sentMessages.clear();
		// The account SDK that the start sets going
		server = StubServer.start(null);
		accounts = new AccountServer(server);
		accounts.addGame("game1", "key1");
		// The account server's own base URL, not the plain server URL used in AutoUpdateTest.
		ApiClient.setBaseUrl(accounts.getBaseUrl());
	}

	@After
	public void tearDown() {
		ApiClient.setBaseUrl(null);
		SdkTestCase.cancelRequests();
		server.stop();
	}

	@Test
	public void baseActivitySetsUpWindowVoiceGlViewAndSdk() {
		// Granting audio lets the voice setup run, which logs exactly once under the Gotye tag.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1, ShadowLog.getLogsForTag("Gotye").size());
		LinearLayout layout = (LinearLayout) game.findViewById(R.id.activity_layout);
		assertTrue(layout.getChildAt(0) instanceof PhoneGLSurfaceView);
		assertTrue(SDKManager.getSDKInterface() instanceof ScoinSDK);
	}

	@Test
	public void serversAreGivenAsJsonAndAllClosedInMaintenance() throws Exception {
		// One open server, then a sort id for it, maintenance with its text and an upload IP.
		servers("0");
		config.setProperty("sectionsortid1", "7");
		config.setProperty("ismaintain", "1");
		config.setProperty("strmaintain", "Later");
		config.setProperty("uploadip", "127.0.0.9");
		JSONObject json = new JSONObject(Robolectric.buildActivity(GameActivity.class).setup().get().getServers());
		JSONObject server = json.getJSONArray("servers").getJSONObject(0);
		// In maintenance the open server is reported with state 1 and the maintenance text, and
		// its id is sectionsortid1, 7.
		assertEquals("S1 ip1 1 Later 7", server.getString("name") + " " + server.getString("ip") + " "
				+ server.getString("state") + " " + server.getString("str") + " " + server.getString("id"));
		assertEquals("127.0.0.9", json.getJSONArray("upload").getJSONObject(0).getString("ip"));
		assertEquals("1.0", json.getString("versioncode"));
	}

	@Test
	public void birthdayIsPickedAndHandedToTheGame() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Makes the game start BirthdayActivity, whose intent is then used to build it.
		game.changeBirthdaySet("2000-02-03");
		BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		birthday.findViewById(R.id.bt0).performClick();
		// bt0 sends the date back as an engine message and closes the screen.
		assertEquals("[MainLogic.OnBirthdaySet(2000-02-03)]", UnityPlayer.sentMessages.toString());
		assertTrue(birthday.isFinishing());
	}

	@Test
	public void recommendedServerIsTheOneWithTheLowestRank() {
		// States 0, 3 and 2: all three are listed and S3 is the one recommended, shown after a
		// newline.
		SelectServerActivity select = select("0", "3", "2");
		assertEquals(3, select.getListView().getAdapter().getCount());
		TextView recommended = (TextView) select.findViewById(R.id.tv_recommend_service);
		assertEquals("\nS3", recommended.getText().toString());
		recommended.performClick();
		assertChosen(select, "ip3");
	}

	@Test
	public void lastServerIsOfferedBeforeARecommendation() {
		// A last server saved in the launcher's preferences file hides the recommendation and is
		// offered instead.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.alterio.lovedance", Context.MODE_PRIVATE).edit()
				.putString("tLastServer", "S1").putString("tLastServerIp", "ip1").commit();
		SelectServerActivity select = select("0", "2");
		TextView last = (TextView) select.findViewById(R.id.activity_select_service);
		assertEquals(View.GONE, select.findViewById(R.id.tv_recommend_service).getVisibility());
		last.performClick();
		assertChosen(select, "ip1");
	}

	@Test
	public void closedServerShowsItsMessage() {
		SelectServerActivity select = select("1");
		// The only server is in state 1, so a click shows its sectionstatestr text and the screen
		// stays open.
		select.getListView().performItemClick(null, 0, 0);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertstrMessage);
		assertEquals("closed1", message.getText().toString());
		assertFalse(select.isFinishing());
	}

	@Test
	public void topUpPreviewsAmountsAndPaysThroughTheSdk() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// A session for a new account is set before PayFace is built, so the payment has a token.
		SessionManager.getInstance().setSessionToken(accounts.openSession(accounts.addAccount("alice1", "secret1"), 0).token);
		PayFace pay = Robolectric.buildActivity(PayFace.class).setup().get();
		TextView preview = (TextView) pay.findViewById(R.id.activity_text);
		EditText amount = (EditText) pay.findViewById(R.id.activity_pay_edittext);
		pay.findViewById(R.id.activity_pay_thirtyButton).performClick();
		// The thirty button fills in 30, and the preview multiplies by 100: 30 shows 3000, 7 shows
		// 700.
		assertEquals("30 3000M币", amount.getText() + " " + preview.getText());
		amount.setText("7");
		assertEquals("700M币", preview.getText().toString());
		pay.findViewById(R.id.confirmuinpay).performClick();
		Intent payment = shadowOf(game).getNextStartedActivity();
		// Skips earlier intents until PaymentActivity's.
		while (!payment.getComponent().getClassName().equals(PaymentActivity.class.getName())) {
			// the SDK's login screen, opened at the start
			payment = shadowOf(game).getNextStartedActivity();
		}
		// The typed amount travels as the partner info extra.
		assertEquals("7", payment.getStringExtra("com.valraren.gamesdk.partner.info"));

		amount.setText("");
		pay.findViewById(R.id.confirmuinpay).performClick();
		// An empty amount is refused with a fixed toast text.
		assertEquals("金额输入不能为空", ShadowToast.getTextOfLatestToast());
		amount.setText("99999999999");
		pay.findViewById(R.id.confirmuinpay).performClick();
		// An eleven-digit amount is refused with l5_pay_amount_invalid.
		assertEquals(pay.getString(R.string.l5_pay_amount_invalid), ShadowToast.getTextOfLatestToast());
	}

	private SelectServerActivity select(String... states) {
		servers(states);
		return Robolectric.buildActivity(SelectServerActivity.class).setup().get();
	}

	/** Puts servers S1.. with the given states into the config. */
	private void servers(String... states) {
		// section holds the count; server i gets name Si, IP ipi, its state and the closed message
		// closedi.
		config.setProperty("section", String.valueOf(states.length));
		for (int i = 1; i <= states.length; i++) {
			config.setProperty("sectionname" + i, "S" + i);
			config.setProperty("sectionip" + i, "ip" + i);
			config.setProperty("sectionstate" + i, states[i - 1]);
			config.setProperty("sectionstatestr" + i, "closed" + i);
		}
	}

	private static void assertChosen(SelectServerActivity select, String ip) {
		// A chosen server ends the activity with RESULT_OK and its IP as serverIp.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(ip, shadowOf(select).getResultIntent().getStringExtra("serverIp"));
	}
}

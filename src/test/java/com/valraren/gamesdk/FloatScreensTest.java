/*
 * Robolectric tests of the floating tabbed screen (a notices page and a support page) and of the
 * support chat screen. Each test seeds the account server with notices, conversations or messages,
 * opens a screen, and then checks either the screen or what the server recorded. setUp opens a
 * server session for the shared user, so every screen starts signed in. Screens load
 * asynchronously, so the page and messages helpers poll with waitFor until a list's adapter shows
 * the expected row count. The conversation field keeps the conversation that the chat talks to, so
 * later assertions can read the messages the server received.
 */
package com.valraren.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valraren.gamesdk.widgets.TabPageIndicator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.AccountServer;
import unnamed.SdkTestCase;
import unnamed.SessionManager;

public class FloatScreensTest extends SdkTestCase {
	/**
	 * Set by openNewChat or directly by a test; assertions read its messages JSON array to see
	 * what the chat sent to the server.
	 */
	private AccountServer.Conversation conversation;

	@Before
	public void setUp() {
		// Each test starts with a fresh session token for the shared user, stored in the
		// SessionManager singleton.
		SessionManager.getInstance().setSessionToken(accounts.openSession(user, 0).token);
	}

	/** The list of FloatActivity's page, once it shows count rows. */
	private static ListView page(FloatActivity activity, int position, int count) throws InterruptedException {
		// The lookup tag matches the name FragmentPagerAdapter gives each page: android:switcher:,
		// then the pager id, a colon and the position. For example, position 1 finds the support
		// page.
		ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
				.getView().findViewById(R.id.lv_items);
		// Waiting for both a non-null adapter and the exact count keeps the test from reading a
		// list whose data has not arrived yet.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private ListSupportChatActivity openChat(String chatId) {
		// The id is passed as a string extra named chat_id, so a value that is not a number can
		// reach the screen, as the test near the end does.
		return Robolectric.buildActivity(ListSupportChatActivity.class, new Intent().putExtra("chat_id", chatId)).setup().get();
	}

	/** Opens the chat of a new conversation of the user, once it shows that there are no messages. */
	private ListSupportChatActivity openNewChat() throws InterruptedException {
		conversation = accounts.addConversation(user, "Lost items");
		ListSupportChatActivity chat = openChat(String.valueOf(conversation.id));
		// Waiting for zero rows makes sure the empty chat has loaded, so a later count of 1 comes
		// only from what the test itself adds or sends.
		messages(chat, 0);
		return chat;
	}

	/** The chat's messages, once there are count of them. */
	private static ListView messages(ListSupportChatActivity chat, int count) throws InterruptedException {
		ListView list = (ListView) chat.findViewById(R.id.lv_messages);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void floatActivityShowsBothTabsAndSwitchesPagesByTab() {
		FloatActivity activity = Robolectric.buildActivity(FloatActivity.class).setup().get();
		TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
		// There must be exactly two tabs, labelled in the order of FloatActivity.getTitles(), and
		// the first one starts selected.
		assertEquals(2, indicator.getChildCount());
		assertEquals(FloatActivity.getTitles()[0], ((TextView) indicator.getChildAt(0)).getText().toString());
		assertEquals(FloatActivity.getTitles()[1], ((TextView) indicator.getChildAt(1)).getText().toString());
		assertTrue(indicator.getChildAt(0).isSelected());
		// Clicking tab 1 must move the pager to item 1 and move the selected state, so only tab 1
		// stays selected.
		indicator.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(indicator.getChildAt(1).isSelected());
		assertFalse(indicator.getChildAt(0).isSelected());
	}

	@Test
	public void theNoticesPageListsTheUsersNotices() throws Exception {
		accounts.addNotice(user, "Maintenance", "Tonight at 22:00");
		accounts.addNotice(user, "Event", "Double gold");
		// A notice for a second account checks that the page filters by user: only the signed-in
		// user's two notices give the expected count of 2.
		accounts.addNotice(accounts.addAccount("bob123", "secret2"), "Other", "Not for alice");
		ListView list = page(Robolectric.buildActivity(FloatActivity.class).setup().get(), 0, 2);
		// Each row joins the notice title and its body with a newline.
		assertEquals("Maintenance\nTonight at 22:00", list.getAdapter().getItem(0));
	}

	@Test
	public void theSupportPageListsAConversationAndOpensItsChat() throws Exception {
		conversation = accounts.addConversation(user, "Lost items");
		// The third argument true goes with the Support: prefix asserted below, while messages the
		// chat sends itself show Me:.
		conversation.addMessage("How can we help?", "", true);
		FloatActivity activity = Robolectric.buildActivity(FloatActivity.class).setup().get();
		ListView list = page(activity, 1, 1);
		assertEquals("Lost items", list.getAdapter().getItem(0));
		// The click only records the intent it started; the test checks the target class and then
		// builds the chat from that same intent, which proves the intent carries what the chat
		// needs.
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListSupportChatActivity.class.getName(), started.getComponent().getClassName());
		ListSupportChatActivity chat = Robolectric.buildActivity(ListSupportChatActivity.class, started).setup().get();
		assertEquals("Support: How can we help?", messages(chat, 1).getAdapter().getItem(0));
	}

	@Test
	public void aSentMessageAppearsInTheChatAndOnTheServer() throws Exception {
		ListSupportChatActivity chat = openNewChat();
		((EditText) chat.findViewById(R.id.edt_message)).setText("My sword is gone");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("Me: My sword is gone", messages(chat, 1).getAdapter().getItem(0));
		// The server keeps messages as a JSON array; index 0 is the only message of this new
		// conversation.
		assertEquals("My sword is gone", conversation.messages.getJSONObject(0).getString("text"));
	}

	@Test
	public void anEmptyMessageIsRefusedWithTheServersMessage() throws Exception {
		ListSupportChatActivity chat = openNewChat();
		// The message field is left empty, so the refusal text comes from the server as a toast
		// and nothing is stored.
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "The message is empty.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, conversation.messages.length());
	}

	@Test
	public void aPickedImageComesThroughTheActivityAndIsSent() throws Exception {
		ListSupportChatActivity chat = openNewChat();
		chat.findViewById(R.id.btn_attach).performClick();
		// Attach starts a picker for result with request code 102; the test then answers with that
		// same code, as if the picker had returned.
		assertEquals(102, shadowOf(chat).getNextStartedActivityForResult().requestCode);
		File file = File.createTempFile("pick", ".png");
		// An 8 by 8 RGB PNG written to a temp file serves as the picked image and is handed over
		// as a file Uri.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		chat.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals("Me: [image]", messages(chat, 1).getAdapter().getItem(0));
		JSONObject sent = conversation.messages.getJSONObject(0);
		// Only a non-empty image field is required; its encoding is not checked.
		assertFalse(sent.getString("image").isEmpty());
	}

	/** A configuration change that the screens handle themselves, e.g. with configChanges in a game's manifest. */
	@Test
	public void afterAConfigurationChangeBackClosesFloatActivity() {
		FloatActivity activity = Robolectric.buildActivity(FloatActivity.class).setup().get();
		// Passing the current configuration simulates a change that the activity handles itself
		// without being recreated; afterwards the back button must still finish it.
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
	public void aRotatedTabletKeepsTheChatOnScreenAndSizesItsWindowAnew() throws Exception {
		ListSupportChatActivity chat = openNewChat();
		// The message is added after the chat loaded empty, so it shows only if the chat reloads
		// on the configuration change.
		conversation.addMessage("Still here?", "", true);
		// The test starts on an 800dp-wide portrait tablet; +land flips only the orientation.
		RuntimeEnvironment.setQualifiers("+land");
		chat.onConfigurationChanged(chat.getResources().getConfiguration());
		DisplayMetrics metrics = new DisplayMetrics();
		chat.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// In landscape the chat window must be a third of the display width, using integer
		// division. For example, a 1280-pixel-wide display gives 426.
		assertEquals(metrics.widthPixels / 3, chat.getWindow().getAttributes().width);
		// Runs any fragment transaction the configuration change queued, so the list read next is
		// the current one.
		chat.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Support: Still here?", messages(chat, 1).getAdapter().getItem(0));
	}

	@Test
	public void aChatIdThatIsNotANumberLeavesTheScreenEmpty() {
		// A chat id that does not parse as a number leaves no fragment in the container.
		assertNull(openChat("abc").getSupportFragmentManager().findFragmentById(R.id.container));
	}

	@Test
	public void anUnreachableServerShowsTheMaintenanceMessage() throws Exception {
		// With the server stopped, the float screen's first request fails, and the toast must show
		// the maintenance string resource.
		server.stop();
		FloatActivity activity = Robolectric.buildActivity(FloatActivity.class).setup().get();
		waitFor(() -> activity.getString(R.string.maintain_error_message).equals(ShadowToast.getTextOfLatestToast()));
	}
}

/*
 * Runs the launcher once from start to top-up on port 8090, printing each step and dialog with an
 * [app] prefix. A one-file resource archive is served with its MD5 written into version.xml, and
 * an account server gets a game with account and quick login and one player. GameActivity then
 * starts, the update prompt is confirmed and the test waits for the engine view; finally a PayFace
 * top-up of 30 is submitted and the last activity the game started must be the SDK's
 * AuthenActivity.
 */
package com.alterio.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alterio.autoupdate.MD5Util;
import com.alterio.util.Strings;
import com.unity3d.player.UnityPlayer;
import com.valraren.gamesdk.AuthenActivity;
import com.valraren.gamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.AccountServer;
import stubserver.StubServer;
import unnamed.SdkTestCase;

/**
 * The README's start command: the app started as its launcher entry, against the stand-in
 * servers at the addresses its settings name (127.0.0.1:8090), printing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * The last dialog message waitFor saw; it is printed only when it changes.
	 */
	private String shown;

	@Test
	public void theStartUpdatesTheResourcesShowsTheEngineAndTopUpOpensTheSdk() throws Exception {
		// The host's storage: mounted, with room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		File www = Files.createTempDirectory("www").toFile();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("data/welcome.txt"));
		zip.write("Welcome".getBytes(StandardCharsets.UTF_8));
		zip.close();
		File resources = new File(www, "2.zip");
		Files.write(resources.toPath(), bytes.toByteArray());
		// BASE and the empty md5res2 in the sample version file are filled in so the launcher's
		// download check passes on the served 2.zip.
		String version = new String(StubServer.readAll(getClass().getResourceAsStream("/version.xml")), StandardCharsets.UTF_8)
				.replace("BASE", "http://127.0.0.1:8090")
				.replace("<md5res2></md5res2>", "<md5res2>" + MD5Util.getFileMD5String(resources) + "</md5res2>");
		Files.write(new File(www, "version.xml").toPath(), version.getBytes(StandardCharsets.UTF_8));
		StubServer server = StubServer.start(www, 8090);
		AccountServer accounts = new AccountServer(server);
		accounts.addGame("game1", "key1").loginMethods.addAll(Arrays.asList("account", "quick"));
		accounts.addAccount("player1", "secret1");
		try {
			GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
			print("started " + game.getClass().getSimpleName());
			// The prompt must give 2.zip's length as Strings.getUnitFileSize formats it; shown is
			// null until a dialog appears.
			waitFor(() -> shown != null && shown.equals(game.getString(R.string.l5_new_res_why, Strings.getUnitFileSize(resources.length()))));
			ShadowDialog.getLatestDialog().findViewById(R.id.alertyes).performClick();
			print("confirmed the update");
			waitFor(() -> ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
			print("engine view reached; resource data/welcome.txt downloaded: "
					+ new File(game.getExternalFilesDir(null), "game/res/data/welcome.txt").isFile());
			print("sent to the engine: " + UnityPlayer.sentMessages);

			PayFace pay = Robolectric.buildActivity(PayFace.class).setup().get();
			((EditText) pay.findViewById(R.id.activity_pay_edittext)).setText("30");
			pay.findViewById(R.id.confirmuinpay).performClick();
			Intent opened = shadowOf(game).getNextStartedActivity();
			// Keeps only the last intent started from the game activity, skipping any earlier
			// ones.
			while (shadowOf(game).peekNextStartedActivity() != null) {
				opened = shadowOf(game).getNextStartedActivity();
			}
			print("top-up of 30 opened " + opened.getComponent().getShortClassName()
					+ " with login methods " + opened.getStringArrayListExtra("com.valraren.gamesdk.login.methods"));
			assertEquals(AuthenActivity.class.getName(), opened.getComponent().getClassName());
		} finally {
			// Runs even on failure, so pending SDK requests stop and the fixed port is freed.
			SdkTestCase.cancelRequests();
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds, printing each launcher dialog that shows. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Twenty seconds, twice AutoUpdateTest's limit, since this run covers the whole start.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.alertstrMessage);
			// Prints only a new message, so a dialog that stays open is reported once.
			if (text != null && !text.getText().toString().equals(shown)) {
				shown = text.getText().toString();
				print("dialog: " + shown);
			}
			Thread.sleep(20);
		}
	}

	private static void print(String line) {
		System.out.println("[app] " + line);
	}
}

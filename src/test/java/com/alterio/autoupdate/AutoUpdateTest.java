/*
 * Drives the launcher's update flow under Robolectric: each test serves a version file and
 * archives from a StubServer's temp directory, starts GameActivity, then idles the main looper
 * until a dialog message or the engine view appears. Static launcher state (ResourceLoader's
 * instance and timer, AutoUpdate's static fields) is reset by reflection around each test, and the
 * account SDK's base URL points at the same server. Helpers serve files and return their MD5, read
 * and write files under the external game/res directory, build one-entry zips and click dialog
 * buttons.
 */
package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alterio.common.activity.SelectServerActivity;
import com.alterio.common.activity.GameActivity;
import com.alterio.util.Strings;
import com.unity3d.player.UnityPlayer;
import com.valraren.gamesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.AccountServer;
import stubserver.StubServer;
import unnamed.ApiClient;
import unnamed.SdkTestCase;

/**
 * The update run against the update-server stand-in. Every run starts as a first install: the
 * assets' all.zip (resource version 1) is unpacked before the version file is acted on.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
	private StubServer server;
	/**
	 * Directory the stub server serves from; serve() writes here, and rewriting a file changes
	 * what later requests receive.
	 */
	private File www;
	/**
	 * Set by start(); the activity whose dialogs and started intents the tests inspect.
	 */
	private GameActivity activity;

	@Before
	public void setUp() throws Exception {
		// Storage must report mounted and StatFs must report free blocks, or the launcher takes
		// its storage-error paths; 1 << 20 blocks are given for total, free and available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		// The launcher keeps its state in statics; each test starts a fresh app.
		stopLoader();
		// Clearing the singleton makes ResourceLoader.getInstance() build a new loader, after
		// stopLoader has cancelled the old one's timer.
		field(ResourceLoader.class, "instance").set(null, null);
		field(AutoUpdate.class, "resPath").set(null, null);
		AutoUpdate.dialog = null;
		AutoUpdate.needInstallApk = false;
		AutoUpdate.extpackageDownloading = false;
		// sentMessages collects what is sent to the engine; the extra-package test looks for an
		// entry in it.
		UnityPlayer.sentMessages.clear();
		www = Files.createTempDirectory("www").toFile();
		server = StubServer.start(www);
		// The app's account SDK starts with the launcher; its server is the same stand-in.
		new AccountServer(server).addGame("game1", "key1");
		ApiClient.setBaseUrl(server.getBaseUrl() + AccountServer.PATH);
	}

	@After
	public void tearDown() throws Exception {
		// Reset before the server stops, and pending SDK requests are cancelled, so no request
		// reaches a stopped server.
		ApiClient.setBaseUrl(null);
		SdkTestCase.cancelRequests();
		server.stop();
		stopLoader();
	}

	/** Stops the progress timer of the app that ran before, if any. */
	private static void stopLoader() throws Exception {
		// Both fields are private, hence reflection; with no loader or no timer there is nothing
		// to cancel.
		Object loader = field(ResourceLoader.class, "instance").get(null);
		Timer timer = loader == null ? null : (Timer) field(ResourceLoader.class, "timer").get(loader);
		if (timer != null) {
			timer.cancel();
		}
	}

	@Test
	public void newResourcesAreConfirmedDownloadedUnzippedThenTheGameStarts() throws Exception {
		// A one-entry archive served as resource version 2; its MD5 goes into the version file as
		// md5res2.
		byte[] zip = zip("data/2.txt", "two");
		writeVersion("md5res2", serve("2.zip", zip));
		start();

		// The confirmation gives the download size as Strings.getUnitFileSize formats it.
		awaitMessage(R.string.l5_new_res_why, Strings.getUnitFileSize(zip.length));
		click(R.id.alertyes);
		waitFor(this::gameStarted);
		assertEquals("two", read(res("data/2.txt")));
		// Afterwards version8.txt holds the new resource version, the downloaded 2.zip is gone
		// from config, and Servers.ini records the single server's IP.
		assertEquals("2", read(res("config/version8.txt")));
		assertTrue(res("config/installed.txt").exists());
		assertFalse(res("config/2.zip").exists());
		assertTrue(read(res("config/Servers.ini")).contains("serverIp=127.0.0.1"));
	}

	@Test
	public void maintenanceShowsItsMessage() throws Exception {
		check("ismaintain", "1");
		// Compared as literal text, not through a string resource, since the message comes from
		// the served file.
		waitFor(() -> "Down for maintenance".equals(message()));
		assertFalse(gameStarted());
	}

	@Test
	public void closedGameShowsItsMessageInsteadOfStarting() throws Exception {
		// resver 1 needs no resource download, so the closed state is all that can stop the start.
		check("isopen", "0", "resver", "1");
		waitFor(() -> "Not open yet".equals(message()));
		assertFalse(gameStarted());
	}

	@Test
	public void unreadableLocalVersionShowsItsErrorInsteadOfStarting() throws Exception {
		// A directory where the version file should be makes reading it fail.
		res("config/version8.txt").mkdirs();
		check("resver", "1");
		awaitMessage(R.string.l5_local_res_error);
		assertFalse(gameStarted());
	}

	@Test
	public void bundledArchiveFailuresAreReportedOnceAndNotAsSuccess() throws Exception {
		// Too little room: the message says how much is needed (0 MB for the small bundled zip)
		ShadowStatFs.registerStats("/", 1 << 20, 0, 0);
		check();
		awaitMessage(R.string.l5_extract_sd_failed, 0L);
		// With room, an archive without config/version.txt (a text asset has no entries at all)
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		// unZip must return false rather than report success; res("x") is only a target path.
		assertFalse(new AssetsResToSdCardTask(3).unZip(activity, "isFirst.txt", res("x").getPath()));
	}

	@Test
	public void theNextTaskWaitsForItsOwnDependencyOnly() throws Exception {
		check("resver", "1");
		// The game is started first so the launcher's own tasks are done before the loader is
		// re-initialised with three no-op tasks.
		waitFor(this::gameStarted);
		Task first = task(0), second = task(1), third = task(2);
		// Task 2 depends on task 1, not on task 0.
		third.needTaskId = 1;
		ResourceLoader.getInstance().init(new Vector<Task>(Arrays.asList(first, second, third)), new Handler(Looper.getMainLooper()));
		first.started = second.started = true;
		// Task 0 completing must not start task 2, whose dependency, task 1, is still pending.
		first.completedCallBack();
		assertFalse(third.started);
		// The dependency, finished, is then removed
		second.needTaskId = third.needTaskId = 0;
		ResourceLoader.getInstance().removeTask(0);
		// Task 1 now completes and task 2 has no dependency left, so it starts.
		second.completedCallBack();
		assertTrue(third.started);
	}

	/**
	 * Tasks whose work methods do nothing, so only the loader's scheduling is exercised.
	 */
	private static Task task(int id) {
		return new Task(id) {
			public void doing() {
			}

			public void update() {
			}
		};
	}

	@Test
	public void malformedVersionFileIsAConnectionFailure() throws Exception {
		// A truncated XML document; the parse failure is reported as a server connection failure.
		serve("version.xml", "<config><resver>".getBytes(StandardCharsets.UTF_8));
		start();
		awaitMessage(R.string.l5_server_connection_failed);
	}

	@Test
	public void md5MismatchOffersRetry() throws Exception {
		byte[] zip = zip("data/2.txt", "two");
		// The real archive's MD5 is taken, then the served file is overwritten, so the downloaded
		// bytes cannot match it.
		String md5 = serve("2.zip", zip);
		serve("2.zip", "broken".getBytes(StandardCharsets.UTF_8));
		check("md5res2", md5);
		// 6B is the size of the six-byte broken file now served.
		awaitMessage(R.string.l5_new_res_why, "6B");
		click(R.id.alertyes);

		awaitMessage(R.string.l5_down_error);
		// After the failure the yes button reads retry; the good archive is served again before it
		// is pressed.
		Button retry = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.alertyes);
		assertEquals(activity.getString(R.string.l5_retry), retry.getText().toString());
		serve("2.zip", zip);
		retry.performClick();
		waitFor(this::gameStarted);
	}

	@Test
	public void noNetworkShowsNetworkError() throws Exception {
		byte[] zip = zip("data/2.txt", "two");
		check("md5res2", serve("2.zip", zip));
		awaitMessage(R.string.l5_new_res_why, Strings.getUnitFileSize(zip.length));
		// The network is removed only after the prompt, so the version check has succeeded and the
		// failure hits the download.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.alertyes);
		awaitMessage(R.string.l5_network_error);
	}

	@Test
	public void newerApkIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
		// apkver 2 makes an APK update due and resver 1 needs no resources, so the three-byte APK
		// is what the prompt sizes.
		check("apkver", "2", "md5apk", serve("game.apk", "apk".getBytes(StandardCharsets.UTF_8)), "resver", "1");
		awaitMessage(R.string.l5_new_res_why, "3B");
		click(R.id.alertyes);
		// After starting the installer the launcher exits; the exit is caught here.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turning the exit into an exception ends waitFor's loop without stopping the JVM;
				// checkPermission allows everything else.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The condition never holds, so the loop ends only through the exit exception or the
			// ten-second timeout.
			waitFor(() -> false);
		} catch (SecurityException exited) {
			// expected
		} finally {
			System.setSecurityManager(null);
		}
		Intent install = shadowOf(activity).getNextStartedActivity();
		// Skips started intents without a MIME type until the installer's intent.
		while (install.getType() == null) {
			// the account SDK's login screen, opened at the start
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data points at the downloaded file, which must hold the served bytes.
		assertEquals("apk", read(new File(install.getData().getPath())));
	}

	@Test
	public void severalServersAreChosenFromAndTheChoiceIsSaved() throws Exception {
		// Two servers named in the version file make the launcher ask which to use.
		check("section", "2", "sectionname2", "Two", "sectionip2", "127.0.0.2", "sectionstate2", "0", "resver", "1");
		// The account SDK's login screen may come first; the choice is asked for with request code 0
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
				&& (shadowOf(activity).peekNextStartedActivityForResult().requestCode == 0
						|| shadowOf(activity).getNextStartedActivityForResult() == null));
		Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SelectServerActivity.class.getName(), choose.getComponent().getClassName());

		// Answers with the second server; the saved Servers.ini must then name 127.0.0.2.
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra("serverIp", "127.0.0.2").putExtra("serverName", "Two"));
		waitFor(this::gameStarted);
		assertTrue(read(res("config/Servers.ini")).contains("serverIp=127.0.0.2"));
	}

	@Test
	public void extraPackageIsDescribedDownloadedAndReported() throws Exception {
		byte[] ext = zip("ext/e.txt", "e");
		// With extmd5 set an extra package exists, yet the game starts without it.
		AutoUpdate update = check("resver", "1", "extmd5", serve("extall.zip", ext));
		waitFor(this::gameStarted);
		assertFalse(update.isBasePackage());
		assertEquals(Strings.getUnitFileSize(ext.length), update.getExtraPackageSize());
		// The login and bill URLs come from the sample version file, where BASE was replaced by
		// the server's address.
		assertEquals(server.getBaseUrl() + "/login", update.getLoginUrl());
		assertEquals(server.getBaseUrl() + "/bill", update.getBillUrl());

		update.showDownloadExtraPackage();
		waitFor(() -> UnityPlayer.sentMessages.contains("MainLogic.OnPackageDownloaded()"));
		assertEquals("e", read(res("ext/e.txt")));
	}

	@Test
	public void extraPackageDownloadCanBeCancelled() throws Exception {
		CountDownLatch ranged = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Ranged requests block on release, keeping the download in progress; a request without
		// Range gets 64 zero bytes at once.
		server.route("/slow/", (exchange, params) -> {
			if (exchange.getRequestHeaders().containsKey("Range")) {
				ranged.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					return;
				}
			}
			StubServer.send(exchange, 200, "application/zip", new byte[64]);
		});
		AutoUpdate update = check("resver", "1", "extresurl", server.getBaseUrl() + "/slow/extall.zip");
		waitFor(this::gameStarted);
		update.showDownloadExtraPackage();
		// Waiting for the ranged request makes sure the download has begun before it is cancelled.
		waitFor(() -> ranged.getCount() == 0);

		// Back on the progress dialog asks for confirmation, and yes cancels.
		ShadowDialog.getLatestDialog().onBackPressed();
		awaitMessage(R.string.l5_cancel_extpackage_tip);
		click(R.id.alertyes);
		// The blocked handler is released only after the flag clears, so the server can stop in
		// tearDown.
		waitFor(() -> !AutoUpdate.extpackageDownloading);
		release.countDown();
	}

	@Test
	public void downloadSplitsTheFileIntoRangedPieces() throws Exception {
		// Ten bytes, which the assertion expects in pieces of four, four and two.
		String url = startDownloads("3.zip", "0123456789");
		download(url);
		StringBuilder ranges = new StringBuilder();
		// Piece progress is kept in a file beside the download with a _config suffix.
		for (Piece piece : ConfigFactory.loadConfig(DownloadTask.getSavePath(url) + "_config").loadPieces()) {
			// Each piece appears as start-end with ! when pos did not reach end + 1: piece 0-3 is
			// finished only when pos is 4.
			ranges.append(piece.getStart()).append('-').append(piece.getEnd()).append(piece.getPos() == piece.getEnd() + 1 ? " " : "! ");
		}
		assertEquals("0-3 4-7 8-9 ", ranges.toString());
		assertEquals("0123456789", read(new File(DownloadTask.getSavePath(url))));
	}

	@Test
	public void downloadResumesFromTheSavedPieces() throws Exception {
		String url = startDownloads("4.zip", "abcdefghijkl");
		String save = DownloadTask.getSavePath(url);
		// Bytes 0-5 are already in the part file (written in capitals here, so a fetch from the
		// start would show); only 6-7 and 8-11 remain.
		write(new File(save + "_"), "ABCDEF");
		// Each Piece is (start, pos, end): 0-3 is done with pos 4, 4-7 has reached 6, and 8-11 has
		// not begun.
		ConfigFactory.createConfig("1", "4", url, save, 12, 3).savePieces(
				new Vector<Piece>(Arrays.asList(new Piece(0, 4, 3), new Piece(4, 6, 7), new Piece(8, 8, 11))));
		// Served under another name only to get the MD5 of the mixed-case whole, so the check
		// passes only if the saved capitals are kept and the rest fetched.
		AutoUpdate.config.md5Res = new String[] { null, null, null, null, serve("whole", "ABCDEFghijkl".getBytes()) };
		download(url);
		assertEquals("ABCDEFghijkl", read(new File(save)));
	}

	/** Serves the file, sets up the update's state for it and gives its address. */
	private String startDownloads(String name, String content) throws Exception {
		check("resver", "1");
		waitFor(this::gameStarted);
		new AutoUpdate(activity, 0, "", "", activity);
		String md5 = serve(name, content.getBytes(StandardCharsets.UTF_8));
		// The MD5 sits at index 3 whatever the file name.
		AutoUpdate.config.md5Res = new String[] { null, null, null, md5 };
		res("config").mkdirs();
		AutoUpdate.showWaitDialog("");
		return server.getBaseUrl() + "/" + name;
	}

	private void download(String url) throws Exception {
		// Runs one DownloadTask through a fresh loader, with confirmation off so no dialog waits
		// for a click.
		DownloadTask task = new DownloadTask(0, url);
		ResourceLoader.getInstance().init(new Vector<Task>(Arrays.asList(task)), new Handler(Looper.getMainLooper()));
		ResourceLoader.getInstance().setNeedConfirm(false);
		task.start();
		waitFor(() -> task.completed);
	}

	/**
	 * Returns the AutoUpdate the activity made while starting, so tests can call it directly.
	 */
	private AutoUpdate check(String... keysAndValues) throws Exception {
		writeVersion(keysAndValues);
		start();
		return activity.autoUpdate;
	}

	/** Starts the app; the address in the app's own config/urlxml.txt wins over the setting that the start passes. */
	private void start() throws IOException {
		// Written before setup() runs the activity, so the start reads this address.
		write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/urlxml.txt"), server.getBaseUrl() + "/version.xml");
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** Serves the sample version file with some keys set or added. */
	private void writeVersion(String... keysAndValues) throws IOException {
		// The sample version.xml on the test classpath has BASE where the server's address goes.
		String xml = new String(StubServer.readAll(getClass().getResourceAsStream("/version.xml")), StandardCharsets.UTF_8)
				.replace("BASE", server.getBaseUrl());
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = keysAndValues[i];
			String element = "<" + key + ">" + keysAndValues[i + 1] + "</" + key + ">";
			// An existing element's text is replaced by a regex built from the key; a new key is
			// added before </config>. For example ("resver", "1") yields <resver>1</resver>.
			xml = xml.contains("<" + key + ">") ? xml.replaceAll("<" + key + ">[^<]*</" + key + ">", element)
					: xml.replace("</config>", element + "</config>");
		}
		serve("version.xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Puts the file on the server and gives its MD5. */
	private String serve(String name, byte[] data) throws IOException {
		File file = new File(www, name);
		Files.write(file.toPath(), data);
		// The hash is of the file as written, so serving the same name again changes downloads but
		// not hashes returned earlier.
		return MD5Util.getFileMD5String(file);
	}

	private File res(String path) {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "game/res/" + path);
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] zip(String name, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}

	private boolean gameStarted() {
		// The game counts as started once the content view's first child is the engine's
		// UnityPlayer view.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer;
	}

	/** The message of the launcher dialog on top, if one shows. */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog exists, it is hidden, or it lacks the alertstrMessage view.
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.alertstrMessage);
		return text == null ? null : text.getText().toString();
	}

	private void awaitMessage(int id, Object... args) throws Exception {
		// Formatted with the activity's resources, so the arguments must match what the launcher
		// passes.
		String expected = activity.getString(id, args);
		waitFor(() -> expected.equals(message()));
	}

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Runs the main looper until the condition holds (the launcher works on other threads too). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit; each round checks the condition, idles the main looper, then sleeps 20
		// ms so other threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}

/*
 * Runs the startup update flow for the app and its Unity game. Check verifies storage and reads an
 * optional version-URL override, then InitVariable fetches remote version properties on a worker
 * thread and fills the shared static config. Results come back as mHandler messages that choose a
 * server, write Servers.ini, and then copy bundled archives out of assets on first run or queue
 * download and unzip tasks for resource patches and an APK into ResourceLoader. A completion
 * message finally starts the game, installs the APK, or finishes an optional extension package.
 * Static fields (config, activity, dialog, resPath) carry the state shared between instance and
 * static helpers, so construct first and call Check afterwards.
 */
package com.alterio.autoupdate;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.Toast;

import com.alterio.common.activity.BaseActivity;
import com.alterio.common.activity.SelectServerActivity;
import com.alterio.common.config.AppConfig;
import com.alterio.util.CommonUtils;
import com.alterio.util.PreferencesUtil;
import com.alterio.util.Strings;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class AutoUpdate {

	// Chunk size used when reading the small local text files (urlxml.txt, version8.txt,
	// apktemp.txt) into memory.
	int BUFF_SIZE = 1024;
	// Timeouts are in milliseconds: 100 s to connect and 300 s to read. Only the version fetch in
	// InitVariable uses them.
	static final int CONNECT_TIMEOUT = 100000;
	static final int READ_TIMEOUT    = 300000;
	
	static String DATA_PATH = "";
	static String MKDIR = "";
	static String Version_Path = "";
	static String versionFileName = "";
	
	// Static and shared with the static helpers (getSDPath, SaveLocalVer, installAPK).
	// InitVariable replaces it with a new object when it switches to the test URL, so anything
	// still holding the old reference keeps the old values.
	public static XMLConfig config;

	// Overwritten by every constructor call, so the most recently created AutoUpdate decides which
	// activity all static helpers use.
	public static BaseActivity activity = null;
	// Static even though it is assigned through this. Only firstRecordResPath and
	// findExistingResPath use it, to query storage volumes and the app's external files directory.
	private static Context context = null; // for sd path
	private Properties pro;
	// True from copyAssetsResToSdCard until the next 10000015 message. While it is set, that
	// message finishes the asset copy instead of being treated as update completion.
	private boolean copyingAssetsRes;

	// The constructors leave the task queue empty. resUpdate only appends to it, while
	// createExtpackageDownloadTask clears it first so that only the extension tasks run.
	private Vector<Task> allTask = new Vector<Task>();
	ProgressDialog proDialog = null;
	// When this is true at update completion (10000015), the handler installs the downloaded APK
	// instead of starting the game.
	static boolean needInstallApk = false;
	// Set as a side effect of IsContinueDownLoad to the resume record of the last file it checked,
	// or null.
	public static Config downloadxml;
	static String[] _iMkDirs;

	// Marks that the running task batch is the extension package. The 10000015 and 10000035 cases
	// read it and clear it.
	static boolean extpackageDownloading = false;
	// The single loading dialog. showWaitDialog closes any previous one before replacing it.
	static WelcomeLoadingView dialog;

	// Caches the storage root resolved by getSDPath for the lifetime of the process.
	private static String resPath;

	static String channel;

	// Installs a fresh config that holds only the release and test version URLs. The static
	// channel keeps whatever an earlier instance set.
	public AutoUpdate(BaseActivity _activity, int _nAppIconID, String _strVerUrl, String _strVerTestUrl,
			Context context) {
		super();
		activity = _activity;
		config = new XMLConfig();
		config.verurl = _strVerUrl;
		config.testverurl = _strVerTestUrl;
		this.context = context;
	}
	
	// Same as the other constructor, and also sets the static channel that eventCount checks.
	public AutoUpdate(BaseActivity _activity, int _nAppIconID, String _strVerUrl, String _strVerTestUrl,
			Context context, String channel) {
		super();
		this.channel = channel;
		activity = _activity;
		config = new XMLConfig();
		config.verurl = _strVerUrl;
		config.testverurl = _strVerTestUrl;
		this.context = context;
	}
	
	// Entry point for the update flow. It reports a launch event, then requires mounted external
	// storage; without it, the error box ends the process once confirmed. Low RAM only produces a
	// toast, and the flow continues.
	public void Check() {
		eventCount("qd");
		Map<String,String> map = new HashMap<String,String>();
        map.put("qd","启动");
        TalkingDataGA.onEvent("qd", map);
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_no_sdcard")));
		} else {
			// The value is available RAM in MB, not disk space. For example, 150 MB shows the
			// toast and then still calls Begin.
			if (getAvailableMemorySize() < 200) {
				Toast.makeText(
						activity,
						activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_money_short")),
						Toast.LENGTH_SHORT).show();
			}
			Begin();
		}
	}
	
	private void Begin() {
		Log.d("AutoUpdate", "AutoUpdate:Begin");
		// ReadVersionUrl may replace config.verurl with the contents of files/config/urlxml.txt.
		// The URL is checked for emptiness only after that override.
		boolean bReadConfig = ReadVersionUrl();
		if (bReadConfig && !config.verurl.equals("")) {
			// The network work runs off the calling thread, and everything after it continues
			// through mHandler messages.
			InitVariableInThread();
		}
		else {
			DDLMessageBox(activity.getResources().getString(
					ResourceUtil.getStringId(activity, "l5_connection_timeout")));
		}
	}
	
	private void Start() {
		// Copying from assets happens only when the APK bundles all.zip or baseall.zip and the
		// first-run marker is missing. After the copy, 10000015 calls Start again, and because
		// save_isFirst has written the marker by then, the second call goes to resUpdate.
		if (isAllExists(activity) && isFirst()) {
			copyAssetsResToSdCard();
		} else {
			resUpdate();
		}
	}

	// Compares the local resource version with the server target and queues tasks. For example,
	// with curresver 3, svrresver 6, no base package and allresver 2, the first URL ends with
	// 4.zip rather than all.zip, so the loop runs three times for 4.zip, 5.zip and 6.zip. When
	// curresver is below allresver, the single full-archive URL is used instead.
	public void resUpdate() {
		boolean isNeedResUpdate = false;// 是否需要下载游戏资源
		boolean bReadLocalVer = ReadLocalVer();
		if (bReadLocalVer) {
			if (config.IsConfigValid()) {
				// Removes a leftover APK download from an earlier run, unless it is still needed
				// and matches md5Apk.
				DeleteTempApkFile();
				int newVersion = 0;
				int oldVersion = config.curresver;
				int taskId = 0;
				// A base-resource install tracks its own version line (baseResVersionUpdated)
				// instead of svrresver.
				if (AppStateSaved.isWithBaseRes()) { // 小包版本
					newVersion = config.baseResVersionUpdated;
				} else {
					newVersion = config.svrresver;
				}
				if (oldVersion < newVersion) {
					isNeedResUpdate = true;
					String resUrl = getResUrl(config.curresver);
					// A full archive replaces every patch, so it gets a single download and unzip
					// pair instead of one pair per version.
					if (resUrl.endsWith("all.zip") || resUrl.endsWith("baseall.zip")) {
						createDownLoadTask(taskId, resUrl);
					} else {
						int versionSub = getResVersionSub();
						for (int i = 0; i < versionSub; i++) {
							resUrl = getResUrl(config.curresver + i);
							// 下载任务
							createDownLoadTask(taskId, resUrl);
							taskId++;
						}
					}
				}
				// 应用更新
				if (getCurrentVersion() < config.svrapkver) {
					isNeedResUpdate = true;
					Log.d("AutoUpdate", "AutoUpdate:222 "+getAppUrl());
					Task task = new DownloadTask(taskId + 1, getAppUrl());
					String tipText = activity.getResources().getString(
							ResourceUtil.getStringId(activity, "l5_updating_main"));
					task.tipText = tipText;
					allTask.add(task);
				}

			} else {
				DDLMessageBox(activity.getResources().getString(
						ResourceUtil.getStringId(activity, "l5_boot_configuration_errors")));
				return;
			}
		} else {
			DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_local_res_error")));
			return;
		}

		// ResourceLoader reports progress and completion through mHandler. The game starts
		// directly only when neither resources nor the APK need updating.
		if (isNeedResUpdate) {
			showWaitDialog("");
			ResourceLoader resloader = ResourceLoader.getInstance();
			resloader.init(allTask, mHandler);
			resloader.start();
		} else {
			StartMainGame();
		}
	}
	
	// Queues a download followed by an unzip of the saved file into getSDPath() plus dirbase. The
	// unzip task's needTaskId names the download task it depends on.
	void createDownLoadTask(int taskId, String resUrl) {
		// 下载任务
		Task downloadResTask = new DownloadTask(taskId, resUrl);
		String tipText = activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_updating_res"));
		downloadResTask.tipText = tipText;
		allTask.add(downloadResTask);
		// 解压任务
		String path = DownloadTask.getSavePath(resUrl);
		File file = new File(path);
		Task unZipTask = new UnZipTask(taskId + 1, file, getSDPath() + config.dirbase);
		unZipTask.needTaskId = downloadResTask.taskId;
		String unZipTipText = activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_extract"));
		unZipTask.tipText = unZipTipText;
		allTask.add(unZipTask);
	}

	// Runs only the extension archive download and unzip, without the confirmation that
	// ResourceLoader would otherwise ask for. Cancelling the dialog asks the user through
	// cancelExtPackageMessageBox.
	private void createExtpackageDownloadTask() {
		allTask.clear();
		showWaitDialog("");
		createDownLoadTask(0, config.extResUrl);
		ResourceLoader resloader = ResourceLoader.getInstance();
		resloader.init(allTask, mHandler);
		resloader.setNeedConfirm(false);
		resloader.start();
		addCancelExtPackageListener();
		dialog.showProcess();
	}
	private void addCancelExtPackageListener() {
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				cancelExtPackageMessageBox();
			}
		});
	}
	// Number of incremental patches still missing. For example, baseResVersionUpdated 5 with
	// curresver 2 gives 3.
	private int getResVersionSub() {
		return (AppStateSaved.isWithBaseRes() ? (config.baseResVersionUpdated - config.curresver)
				: (config.svrresver - config.curresver));
	}

	private String getResUrl(int curver) {
		return AppStateSaved.isWithBaseRes() ? getBaseResUrl(curver) : getAllResUrl(curver);
	}

	// The choice uses config.curresver, not curver. While the local version is below allresver,
	// the allresurl property is returned; otherwise the patch named after curver+1 is used. For
	// example, curresver 7 with allresver 5 and curver 7 gives the resource URL followed by 8.zip.
	private String getAllResUrl(int curver) {
		String _strResUrl = "";
		if (config.curresver < config.allresver)
			_strResUrl = AppConfig.getInstance().getPropertie("allresurl");
		else
			_strResUrl = config.GetResUrl() + Integer.toString(curver + 1)
					+ ".zip";
		return _strResUrl;
	}

	// Base-package counterpart of getAllResUrl. For example, with curresver at least baseallresver
	// and curver 2, it returns baseResUrl followed by base3.zip.
	private String getBaseResUrl(int curver) {
		String _strResUrl = "";
		if (config.curresver < config.baseResVersionAll)
			_strResUrl = AppConfig.getInstance().getPropertie("baseallresurl");
		else
			_strResUrl = config.baseResUrl + "base" + Integer.toString(curver + 1) + ".zip";
		return _strResUrl;
	}

	private String getAppUrl() {
		return config.apkurl;
	}

	// Exceptions escaping InitVariable on the worker thread are discarded, so failures are
	// reported only through the messages that InitVariable sends itself.
	private void InitVariableInThread() {
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InitVariable();
					} catch (Exception e) {

					}
				}
			});
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fetches and parses the remote version properties into config, then signals the next step
	// through mHandler. The parser receives the URL string rather than the opened stream, and is
	// serves only as a null check. A missing or malformed numeric key throws
	// NumberFormatException, which the outer catch reports as 10000011.
	private void InitVariable() {
		boolean bUseTestVerUrl = false;
		String strURLVersion = config.verurl;// 版本文件地址
		if (!URLUtil.isNetworkUrl(strURLVersion)) {
			mHandler.sendEmptyMessage(10000011);
			return;
		}
		InputStream is;
		try {
			URL url = new URL(strURLVersion);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			/* 设置Header的Accept-Encoding属性, 为了防止gzip压缩，这里设置成identity，即不支持 */
			conn.setRequestProperty("Accept-Encoding", "identity");
			/* 使用缓存默认值为true,使用默认值,默认会使用缓存 */
			conn.setUseCaches(false);
			/* 设置联接超时时间，默认为无限 */
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			/* 设置读取超时时间，默认为无限 */
			conn.setReadTimeout(READ_TIMEOUT);
			conn.connect();
			/* 获得返回参数输入流 */
			is = conn.getInputStream();
			if (is == null) {
				mHandler.sendEmptyMessage(10000011);
			} else {
				ParseXML parser = new ParseXML();
				try {
					parser.parse(strURLVersion);
				} catch (Exception e) {

					mHandler.sendEmptyMessage(10000011);
					return;
				}

				// The properties are published to AppConfig so that getAllResUrl and getBaseResUrl
				// can later read allresurl and baseallresurl.
				pro = parser.getProps();
				AppConfig appConfig = AppConfig.getInstance();
				appConfig.setProperties(pro);

				config.allresver = Integer.parseInt(pro.getProperty("allresver"));
				Downloader._CURDOWNLOAD = Integer.parseInt(pro
						.getProperty("resver"));

				// 维护
				config.nIsServerMaintain = Integer.parseInt(pro
						.getProperty("ismaintain"));
				// 维护内容
				config.strServerMaintain = pro.getProperty("strmaintain");
				// 正常
				config.nIsServerOpen = Integer.parseInt(pro
						.getProperty("isopen"));
				// 正常时公告内容
				config.strServerOpen = pro.getProperty("stropen");

				// 版本
				config.svrapkver = Integer.parseInt(pro.getProperty("apkver"));
				config.svrresver = Integer.parseInt(pro.getProperty("resver"));
				// APK下载地址
				config.apkurl = pro.getProperty("apkurl");
				// 资源下载地址
				config.resurl = pro.getProperty("resurl");
				// 游戏资源目录
				config.dirbase = pro.getProperty("dirbase");

				config.md5Apk = pro.getProperty("md5apk");

				config.md5AllRes = pro.getProperty("md5allres");

				// Indexed by resource version, from 0 to svrresver inclusive, hence the length of
				// svrresver + 1.
				config.md5Res = new String[config.svrresver + 1];
				for (int i = 0; i <= config.svrresver; i++) {
					config.md5Res[i] = pro.getProperty("md5res"
							+ Integer.toString(i));
				}

				// Must run after dirbase is parsed, because it is given the storage root and that
				// directory.
				AppStateSaved.newInstance(getSDPath(), config.dirbase);
				config.md5Apk = pro.getProperty("md5apk");
				config.md5AllRes = pro.getProperty("md5allres");
				config.md5Res = new String[config.svrresver + 1];
				// 主机
				config.serverip = pro.getProperty("serverip");

				for (int i = 0; i <= config.svrresver; i++) {
					config.md5Res[i] = pro.getProperty("md5res"
							+ Integer.toString(i));
				}
				// 游戏大区
				config.section = Integer.parseInt(pro.getProperty("section"));
				// A value of zero or below is treated as a single region.
				if (config.section <= 0) {
					// section = 0表示没配置
					config.section = 1;
				}
				// The region arrays are 1-based and index 0 stays null. For example, section 3
				// gives arrays of length 4 with entries 1 to 3.
				config.sectionName = new String[config.section + 1];
				for (int i = 1; i <= config.section; i++) {
					config.sectionName[i] = pro.getProperty("sectionname"
							+ Integer.toString(i));
				}
				config.sectionIp = new String[config.section + 1];
				for (int i = 1; i <= config.section; i++) {
					config.sectionIp[i] = pro.getProperty("sectionip"
							+ Integer.toString(i));
				}

				// 应用更新地址
				config.apkUrlBase = pro.getProperty("apkurlbase");
				config.md5ApkBase = pro.getProperty("md5apkbase");

				if (pro.containsKey("extresurl")) {
					config.extResUrl = pro.getProperty("extresurl");
					config.md5ExtResAll = pro.getProperty("extmd5");
				}
				// The base-package keys are optional. Without baseresurl, the base version fields
				// keep the values they had before this parse.
				if (pro.containsKey("baseresurl")) {
					config.baseResUrl = pro.getProperty("baseresurl");
					config.md5BaseResAll = pro.getProperty("basemd5allres");
					config.baseResVersionUpdated = Integer.valueOf(pro.getProperty("baseresver").trim());
					config.baseResVersionAll = Integer.valueOf(pro.getProperty("baseallresver").trim());
					config.md5BaseResUpdated = new String[config.baseResVersionUpdated + 1];
				}
				for (int i = 0; i <= config.baseResVersionUpdated; i++) {
					config.md5BaseResUpdated[i] = pro.getProperty("basemd5res" + i);
				}

				// upload download
				config.iver = Integer.parseInt(pro.getProperty("iver"));
				config.UploadIp = pro.getProperty("uploadip");
				config.UploadPort = pro.getProperty("uploadport");
				config.DownloadIp = pro.getProperty("downloadip");
				config.DownloadPort = pro.getProperty("downloadport");

				// picurl
				if (pro.containsKey("picurl")) {
					config.picurl = pro.getProperty("picurl");

					if (pro.containsKey("picsize")) {
						config.picsize = Integer.parseInt(pro
								.getProperty("picsize"));
					} else {
						config.picsize = 0;
					}

					config.md5Pic = new String[config.picsize + 1];
					for (int j = 1; j <= config.picsize; j++) {
						config.md5Pic[j] = pro.getProperty("md5pic" + j);
					}
				}
				if (pro.containsKey("loginurl")) {
					config.loginUrl = pro.getProperty("loginurl");
				}
				if (pro.containsKey("billurl")) {
					config.billUrl = pro.getProperty("billurl");
				}

				// Switches to the test version URL when the installed versionCode is ahead of the
				// server apkver by at least iver. For example, installed 12, server 10 and iver 2
				// give 2 ≥ 2, so config is discarded and 10000029 refetches from the test URL.
				int nCurApkVer = getCurrentVersion();
				int nApkVerAhead = nCurApkVer - config.svrapkver;
				bUseTestVerUrl = nApkVerAhead >= config.iver;
				if (bUseTestVerUrl) {
					String testurl = config.testverurl;
					config = new XMLConfig();
					config.verurl = testurl;
					mHandler.sendEmptyMessage(10000029);
					return;
				}

				if (pro.containsKey("feedbackurl"))
					config.feedbackUrl = pro.getProperty("feedbackurl");

				Log.d("Unity", "version="+config.verurl);

				// The clean.txt marker makes the stale-zip cleanup run once per install, because
				// cleanBadFiles writes that marker.
				if (needsClean()) {
					cleanBadFiles();
				}

				// 统计首次安装
				if (CommonUtils.isEmpty(PreferencesUtil.get("scaz"))) {
					eventCount("scaz");
					Map<String,String> map = new HashMap<String,String>();
			        map.put("scaz","首次安装");
			        TalkingDataGA.onEvent("scaz", map);
					PreferencesUtil.save("scaz", "YES");
				}
				
				// With a single region, the server IP comes directly from sectionIp[1] and
				// 10000028 follows. With several regions, 10000010 opens the selection activity,
				// and its result re-enters through selectServerSuccess.
				if (config.section <= 1) {
					config.serverip = config.sectionIp[1];
					//直接连接版本更新
					mHandler.sendEmptyMessage(10000028);// 连接成功
				} else {
					mHandler.sendEmptyMessage(10000010);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(10000011);
		}
		return;
	}

	// Returns null until InitVariable has stored the fetched properties, or when the key is
	// absent.
	public String getProperties(String pro_key) {
		String pro_value = null;
		if (pro != null) {
			pro_value = (String) (pro.get(pro_key));
		}
		return pro_value;
	}

	/**
	 * 读取版本文件地址
	 * 
	 * @return
	 */
	private boolean ReadVersionUrl() {
		// Returns true whenever no IOException occurs, including when urlxml.txt is absent. In
		// that case verurl keeps the value passed to the constructor. Only an IOException gives
		// false.
		boolean Result = false;
		FileInputStream istream = null;
		try {
			Log.d("AutoUpdate", "AutoUpdate:ReadVersionUrl");
			File ret = new File(activity.getFilesDir(), "config/urlxml.txt");
			if (ret.exists() == true) {
				istream = new FileInputStream(ret);
				if (istream != null) {
					byte[] buffer = new byte[BUFF_SIZE];
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					for (int length; (length = istream.read(buffer)) != -1;) {
						ostream.write(buffer, 0, length);
					}
					// All whitespace, including line breaks, is stripped, so the file may hold the
					// URL with a trailing newline.
					config.verurl = ReplaceBlank(new String(ostream.toByteArray()));
					Log.d("AutoUpdate", "AutoUpdate:"+config.verurl);
					istream.close();
					ostream.close();
				}
			} else
				Log.d("AutoUpdate", "AutoUpdate:ReadVersionUrl"+ret.getPath());
			Result = true;
		} catch (IOException ex) {
		}
		return Result;
	}

	// Writes the Server, Upload and Download sections of config/Servers.ini under the resource
	// root, using the current config values and a fixed server port of 7750. The 10000028 case
	// ignores the result.
	private boolean SaveLocalServerIni() {
		boolean Result = false;
		FileOutputStream fos = null;
		try {
			File ret = getRealFileName(getSDPath() + config.dirbase,
					"config/Servers.ini");
			fos = new FileOutputStream(ret);
			if (fos != null) {
				fos.write("[Server]".getBytes());
				String newline = System.getProperty("line.separator");
				fos.write(newline.getBytes());
				fos.write(("serverIp="+config.serverip).getBytes());
				fos.write(newline.getBytes());
				fos.write("serverport=7750".getBytes());
				fos.write(newline.getBytes());
				fos.write(newline.getBytes());
				fos.write("[Upload]".getBytes());
				fos.write(newline.getBytes());
				fos.write(("UploadIp="+config.UploadIp).getBytes());
				fos.write(newline.getBytes());
				fos.write(("UploadPort="+config.UploadPort).getBytes());
				fos.write(newline.getBytes());
				fos.write(newline.getBytes());
				fos.write("[Download]".getBytes());
				fos.write(newline.getBytes());
				fos.write(("DownloadIp="+config.DownloadIp).getBytes());
				fos.write(newline.getBytes());
				fos.write(("DownloadPort="+config.DownloadPort).getBytes());
				fos.close();
			}
			Result = true;
		} catch (IOException ex) {
		}
		return Result;
	}

	/**
	 * 保存版本号
	 * 
	 * @return
	 */
	public static boolean SaveLocalVer() {
		boolean Result = false;
		FileOutputStream fos = null;
		try {
			File ret = getRealFileName(getSDPath() + config.dirbase,
					"config/version8.txt");
			fos = new FileOutputStream(ret);
			if (fos != null) {
				Log.d("AutoUpdate", "SaveLocalVer:"+Integer.toString(config.curresver).getBytes());
				fos.write(Integer.toString(config.curresver).getBytes());
				fos.close();
			}
			Result = true;
		} catch (IOException ex) {
			ex.printStackTrace();
			Result = false;
		}
		return Result;
	}

	/**
	 * 读取版本号
	 * 
	 * @return
	 */
	private boolean ReadLocalVer() {
		boolean Result = false;
		FileInputStream istream = null;
		try {
			File ret = new File(getSDPath() + config.dirbase
					+ "config/version8.txt");
			if (ret.exists() == true) {
				istream = new FileInputStream(ret);
				if (istream != null) {
					byte[] buffer = new byte[BUFF_SIZE];
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					for (int length; (length = istream.read(buffer)) != -1;) {
						ostream.write(buffer, 0, length);
					}
					String strVersion = new String(ostream.toByteArray());
					strVersion = ReplaceBlank(strVersion);
					Log.d("ReadLocalVer", "ReadLocalVer:"+strVersion);
					if (strVersion == null || "".equals(strVersion))
						config.curresver = 0;
					else
						config.curresver = Integer.parseInt(strVersion);

					istream.close();
					ostream.close();
				}
				Result = true;
			} else {
				config.curresver = 0;
				Result = SaveLocalVer();
			}
		} catch (IOException | NumberFormatException ex) {
		}
		return Result;
	}

	/**
	 * 取得当前版本号
	 * 
	 * @return
	 */
	private int getCurrentVersion() {
		// Returns the installed versionCode, or 0 if the package lookup fails.
		int nCurVersion = 0;
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			nCurVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return nCurVersion;
	}

	/**
	 * 提示对话框
	 * 
	 * @param strMessage
	 */
	private void DDLMessageBox(String strMessage) {
		final AlertDialog alertDialog = new AlertDialog(activity);
		alertDialog.initDialog();
		alertDialog.setMessage(strMessage);
		alertDialog.setTitle(activity.getResources().getString(
				ResourceUtil.getStringId(activity, "l5_app_name")));
		Button yes = alertDialog.getButtonYes();
		yes.setText(activity.getResources().getString(
				ResourceUtil.getStringId(activity, "l5_confirm")));
		yes.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.myDialogCancel();
				System.exit(0);
			}
		});
		Button no = alertDialog.getButtonNo();

		no.setVisibility(View.GONE);

		alertDialog.myDialogShow();
	}

	// On confirm, stops ResourceLoader and removes the cancel listener so that a further cancel
	// does not reopen this box. On deny, it only closes the box, and the 10000036 case can add the
	// listener back.
	private void cancelExtPackageMessageBox() {
		final AlertDialog alertDialog = new AlertDialog(activity);

		alertDialog.initDialog();
		alertDialog.setMessage(activity.getString(
				ResourceUtil.getStringId(activity, "l5_cancel_extpackage_tip")));
		if (alertDialog == null || alertDialog.isShowing())
			return;
		Button yes = alertDialog.getButtonYes();
		yes.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_confirm")));
		yes.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.showLoading(activity.getString(ResourceUtil.getStringId(activity, "l5_canceling_extpackage")));
				alertDialog.closeDialog();
				dialog.setOnCancelListener(null);
				ResourceLoader.getInstance().stop();
			}
		});
		Button no = alertDialog.getButtonNo();
		no.setText(activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_cancel")));

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.closeDialog();
			}
		});

		alertDialog.myDialogShow();
	}
	// Closes any existing dialog before creating its replacement, so the static dialog always
	// refers to the newest one.
	public static void showWaitDialog(String strMessage) {
		if (dialog != null){
			dialog.closeDialog();
		}
		dialog = new WelcomeLoadingView(activity);
		dialog.initDialog();
		dialog.myDialogShow();

	}

	// config/apktemp.txt holds the path of an APK downloaded earlier. While the app is still
	// outdated and that file's MD5 equals md5Apk, everything is kept for reuse. Otherwise the APK,
	// the record file and the path followed by _config are deleted.
	private void DeleteTempApkFile() {
		try {
			String strApkTempFile = getSDPath() + config.dirbase
					+ "config/apktemp.txt";
			File ret = new File(strApkTempFile);
			String strApkTempFileName = null;
			FileInputStream istream = null;
			if (ret.exists() == true) {
				istream = new FileInputStream(ret);
				if (istream != null) {
					byte[] buffer = new byte[BUFF_SIZE];
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					for (int length; (length = istream.read(buffer)) != -1;) {
						ostream.write(buffer, 0, length);
					}
					istream.close();
					ostream.close();
					strApkTempFileName = new String(ostream.toByteArray());
					strApkTempFileName = ReplaceBlank(strApkTempFileName);

					final File apkFile = new File(strApkTempFileName);
					if (getCurrentVersion() < config.svrapkver) {
						if (apkFile.exists()) {
							final String md5 = MD5Util.getFileMD5String(apkFile);
							if (config.md5Apk.equalsIgnoreCase(md5)) {
								return;
							}
						}
					}
					// Skips deleting when the recorded path is shorter than five characters, for
					// example an empty record.
					if (strApkTempFileName.length() >= 5) {
						delFile(strApkTempFileName);
					}
				}
				delFile(strApkTempFile);
				final File configFile = new File(strApkTempFileName + "_config");
				if (configFile != null && configFile.exists()) {
					configFile.delete();
				}
			}
		} catch (IOException ex) {
		}
	}

	// Records the APK path so that DeleteTempApkFile can find or remove it on a later launch.
	private static void SaveTempApkFile(String strTempApkFile) {
		try {
			FileOutputStream fos = null;
			File ret = getRealFileName(getSDPath() + config.dirbase,
					"config/apktemp.txt");
			fos = new FileOutputStream(ret);
			if (fos != null) {
				fos.write(strTempApkFile.getBytes());
				fos.close();
			}

		} catch (IOException ex) {
		}
	}
	// Reads the first line of config/version.txt as an integer and deletes the file afterwards, so
	// each value is consumed once. It returns -1 when the file is missing or its first line is
	// blank.
	public static int getResAllVersion() {
		String path = getSDPath() + config.dirbase + "config/version.txt";
		File file = new File(path);
		int version = -1;
		if (file.exists()) {
			FileInputStream is = null;
			DataInputStream dis = null;
			try {
				is = new FileInputStream(file);
				dis = new DataInputStream(is);
				String line = dis.readLine();
				if (line != null && !line.trim().equals("")) {
					version = Integer.valueOf(line);
				}
			} catch (IOException e) {
			} finally {
				try {
					if (dis != null) {
						dis.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
			file.delete();
		}
		return version;
	}

	// Closes the loading dialog and resets AppStateSaved first. The game starts only when isopen
	// equals 1; otherwise stropen is shown, and confirming it exits.
	private void StartMainGame() {
		if (dialog != null){
			dialog.myDialogCancel();
			dialog.closeDialog();
		}
		AppStateSaved.reset();
		if (config.nIsServerOpen == 1) {
			eventCount("qdyx");
			Map<String,String> map = new HashMap<String,String>();
	        map.put("qdyx","启动unity进入游戏");
	        TalkingDataGA.onEvent("qdyx", map);
			activity.StartGame();
		} else {
			DDLMessageBox(config.strServerOpen);// 显示服务器维护的提示
		}
	}

	// Returns null for a null or empty path and for any load failure, so callers treat both cases
	// as no resume record.
	private static Config GetDownLoadXmlConfig(String configPath) {
		Config downloadConfig = null;
		if (configPath == null || configPath.equals("")) {
			return downloadConfig;
		}
		try {
			downloadConfig = ConfigFactory.loadConfig(configPath);
		} catch (Exception e) {
		}
		return downloadConfig;
	}

	/**
	 * 是否断点续传
	 * 
	 * @param strPath
	 * @return true，需要续传 false，从头开始传
	 */
	public static boolean IsContinueDownLoad(String strPath) {
		String xmlconfig = null;
		String fileNa = strPath.substring(strPath.lastIndexOf("/") + 1,
				strPath.lastIndexOf("."));
		String fileEx = strPath.substring(strPath.lastIndexOf(".") + 1,
				strPath.length());

		xmlconfig = getSDPath() + config.dirbase + "config/" + fileNa + "."
				+ fileEx + "_config";
		downloadxml = GetDownLoadXmlConfig(xmlconfig);
		boolean IsbContinueDownload = false;

		if (downloadxml != null) {
			if (downloadxml.getName().equals(fileNa)) {
				if (fileEx.equals("apk")) {
					if (config.svrapkver != Integer.parseInt(downloadxml.getId())) {
						downloadxml.delete();
						return IsbContinueDownload;
					}
				}
				if (downloadxml.getLength() <= 0) {
					downloadxml.delete();
					return IsbContinueDownload;
				} else {
					IsbContinueDownload = true;
					return IsbContinueDownload;
				}
			}
		}
		return IsbContinueDownload;
	}

	// Opens the system package installer for the file, then finishes the activity and exits the
	// process.
	private static void InstallAPK(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.finish();
		System.exit(0);
		return;
	}

	// 删除指定的文件
	private void delFile(String strFileName) {
		File myFile = new File(strFileName);
		if (myFile.exists()) {
			myFile.delete();
		}
	}

	/**
	 * 获取SDPATH
	 * @return
	 */
	public static String getSDPath() {
		// Resolves the storage root once per process. The saved "resPath" preference is reused
		// only while its dirbase config directory exists; otherwise the root is chosen again and
		// saved. Because the check uses config.dirbase, it depends on that field being parsed
		// already.
		String savePath = "";
		if (CommonUtils.isEmpty(resPath)) {
			savePath = PreferencesUtil.get("resPath");
			if (CommonUtils.isEmpty(savePath) || !checkResValid()) {
				savePath = firstRecordResPath();
				PreferencesUtil.save("resPath", savePath);
			}
			resPath = savePath;
		}
		return resPath;
	}

	// Treats a saved root as valid only if its dirbase config directory exists.
	private static boolean checkResValid() {
		final String savePath = PreferencesUtil.get("resPath");
		if (CommonUtils.isEmpty(savePath)) {
			return false;
		}
		File resPath = new File(savePath + config.dirbase + "config");
		return resPath.exists();
	}

	/**
	 * 已有资源目录，和首次储存路径
	 * @return
	 */
	@SuppressLint("NewApi") 
	private static String firstRecordResPath() {
		// The volume list comes from StorageManager.getVolumePaths through reflection and stays
		// null if that fails.
		StorageManager storeManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		String[] sdPaths = null;
		try {
			Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
			getVolumePathsMethod.setAccessible(true);
			sdPaths = (String[]) getVolumePathsMethod.invoke(storeManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An existing resource directory on any volume takes priority. Otherwise the app's
		// external files directory is used when it has at least 600 MB free, then the volume with
		// the most free space at or above 600 MB. For example, with 400 MB internal and volumes of
		// 700 and 900 MB, the 900 MB volume wins.
		String existPath = findExistingResPath(sdPaths);
		if (CommonUtils.isEmpty(existPath)) {
			long maxSize = 0;
			// 600 × 1024 × 1024 = 629,145,600 bytes, which fits in an int before widening to long.
			final long memorySize = 600 * 1024 * 1024;
			if (getAvailableMemorySize(context.getExternalFilesDir(null)) >= memorySize) {
				existPath = context.getExternalFilesDir(null).getAbsolutePath();
			} else {
				String sdPath = null;
				if (sdPaths != null && sdPaths.length > 0) {
					for (String sd : sdPaths) {
						long sdMemorySize = getAvailableMemorySize(new File(sd));
						if (sdMemorySize > maxSize && sdMemorySize >= memorySize) {
							maxSize = sdMemorySize;
							sdPath = sd;
						}
					}
				}
				if (CommonUtils.isEmpty(sdPath)) {
					existPath = context.getExternalFilesDir(null).getAbsolutePath();
				} else {
					existPath = sdPath + "/Android/data/" + activity.getPackageName() + "/files";
					File dir = new File(existPath);
					// mkdir creates only the last directory level, so the parent directories must
					// already exist on that volume.
					if (!dir.exists()) {
						dir.mkdir();
					}
				}
			}
		}
		return existPath;
	}

	// Reuses the app's own path suffix under each volume root. For example,
	// /storage/emulated/0/Android/data/pkg/files gives /Android/data/pkg/files, and the first root
	// whose copy holds dirbase plus config is returned.
	private static String findExistingResPath(String[] sdPaths) {
		if (CommonUtils.isEmpty(sdPaths)) {
			return null;
		}
		String dataPath = context.getExternalFilesDir(null).getAbsolutePath();
		dataPath = dataPath.substring(dataPath.indexOf("/Android/data"));
		for (String sd : sdPaths) {
			File sdDir = new File(sd + dataPath + config.dirbase + "config");
			if (sdDir.exists()) {
				return sd + dataPath;
			}
		}
		return null;
	}

	// Free bytes at the saved "resPath" location.
	static long getCurrentAvailableMemorySize() {
		String savePath = PreferencesUtil.get("resPath");
		return getAvailableMemorySize(new File(savePath));
	}

	// Splits absFileName on "/", creates every parent directory under baseDir, and re-decodes each
	// segment's ISO-8859-1 bytes as GB2312. For example, "config/version8.txt" creates
	// baseDir/config and returns baseDir/config/version8.txt. A name without "/" is appended as
	// is, with no directory creation.
	public static File getRealFileName(String baseDir, String absFileName) {

		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				String substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			if (!ret.exists())
				ret.mkdirs();
			String substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);

		} else if (dirs.length == 1) {
			ret = new File(ret, absFileName);
		}
		return ret;
	}

	// Removes every whitespace character; null input gives "".
	public static String ReplaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	private long getAvailableMemorySize() {
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// Converts available RAM from bytes to whole MB by integer division.
		return memoryInfo.availMem / (1024 * 1024);// 转换成MB
	}

	// Returns free bytes on the path's filesystem, or 0 for a null or missing path.
	public static long getAvailableMemorySize(File path) {
		long size = 0;
		if (path != null && path.exists()) {
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			size = availableBlocks * blockSize;
		}
		return size;
	}

	/**
	 * 读取assets下的txt文件，返回utf-8 String
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public String readAssetTxt(Context context, String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			String line = "";
			String Result = "";
			while ((line = reader.readLine()) != null)
				Result += line;
			reader.close();
			bufReader.close();
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Runs a single asset-extraction task with the loading dialog showing progress. When reached
	// through mHandler, as in this file, setting copyingAssetsRes after start still happens before
	// any completion message, because the handler processes its messages one at a time on the same
	// thread.
	public void copyAssetsResToSdCard() {
		Vector<Task> tasks = new Vector<Task>();
		Task task = new AssetsResToSdCardTask(3);
		String tipText = activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_extract"));
		task.tipText = tipText;
		showWaitDialog("");
		ResourceLoader resloader = ResourceLoader.getInstance();
		tasks.add(task);
		resloader.init(tasks, mHandler);
		resloader.start();
		dialog.showProcess();
		copyingAssetsRes = true;
	}

	// assets/isFirst.txt names a marker file under config. The result is true only when that
	// marker is absent, and an IOException gives false, so the online update runs instead.
	public boolean isFirst() {
		boolean ret = false;
		String filePath = "";
		try {
			InputStream in = activity.getAssets().open("isFirst.txt");
			BufferedReader brd = new BufferedReader(new InputStreamReader(in));
			filePath = "config" + File.separator + brd.readLine();
			brd.close();
			File markFile = new File(getSDPath() + config.dirbase + filePath); // 文件路径(路径+文件名)
			if (markFile.exists() == false) // 是否存在
			{ // 不存在
				ret = true;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return ret;
	}

	// Maintenance mode shows strmaintain and exits on confirm, before any copying or updating.
	public void checkCopyRes() {
		if (config.nIsServerMaintain == 1)// 维护情况下
		{
			DDLMessageBox(config.strServerMaintain);// 显示服务器维护的提示
		} else {
			Start();
		}
	}

	// Creates the first-run marker that isFirst looks for, so the asset copy is not repeated.
	static boolean save_isFirst() {
		boolean Result = false;
		try {

			InputStream in = activity.getAssets().open("isFirst.txt");
			BufferedReader brd = new BufferedReader(new InputStreamReader(in));
			String filePath = "config" + File.separator + brd.readLine();
			brd.close();

			FileOutputStream fos = null;
			File ret = getRealFileName(getSDPath() + config.dirbase, filePath);
			fos = new FileOutputStream(ret);
			if (fos != null) {
				fos.write("true".getBytes());
				fos.close();
			}
			Result = true;
		} catch (IOException ex) {
		}
		return Result;
	}

	// Looks in the assets directory XMLConfig.RES_DIR for all.zip or baseall.zip. A listing error
	// gives false.
	public boolean isAllExists(Context context) {
		boolean ret = false;
		AssetManager assetManager = context.getAssets();
		try {
			String[] fileNames = assetManager.list(XMLConfig.RES_DIR);
			if (fileNames != null && fileNames.length != 0) {

				for (int i = 0; i < fileNames.length; i++) {
					String name = fileNames[i];
					if ("all.zip".equals(name) || "baseall.zip".equals(name)) {
						ret = true;
						break;
					}
				}
			}

		} catch (IOException e) {

		}
		return ret;
	}

	// Returns true unless config/clean.txt exists, and also true when checking throws.
	public boolean needsClean() {
		boolean needsClean = true;
		try {
			File ret = new File(getSDPath() + config.dirbase
					+ "config/clean.txt");
			if (ret.exists() == true) {
				needsClean = false;
			}
		} catch (Exception ex) {

		}
		return needsClean;
	}

	// Deletes leftover zip, zip_ and zip_config files through DeleteFile, then writes the marker
	// that stops future cleaning.
	private boolean cleanBadFiles() {
		DeleteFile.deleteFileWithSign(getSDPath() + config.dirbase
				+ "config/*.zip");
		DeleteFile.deleteFileWithSign(getSDPath() + config.dirbase
				+ "config/*.zip_");
		DeleteFile.deleteFileWithSign(getSDPath() + config.dirbase
				+ "config/*.zip_config");
		return save_isClean();
	}

	private boolean save_isClean() {
		boolean Result = false;
		try {

			FileOutputStream fos = null;
			File ret = getRealFileName(getSDPath() + config.dirbase,
					"config/clean.txt");
			fos = new FileOutputStream(ret);
			if (fos != null) {
				fos.write("true".getBytes());
				fos.close();
			}
			Result = true;
		} catch (IOException ex) {
		}
		return Result;
	}

	// Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	// that constructs AutoUpdate. All flow steps after the network fetch run on that thread.
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000012:
				resUpdate();
				break;
			case 10000023:
				DDLMessageBox(activity.getResources().getString(
						ResourceUtil.getStringId(activity, "l5_network_error")));
				break;
			case 10000015:
				// Completion of the asset copy: adopts the bundled version from version.txt,
				// writes the first-run marker and runs Start again, which now goes to resUpdate.
				if (copyingAssetsRes) {
					int resAllVersion = getResAllVersion();
					if (resAllVersion != -1) {
						config.curresver = resAllVersion;
						SaveLocalVer();
					}
					save_isFirst();
					copyingAssetsRes = false;
					Start();
					break;
				}
				// After an update, curresver is expected to equal the target version for this
				// install type. A mismatch shows the version-exception box and exits on confirm.
				if (config.curresver != (AppStateSaved.isWithBaseRes() ? config.baseResVersionUpdated
						: config.svrresver)) {
					DDLMessageBox(activity.getString(
							ResourceUtil.getStringId(activity, "l5_version_exception_tip")));
					break;
				}
				if (extpackageDownloading) {
					extpackageDownloading = false;
					AppStateSaved.deleteAppStateFile();
					onExtPackageDownloaded();
					if (dialog != null){
						dialog.closeDialog();
					}
					break;
				}
				// The same completion event is reported on both paths. Only the next step differs:
				// installing the APK or starting the game.
				if (AutoUpdate.needInstallApk) {
					eventCount("gxwc");
					Map<String,String> map = new HashMap<String,String>();
			        map.put("gxwc","更新完成");
			        TalkingDataGA.onEvent("gxwc", map);
					AutoUpdate.installAPK();
				} else {
					eventCount("gxwc");
					Map<String,String> map = new HashMap<String,String>();
			        map.put("gxwc","更新完成");
			        TalkingDataGA.onEvent("gxwc", map);
					StartMainGame();
				}
				break;
			case 10000010:
				selectServer();
				break;
			case 10000011:
				DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity, "l5_server_connection_failed")));
				break;
			case 10000028:
				SaveLocalServerIni();
				checkCopyRes();
				break;
			case 10000029:
				InitVariableInThread();
				break;
			// Ends an extension download that has stopped and closes the loading dialog.
			case 10000035: {
				if (extpackageDownloading) {
					extpackageDownloading = false;
				}
				if (dialog != null){
					dialog.closeDialog();
				}
			}
				break;
			case 10000036:
				addCancelExtPackageListener();
				break;
			case 10000039:
				extpackageDownloading = true;
				createExtpackageDownloadTask();
				break;
			}
			
		}
	};

	// Returns true once the process has been waited for, whatever its exit code, and false if
	// starting or waiting throws.
	public boolean execCommand(String command) {
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		try {
			proc = runtime.exec(command);
			proc.waitFor();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
		}
	}

	// Does nothing if the downloaded APK is missing. Otherwise it records the path before
	// installing, because installing ends the process.
	static void installAPK() {
		File myFile = new File(config.ApkTempFile);
		if (myFile.exists()) {
			SaveTempApkFile(config.ApkTempFile);
			InstallAPK(myFile);
		}
	}

	// Registers this instance on the activity so that the selection result can call
	// selectServerSuccess.
	private void selectServer() {
		// 取出服务端
		activity.autoUpdate = this;
		Intent intent = new Intent();
		intent.setClass(activity, SelectServerActivity.class);
		activity.startActivityForResult(intent, 0);// 跟进游戏大区选择
	}
	
	// Continues at the same step as the single-region path in InitVariable, using the chosen IP.
	public void selectServerSuccess(String serverIp, String serverName) {
		config.serverip = serverIp;
		mHandler.sendEmptyMessage(10000028);//动态资源更新
		
	}
	
	public String getLoginUrl() {
		return config.loginUrl;
	}
	public String getBillUrl() {
		return config.billUrl;
	}

	public static void eventCount(String eventId) {
		if (CommonUtils.isEmpty(channel) || CommonUtils.isEmpty(eventId)) {
			return;
		}
	}

	// Posts a message so that the extension download is set up on the handler's thread, whichever
	// thread calls this.
	public void showDownloadExtraPackage() {
		mHandler.sendEmptyMessage(10000039);
	}

	public boolean isBasePackage() {
		return AppStateSaved.isWithBaseRes();
	}

	// Opens a connection on the calling thread and reads Content-Length. It returns "-1" if
	// anything throws.
	public String getExtraPackageSize() {
		String extPackageSize = "-1";
		long totalBytes;
		try {
			URL u = new URL(config.extResUrl);
			HttpURLConnection uc = (HttpURLConnection) u.openConnection();
			uc.setRequestProperty("Accept-Encoding", "identity");
			totalBytes = uc.getContentLength();
			extPackageSize = Strings.getUnitFileSize(totalBytes);
		} catch (Exception e) {
			Log.d("AutoUpdate", "AutoUpdate:getExtraPackageSize -1");
		}
		return extPackageSize;
	}

	// Notifies the Unity object MainLogic through its OnPackageDownloaded method.
	public void onExtPackageDownloaded() {
		UnityPlayer.UnitySendMessage("MainLogic", "OnPackageDownloaded", "");
	}
}

/*
 * Downloads one remote file in parallel byte ranges (Piece objects), records per-range progress
 * through a Config so a later run can resume, and on completion verifies the result. A fresh
 * download starts with toStart, which calls init0 to size the file and split it into pieces.
 * checkAndCreateConfig then prepares the "_" working file and the config, and loading starts one
 * PieceLoader per thread plus a timer that saves progress. Loaders report bytes through
 * growReadBytes and share the tasks vector and the free-loader list under this object's lock.
 * processWhenOk renames the working file, checks its MD5 against the XMLConfig value chosen by
 * file name, and reports to the DownloadTask.
 */
package com.alterio.autoupdate;

import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class Downloader {
	/**
	 * STATE_NONE holds until sizing succeeds, and STATE_READY once pieces exist. toStop acts only
	 * in STATE_LOADING or STATE_PAUSED.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_STOPPED = 4;

	public static int _CURDOWNLOAD = -1; // 缺省值

	private String name;
	private String url;
	private String taskid;
	private File fileSave;
	/**
	 * Working file at the save path plus "_", renamed to fileSave only after every byte has
	 * arrived.
	 */
	private File fileProcess;
	private int threads = 0;
	private XMLConfig mXmlConfig;

	private AtomicBoolean isFirst = new AtomicBoolean(true);
	private AtomicBoolean isInit = new AtomicBoolean(false);
	private AtomicBoolean isFinished = new AtomicBoolean(false);
	private AtomicBoolean isComputeToastSize = new AtomicBoolean(false);
	/**
	 * Both counters are volatile but are read and written through synchronized accessors, so
	 * loader threads and the UI see consistent values.
	 */
	private volatile long totalBytes = 0;
	private volatile long readBytes = 0;

	private long readBytesNow = 0;// 当次续传的已读字节数
	private long nLastNoticeCount = 0; // 上一次已通知了UI的字节数
	private long nPerCount = 0; // 一个百分比之内的字节数

	private Config config;
	private Timer timer;
	/**
	 * Cleared when a resumed download finds no "_" file, so processWhenOk skips the rename.
	 */
	private boolean bHasTempDownLoadData = true; // 是否存在断点续传的本地文件

	/**
	 * tasksAll is the full piece list that gets persisted, while tasks is the shared list handed
	 * to every PieceLoader.
	 */
	private Vector<Piece> tasks = new Vector<Piece>(), tasksAll = new Vector<Piece>();
	private Vector<PieceLoader> frees = new Vector<PieceLoader>();
	private List<PieceLoader> loaders = new ArrayList<PieceLoader>();

	private int state = STATE_NONE;

	private Handler mHandler;
	DownloadTask task;

	/**
	 * Resumes from a saved Config. The pieces are reloaded, readBytes is rebuilt from their
	 * positions, and the object goes straight to STATE_READY without any network call.
	 */
	public Downloader(Handler _mHandler, XMLConfig _mXmlConfig, Config _config, DownloadTask task) {
		this.task = task;
		this.mHandler = _mHandler;
		this.mXmlConfig = _mXmlConfig;
		this.config = _config;
		this.taskid = config.getId();
		this.name = config.getName();
		this.url = config.getURLs().get(0);
		this.fileSave = new File(config.getSave());
		this.threads = config.getThreads();

		this.setTotalBytes(config.getLength());
		// The size in the error text is megabytes rounded up, e.g. 5,500,000 bytes gives 5.24…,
		// which ceil turns into "6.0". On this path state stays STATE_NONE and isInit stays false.
		if (getTotalBytes() > AutoUpdate.getCurrentAvailableMemorySize()) {
			task.errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "l5_extract_sd_failed"),
					String.valueOf(Math.ceil(totalBytes / (1024.0 * 1024))));
			task.errorCallBack(10000017);
		} else {
			List<Piece> pieces = config.loadPieces();
			Piece temp = null;
			for (Iterator<Piece> it = pieces.iterator(); it.hasNext();) {
				temp = it.next();
				tasksAll.add(temp);
				tasks.add(temp);
			}
			long nPieceHasRead = 0;
			for (Iterator<Piece> it = tasksAll.iterator(); it.hasNext();) {
				temp = it.next();
				// A piece's progress is pos minus start, capped at its length. For start 0 and end
				// 99, pos 50 gives 50 bytes and pos 150 gives 100.
				if (temp.getPos() <= temp.getEnd() + 1) {
					nPieceHasRead = temp.getPos() - temp.getStart();
				} else {
					nPieceHasRead = temp.getEnd() - temp.getStart() + 1;
				}
				readBytesIncrement(nPieceHasRead);
			}

			// Bytes in one percent, used by growReadBytes to throttle UI updates. It is zero when
			// the file is under 100 bytes.
			nPerCount = getTotalBytes() / 100;
			isInit.set(true);
			isFirst.set(false);
			state = STATE_READY;
			this.task.update();
		}
	}

	/**
	 * Fresh download. No pieces or config exist yet; init0 creates them on the first toStart.
	 */
	public Downloader(Handler _mHandler, XMLConfig _mXmlConfig, String taskid, String name, String url, String save, int threads,
			DownloadTask task) {
		this.mHandler = _mHandler;
		this.mXmlConfig = _mXmlConfig;
		this.taskid = taskid;
		this.name = name;
		this.url = url;
		this.fileSave = new File(save);
		this.threads = threads;
		this.task = task;
		this.setTotalBytes(task.getTotalBytes());
	}

	/**
	 * Sizes the file over HTTP, creates the config and splits the range into one piece per thread.
	 * Every error path returns before isInit is set, so toStart skips loading.
	 */
	private void init0() {
		long totalBytes = 0;
		try {
			URL u = new URL(url);
			HttpURLConnection uc = (HttpURLConnection) u.openConnection();
			// Asks the server for the raw, unencoded body so the content length matches the bytes
			// that will be written.
			uc.setRequestProperty("Accept-Encoding", "identity");
			uc.setConnectTimeout(AutoUpdate.CONNECT_TIMEOUT);
			uc.setReadTimeout(AutoUpdate.READ_TIMEOUT);
			// getContentLength connects implicitly and returns -1 when the length is unknown or
			// does not fit an int, which ends in the "<= 0" network-error branch.
			totalBytes = uc.getContentLength();
			setTotalBytes(totalBytes);
			config = ConfigFactory.createConfig(this.taskid, this.name, url, fileSave.getAbsolutePath(), totalBytes, threads);
			uc.connect();
			// The memory check runs first, so only a non-positive size reaches the network-error
			// branch.
			if (getTotalBytes() > AutoUpdate.getCurrentAvailableMemorySize()) {
				task.errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "l5_extract_sd_failed"),
						String.valueOf(Math.ceil(totalBytes / (1024.0 * 1024))));
				task.errorCallBack(10000017);
				return;
			} else if (getTotalBytes() <= 0) {
				state = STATE_NONE;
				task.errorText = AutoUpdate.activity.getResources().getString(
						ResourceUtil.getStringId(AutoUpdate.activity, "l5_network_error"));
				task.errorCallBack(10000023);
				return;
			}
		} catch (FileNotFoundException f) {
			task.errorText = AutoUpdate.activity.getResources().getString(
					ResourceUtil.getStringId(AutoUpdate.activity, "l5_res_error"));
			task.errorCallBack(10000017);
			return;
		} catch (Exception e) {
			task.errorText = AutoUpdate.activity.getResources().getString(
					ResourceUtil.getStringId(AutoUpdate.activity, "l5_update_exception"));
			task.errorCallBack(10000017);
			return;
		}

		nPerCount = this.totalBytes / 100;
		// 准备下载任务
		SendDownLoadMsg(10000024);
		// For 1000 bytes and 3 threads, pieceSize is ceil(333.3) = 334, giving ranges 0–333,
		// 334–667 and 668–999.
		long pieceSize = (long) Math.ceil((double) this.totalBytes / threads);
		Piece piece = null;
		tasksAll.clear();
		tasks.clear();
		for (int i = 0; i < threads; i++) {
			long pStart = pieceSize * i;
			long pEnd = 0;
			// The last piece always ends at totalBytes - 1, so rounding up the piece size never
			// runs past the file.
			if (i == threads - 1) {
				pEnd = this.totalBytes - 1;
			} else {
				pEnd = pStart + pieceSize - 1;
			}
			piece = new Piece(pStart, pStart, pEnd);
			this.tasksAll.add(piece);
			this.tasks.add(piece);
		}
		isInit.set(true);
		// Marks a fresh start so checkAndCreateConfig wipes any leftover files.
		isFirst.set(true);
		state = STATE_READY;
	}

	public synchronized void SendDownLoadMsg(int nMsg) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(nMsg);
		}
	}

	/**
	 * Returns true only when loading may begin. On a fresh start it deletes old save, "_" and
	 * "_config" files and writes a new config. On a resume it requires the "_" file to still
	 * exist.
	 */
	private synchronized boolean checkAndCreateConfig() {
		boolean result = false;
		try {
			if (this.isFirst.get()) {
				String path = fileSave.getAbsolutePath();
				File saveFile = new File(path);
				File processFile = new File(path + "_");
				File configFile = new File(path + "_config");
				if (saveFile.exists()) {
					saveFile.delete();
				}
				if (processFile.exists()) {
					processFile.delete();
				}
				if (configFile.exists()) {
					configFile.delete();
				}
				try {
					saveFile = new File(path);
					processFile = new File(path + "_");
					configFile = new File(path + "_config");
					// Creates an empty working file. Failures here are ignored.
					processFile.createNewFile();
				} catch (Exception e) {
				}

				this.fileSave = saveFile;
				this.fileProcess = processFile;
				isFirst.set(false);

				this.config = ConfigFactory.createConfig(this.taskid, this.name, url, fileSave.getAbsolutePath(), getTotalBytes(),
						this.threads);
				this.config.savePieces(tasksAll);
			} else {
				// Resume path: a missing working file means progress is lost unless every byte was
				// already counted, in which case the download is finished instead.
				fileProcess = new File(fileSave.getAbsolutePath() + "_");
				if (!fileProcess.exists()) {
					bHasTempDownLoadData = false;
					if (getReadBytes() < getTotalBytes()) {
						config.delete();
						if (fileSave.exists()) {
							fileSave.delete();
						}
						task.errorText = AutoUpdate.activity.getResources().getString(
								ResourceUtil.getStringId(AutoUpdate.activity, "l5_down_error"));
						task.errorCallBack(10000017);
					} else {
						processWhenOk();
					}
					// Returns false in both sub-cases, so no loaders are started.
					return false;
				}
			}
			result = true;
		} catch (Exception e) {
			task.errorText = AutoUpdate.activity.getResources().getString(
					ResourceUtil.getStringId(AutoUpdate.activity, "l5_down_error"));
			task.errorCallBack(10000017);
			result = false;
		}
		return result;
	}

	private void loading() {
		loaders.clear();
		// Each PieceLoader gets this downloader and the same shared tasks list.
		for (int i = 0; i < threads; i++) {
			PieceLoader pl = new PieceLoader(this, this.tasks);
			pl.start();
			loaders.add(pl);
		}
		this.timer = new Timer();
		// Saves piece progress immediately and then every 6 seconds, so at most about 6 seconds of
		// progress is lost on a crash.
		this.timer.schedule(new SavePiecesTask(), 0, 1000 * 6);
	}

	public boolean isNone() {
		return this.state == STATE_NONE;
	}

	public boolean isLoading() {
		return this.state == STATE_LOADING;
	}

	public boolean isReady() {
		return this.state == STATE_READY;
	}

	public boolean isPaused() {
		return this.state == STATE_PAUSED;
	}

	public boolean isStopped() {
		return this.state == STATE_STOPPED;
	}

	public synchronized boolean isOk() {
		return getReadBytes() >= getTotalBytes();
	}

	/**
	 * From a pause it resumes the existing loaders. Otherwise it lazily initialises, pushes the
	 * current progress to the task, and starts loading only if the config check passes.
	 */
	public void toStart() {
		if (!isLoading()) {
			if (isPaused()) {
				state = STATE_LOADING;
				for (PieceLoader pl : loaders) {
					pl.toContinue();
				}
			} else {
				if (!isInit.get()) {
					init0();
				}

				if (isInit.get() && this.state == STATE_READY) {
					// Shows the resumed byte count before any new data arrives.
					task.setDownloadedBytes(getReadBytes());
					task.update();
					if (checkAndCreateConfig()) {
						state = STATE_LOADING;
						loading();
					}
				}
			}
		}
	}

	/**
	 * Only changes the state; no loader or timer is touched here.
	 */
	public void toPause() {
		this.state = STATE_PAUSED;
	}

	/**
	 * Cancels the save timer, tells each loader to stop and saves progress once more so a later
	 * resume starts from here. Exceptions are swallowed.
	 */
	public synchronized void toStop() {
		try {
			if (isLoading() || isPaused()) {
				timer.cancel();
				this.state = STATE_STOPPED;
				for (PieceLoader loader : loaders) {
					loader.setRunning(false);
				}
				config.savePieces(tasksAll);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops first so no loader or timer writes files while they are removed.
	 */
	public boolean toDelete() {
		toStop();
		if (null != fileSave && fileSave.exists()) {
			fileSave.delete();
		}
		if (null != fileProcess && fileProcess.exists()) {
			fileProcess.delete();
		}
		if (null != config){
			config.delete();
		}
		return true;
	}

	public synchronized void processWhenOk() {
		// Guards against running the completion twice, e.g. from a loader and from
		// checkAndCreateConfig.
		if (!isFinished.get()) {
			isFinished.set(true);
			this.config.savePieces(tasksAll);
			// Skipped when no working file existed, because the data is then assumed to be in
			// fileSave already.
			if (bHasTempDownLoadData) {
				fileProcess.renameTo(fileSave);
			}
			if (timer != null) {
				timer.cancel();
			}

			String path = fileSave.getAbsolutePath();
			// The name is taken between the last "/" and the last ".". For ".../base3.zip", fileNa
			// is "base3" and fileEx is "zip".
			String fileNa = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
			String fileEx = path.substring(path.lastIndexOf(".") + 1, path.length());
			String md5str = "";
			try {
				// 禁止点击取消
				if(fileNa.equalsIgnoreCase("extall")){
					AutoUpdate.dialog.setOnCancelListener(null);
				}
				// Sent before hashing, which can take a while on large files.
				SendDownLoadMsg(10000022);
				md5str = MD5Util.getFileMD5String(fileSave);
			} catch (IOException e) {
			}

			// The APK path is kept in mXmlConfig only after its MD5 matches. On a mismatch, both
			// the file and the config are removed.
			if (fileEx.equals("apk")) {
				if (md5str.equalsIgnoreCase(mXmlConfig.md5Apk)) {
					mXmlConfig.ApkTempFile = path;
					SendDownLoadMsg(10000013);
					task.completedCallBack();
				} else {
					config.delete();
					fileSave.delete();
					task.errorText = AutoUpdate.activity.getResources().getString(
							ResourceUtil.getStringId(AutoUpdate.activity, "l5_down_error"));
					task.errorCallBack(10000017);
				}
			} else if (fileEx.equals("zip")) {
				boolean bMd5OK = false;
				// The "baseall" and "all" packages must also contain config/version.txt.
				// checkVersionFile reports its own error, hence the early return.
				if (fileNa.equals("baseall")) {
					bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.md5BaseResAll);
					if(bMd5OK){
						bMd5OK = checkVersionFile(fileSave);
						if(!bMd5OK){
							return;
						}
					}
				} else if (fileNa.equals("all")) {
					bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.md5AllRes);
					if(bMd5OK){
						bMd5OK = checkVersionFile(fileSave);
						if(!bMd5OK){
							return;
						}
					}
				} else if(fileNa.equalsIgnoreCase("extall")){
					bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.md5ExtResAll);
				}else if (fileNa.startsWith("base")) {
					int curdownload = Integer.parseInt(fileNa.substring("base".length()));
					bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.GetMd5ResByIndex(curdownload));
				} else {
					// Any other zip name must be a plain integer, such as "7"; otherwise parseInt
					// throws NumberFormatException.
					int curdownload = Integer.parseInt(fileNa);
					bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.GetMd5ResByIndex(curdownload));
				}
				if (bMd5OK) {
					// 如果下载的版本号大于当前版本号
					int nNewResVer = AppStateSaved.isWithBaseRes() ? 
							AutoUpdate.config.baseResVersionUpdated : AutoUpdate.config.svrresver;
					
					// 如果下载的是后缀带有all的资源配置包，则不用增加版本号
					if (!fileNa.endsWith("all") && AutoUpdate.config.curresver < nNewResVer) {
						AutoUpdate.config.AddCurVer();
					}
					// A version read from the full package, when not -1, overrides the incremented
					// value.
					int version = AutoUpdate.getResAllVersion();
					if(version != -1){
						AutoUpdate.config.curresver = version;
					}
					task.completedCallBack();
				} else {
					config.delete();
					fileSave.delete();
					// Also stops loaders and removes the working file and config.
					toDelete();
					task.errorText = AutoUpdate.activity.getResources().getString(
							ResourceUtil.getStringId(AutoUpdate.activity, "l5_down_error"));
					task.errorCallBack(10000017);
					if ("extall".equals(fileNa)) {
						SendDownLoadMsg(10000036);
					}
				}
			}
		}
	}

	public synchronized void addTask(Piece piece) {
		this.tasksAll.add(piece);
		this.tasks.add(piece);
		this.config.savePieces(tasksAll);
	}

	/**
	 * Notifies the task only when at least one more percent has arrived since the last notice.
	 * With 10,000 total bytes, nPerCount is 100, so reads of 30, 40 and 40 notify once, at 110
	 * bytes.
	 */
	public synchronized void growReadBytes(long bytes) {
		this.readBytesNow += bytes;
		readBytesIncrement(bytes);
		if (getReadBytes() - nLastNoticeCount >= nPerCount) { // 当前下载了下一个百分比
			nLastNoticeCount = getReadBytes();
			task.setDownloadedBytes(getReadBytes());
			task.update();
		} else {
			// The final bytes always trigger a notice even when they are less than one percent, so
			// the task sees 100%.
			if(getReadBytes() >= getTotalBytes()){ // 已下载完毕
				nLastNoticeCount = getReadBytes();
				task.setDownloadedBytes(getReadBytes());
				task.update();
			}
		}
	}

	public synchronized boolean isFreeLoader() {
		return frees.size() > 0;
	}

	public synchronized void addFreeLoader(PieceLoader pl) {
		frees.add(pl);
	}

	public synchronized void removeFreeLoader(PieceLoader pl) {
		frees.remove(pl);
	}

	public String getURL() {
		return url;
	}

	public File getFileSave() {
		return fileSave;
	}

	public File getFileProcess() {
		return fileProcess;
	}

	public long getReadBytesNow() {
		return readBytesNow;
	}

	public synchronized long getReadBytes() {
		return readBytes;
	}

	public synchronized void setReadBytes(long mReadBytes) {
		this.readBytes = mReadBytes;
	}

	/**
	 * Synchronized so concurrent loaders cannot lose increments between the read and the write.
	 */
	private synchronized long readBytesIncrement(long rb) {
		this.setReadBytes(getReadBytes() + rb);
		return getReadBytes();
	}
	
	/**
	 * 计算已下载数据大小
	 */
	public static void computeDownloadedSize(Config _config, final DownloadTask _task){
		
		// Uses the same capped per-piece formula as the resuming constructor, but only sets the
		// task's downloaded bytes and builds no Downloader.
		if(_config != null){
			List<Piece> pieces = _config.loadPieces();
			Vector<Piece> _tasksAll = new Vector<Piece>();
			Piece temp = null;
			for (Iterator<Piece> it = pieces.iterator(); it.hasNext();) {
				temp = it.next();
				_tasksAll.add(temp);
			}
			long nPieceHasRead = 0;
			long _readBytes = 0;
			for (Iterator<Piece> it = _tasksAll.iterator(); it.hasNext();) {
				temp = it.next();
				if (temp.getPos() <= temp.getEnd() + 1) {
					nPieceHasRead = temp.getPos() - temp.getStart();
				} else {
					nPieceHasRead = temp.getEnd() - temp.getStart() + 1;
				}
				_readBytes += nPieceHasRead;
			}
			_task.setDownloadedBytes(_readBytes);
		}
		
	}
	
	/**
	 * 计算软件包大小
	 */
	public static void computeTotalSize(final String _url, final Handler _handler, final DownloadTask _task){
		// Runs on a new thread because opening the connection blocks. The task gets -1 if the
		// server gives no length, and 10000037 is sent after setting it.
		new Thread(new Runnable() {
			public void run() {
				long totalBytes = 0;
				try {
					URL u = new URL(_url);
					HttpURLConnection uc = (HttpURLConnection) u.openConnection();
					uc.setRequestProperty("Accept-Encoding", "identity");
					uc.setConnectTimeout(AutoUpdate.CONNECT_TIMEOUT);
					uc.setReadTimeout(AutoUpdate.READ_TIMEOUT);
					totalBytes = uc.getContentLength();
					_task.setTotalBytes(totalBytes);
					_handler.sendEmptyMessage(10000037);
				} catch (Exception e) {
					_task.errorText = AutoUpdate.activity.getResources().getString(
							ResourceUtil.getStringId(AutoUpdate.activity, "l5_update_exception"));
					_task.errorCallBack(10000017);
					return;
				}
			}
		}).start();
	}

	public synchronized long getTotalBytes() {
		return totalBytes;
	}

	public synchronized void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	private class SavePiecesTask extends TimerTask {
		public void run() {
			try {
				// Cancels itself once complete but still saves in that same run, so the final
				// progress is written.
				if (isOk()) {
					this.cancel();
				}
				config.savePieces(tasksAll);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns true as soon as an entry named exactly config/version.txt is found. A missing entry
	 * or an unreadable zip sets the error text, calls errorCallBack and returns false, and
	 * try-with-resources closes the zip either way.
	 */
	private boolean checkVersionFile(File file) {
		try (ZipFile zf = new ZipFile(file)) {
			for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String zipentryName = entry.getName();
				if("config/version.txt".equals(zipentryName)){
					return true;
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		task.errorText = AutoUpdate.activity.getResources().getString(
				ResourceUtil.getStringId(AutoUpdate.activity, "l5_allzip_no_versiontxt_failed"));
		task.errorCallBack(10000017);
		return false;
	}
	
	
}

/*
 * Extracts a zip archive into a folder on its own thread, as one step of the update chain, and
 * reports progress, success and failure through Task callbacks and analytics events. start
 * launches a thread that runs doing, which calls upZipFile, and any exception there becomes the
 * extract-failed error with code 10000021. upZipFile first sums the uncompressed sizes and checks
 * free space, then writes each entry and calls update at about every 1%. On success it deletes the
 * archive and its _config file, saves the new resource version and calls completedCallBack.
 */
package com.alterio.autoupdate;

import com.tendcloud.tenddata.TalkingDataGA;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UnZipTask extends Task {

	int BUFF_SIZE = 1024;

	private long fileSize; // 记录文件大小的变量
	private long unzipSize; // 记录已经解压的文件大小
	private File zipFile;
	private String folderPath;
	private ZipFile zfile;
	private InputStream inputStream;
	private OutputStream outputStream;
	private AtomicBoolean isRunning = new AtomicBoolean(true);

	public UnZipTask(int taskId, File zipFile, String folderPath) {
		super(taskId);
		taskType = 2;
		this.zipFile = zipFile;
		this.folderPath = folderPath;
	}
	
	@Override
	public void completedCallBack(){
		super.completedCallBack();
		AutoUpdate.eventCount("jywc");
		Map<String, String> map = new HashMap<String, String>();
		map.put("jywc", "解压完成");
		TalkingDataGA.onEvent("jywc",map);
	}

	@Override
	public void start() {
		System.out.println("UnZipTask 任务" + taskId + " 开始.....");
		super.start();
		AutoUpdate.eventCount("jyks");
		Map<String, String> map = new HashMap<String, String>();
		map.put("jyks", "开始解压统计");
		TalkingDataGA.onEvent("jyks",map);
       	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				doing();
			}
		});
       	thread.start();
	}

	@Override
	public void doing() {
		try {
			upZipFile(zipFile, folderPath);
		} catch (Exception e) {
			e.printStackTrace();
			AutoUpdate.eventCount("jysb");
			Map<String, String> map = new HashMap<String, String>();
			map.put("jysb", "解压失败");
			TalkingDataGA.onEvent("jysb",map);
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(
					AutoUpdate.activity, "l5_extract_failed"));
			errorCallBack(10000021);
		}
	}

	@Override
	public void retry() {
		super.retry();
		// Progress goes back to 0 before start runs a new thread over the whole archive again.
		fileSize = 0;
		unzipSize = 0;
		setCurrentProcess(0);
		setCurrenttotalProcess(0);
		start();
	}

	@Override
	public void update() {
		if (fileSize > 0) {
			// For example, 2,500,000 of 5,000,000 bytes gives 50%, and with a share of 34 the task
			// adds 17 to the overall figure. 10000024 is the code that ResourceLoader's handler
			// answers with a progress refresh.
			setCurrentProcess((int) ((double) unzipSize / fileSize * 100));
			setCurrenttotalProcess((int) ((float) getCurrentProcess() / 100
					* getTotalProcess()));
			mHandler.sendEmptyMessage(10000024);
		}
	}

	@SuppressWarnings("rawtypes")
	public int upZipFile(File zipFile, String folderPath) throws ZipException,
			IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		zfile = new ZipFile(zipFile);
		Enumeration zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[BUFF_SIZE];
		int length = 0;
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			if (!ze.isDirectory()) {
				// Directories are left out of the total, and the entry sizes are added into an
				// int.
				length += (int) ze.getSize();
			}
		}
		fileSize = length;
		/**
		 * 判断解压缩所需空间是否足够
		 */
		long needMemorySize = (long) (zipFile.length() * 2.5);
		if (needMemorySize > AutoUpdate.getCurrentAvailableMemorySize()) {
			zfile.close();
			AutoUpdate.eventCount("jysbkjbz");
			Map<String, String> map = new HashMap<String, String>();
			map.put("jysbkjbz", "解压失败空间不足");
			TalkingDataGA.onEvent("jysbkjbz",map);
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(
					AutoUpdate.activity, "l5_extract_sd_failed"), String.valueOf(needMemorySize / (1024 * 1024)));
			errorCallBack(10000021);
		} else {
			zList = zfile.entries();
			if (length > 0) {
				int nCount = 0;
				// One update per 1% of the total: 5,000,000 bytes gives an update every 50,000
				// bytes, and below 100 bytes nPerCount is 0, so every read updates.
				int nPerCount = length / 100;
				int nPerNoticeCount = 0;
				while (zList.hasMoreElements()) {
					if (!isRunning.get()) {
						return 0;
					}
					ze = (ZipEntry) zList.nextElement();
					if (ze.isDirectory()) {
						String dirstr = folderPath + ze.getName();
						// Directory paths are read again as GB2312 from their ISO-8859-1 bytes,
						// matching the handling of Chinese file names below.
						String decodedDir = new String(dirstr.getBytes("8859_1"),
								"GB2312");
						File f = new File(decodedDir);
						checkInsideFolder(desDir, f, ze.getName());
						if (!f.exists()) {
							f.mkdir();
						}
						continue;
					}
					checkInsideFolder(desDir, new File(desDir, ze.getName()), ze.getName());
					// 处理中文文件
					File outFile = new File(String.valueOf(
							AutoUpdate.getRealFileName(folderPath, ze.getName())));
					checkInsideFolder(desDir, outFile, ze.getName());
					outputStream = new BufferedOutputStream(new FileOutputStream(
							outFile));
					inputStream = new BufferedInputStream(zfile.getInputStream(ze));
					int numread;
					while ((numread = inputStream.read(buf, 0, BUFF_SIZE)) != -1) {
						outputStream.write(buf, 0, numread);
						nCount += numread;

						if ((nCount - nPerNoticeCount) >= nPerCount) {
							nPerNoticeCount = nCount;
							unzipSize = nCount;
							update();
						} else if (nCount >= length) {
							nCount = length;
							unzipSize = nCount;
							update();
						}

					}
					inputStream.close();
					outputStream.close();
				}
			}
			zfile.close();
			// 表示解压完成了
			if (zipFile != null && zipFile.exists()) {
				String configName = zipFile.getName() + "_config";
				File configFile = new File(zipFile.getParent()
						+ File.separator + configName);
				if (configFile.exists()) {
					configFile.delete();
				}
				zipFile.delete();
				// 替换本地资源版本号
				int version = AutoUpdate.getResAllVersion();
				if (version != -1) {
					AutoUpdate.config.curresver = version;
				}
				AutoUpdate.SaveLocalVer();
			}
			completedCallBack();
		}
		return 0;
	}

	private static void checkInsideFolder(File baseDir, File target, String entryName)
			throws IOException {
		// Canonical paths resolve .. and links, and the separator suffix keeps a base of /data/res
		// from accepting /data/res2/a. A failure throws ZipException, which doing turns into the
		// extract-failed prompt.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath.endsWith(File.separator)
						? basePath : basePath + File.separator)) {
			throw new ZipException("Zip entry outside destination folder: " + entryName);
		}
	}
}

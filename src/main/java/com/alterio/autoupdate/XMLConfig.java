package com.alterio.autoupdate;

/**
 * What the launcher knows of the version file and of the local resources.
 */
public class XMLConfig {
	/** Asset folder of the bundled resource zips, also the last part of dirbase. */
	public static final String RES_DIR = "res";
	/**
	 * The asset path "res/baseall.zip".
	 */
	public static final String ASSETSALLRES_BASE = RES_DIR + "/baseall.zip";

	public String verurl;
	public String testverurl;
	public String strServerMaintain;
	public String strServerOpen;
	public String apkurl;
	public String resurl;
	/** Resource folder under the storage path; the version file may name another. */
	public String dirbase = "/game/" + RES_DIR + "/";
	public String md5Apk;
	public String md5AllRes;
	public String serverip;
	public String apkUrlBase;
	public String md5ApkBase;
	public String extResUrl;
	public String md5ExtResAll;
	public String baseResUrl;
	public String md5BaseResAll;
	public String UploadIp;
	public String UploadPort;
	public String DownloadIp;
	public String DownloadPort;
	public String picurl;
	public String loginUrl;
	public String billUrl;
	public String feedbackUrl;
	public String ApkTempFile;

	public int curresver;
	public int svrresver;
	public int svrapkver;
	public int allresver;
	public int baseResVersionUpdated;
	public int baseResVersionAll;
	public int nIsServerMaintain;
	public int nIsServerOpen;
	public int section;
	public int iver;
	public int picsize;

	public String[] md5Res;
	public String[] sectionName;
	public String[] sectionIp;
	/** One slot for base version 0, until the version file names base packages. */
	public String[] md5BaseResUpdated = new String[1];
	public String[] md5Pic;

	public boolean IsConfigValid() {
		// Only the resource URL and folder are required.
		return resurl != null && dirbase != null;
	}

	public String GetResUrl() {
		return resurl;
	}

	/**
	 * The MD5 of the update package of that version, from the base list for a base install.
	 */
	public String GetMd5ResByIndex(int index) {
		// The index must lie within the chosen array, and md5Res must be set for a non-base
		// install.
		return AppStateSaved.isWithBaseRes() ? md5BaseResUpdated[index] : md5Res[index];
	}

	public void AddCurVer() {
		curresver++;
	}
}

package unnamed;

/**
 * The end of a download: the path of the downloaded file, or an error.
 */
public interface DownloadListener {
	/**
	 * path points to the downloaded file.
	 */
	void onDownloadComplete(String path);

	/**
	 * No detail about the failure is passed.
	 */
	void onDownloadError();
}

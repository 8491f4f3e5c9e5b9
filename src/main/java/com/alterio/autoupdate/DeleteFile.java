package com.alterio.autoupdate;

import java.io.File;

public class DeleteFile {

	/**
	 * Deletes the files of a folder whose names match the pattern after the last slash, where
	 * "*" stands for any text, e.g. ".../config/*.zip_config".
	 */
	public static void deleteFileWithSign(String globPath) {
		File pattern = new File(globPath);
		// e.g. "*.zip_config" becomes the regex ".*\.zip_config".
		String regex = pattern.getName().replace(".", "\\.").replace("*", ".*");
		File[] files = pattern.getParentFile().listFiles();
		// listFiles gives null when the folder is missing.
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().matches(regex)) {
					file.delete();
				}
			}
		}
	}
}

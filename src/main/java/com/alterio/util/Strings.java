package com.alterio.util;

import java.util.Locale;

public class Strings {

	/**
	 * A byte count for people, e.g. 1536 gives "1.50KB".
	 */
	public static String getUnitFileSize(long size) {
		// Locale.US keeps the dot separator; below 1024 the count stays in bytes, e.g. 512 gives
		// "512B".
		if (size >= 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		if (size >= 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		}
		return size + "B";
	}
}

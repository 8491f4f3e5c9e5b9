package com.alterio.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * State kept across runs in "config/appstate.txt" under the resource folder, e.g. which
 * resource package (RES_PACKAGE_TYPE LARGE or BASE) was installed.
 */
public class AppStateSaved {
	private static File stateFile;
	private static Properties state = new Properties();

	/**
	 * Call this before the other methods, since refresh needs the file set. dirbase ends with a
	 * slash, e.g. "/game/res/" gives sdPath + "/game/res/config/appstate.txt".
	 */
	public static void newInstance(String sdPath, String dirbase) {
		stateFile = new File(sdPath + dirbase + "config/appstate.txt");
		reset();
	}

	public static boolean isWithBaseRes() {
		// A missing key counts as not BASE.
		return "BASE".equals(state.getProperty("RES_PACKAGE_TYPE"));
	}

	public static void put(String key, String value) {
		state.setProperty(key, value);
	}

	/**
	 * Drops changes not yet saved: the state is read again from its file.
	 */
	public static void reset() {
		state = new Properties();
		// With no file yet the state stays empty; a read error is only logged.
		if (stateFile != null && stateFile.exists()) {
			try {
				InputStream in = new FileInputStream(stateFile);
				try {
					state.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the state to its file.
	 */
	public static void refresh() {
		try {
			// Creates the config folder on the first save.
			stateFile.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(stateFile);
			try {
				state.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAppStateFile() {
		// Also clears memory, so isWithBaseRes is false afterwards.
		state = new Properties();
		if (stateFile != null) {
			stateFile.delete();
		}
	}
}

/*
 * Small helpers: null-or-empty checks for strings and arrays, and a permission check.
 */
package com.alterio.util;

import android.content.pm.PackageManager;

import com.alterio.autoupdate.AutoUpdate;

public class CommonUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Whether the launcher's activity holds the permission.
	 */
	public static boolean checkPermission(String permission) {
		// Needs AutoUpdate.activity set first; the check passes for a calling process or for this
		// one.
		return AutoUpdate.activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}

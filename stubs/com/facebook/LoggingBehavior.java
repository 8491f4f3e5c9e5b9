/*
 * Stand-in for the Facebook SDK's logging switches (see Settings).
 */
package com.facebook;

public enum LoggingBehavior {
	/**
	 * There is only one value here, while the SDK has several.
	 */
	INCLUDE_ACCESS_TOKENS
}

/*
 * Stand-in for the Facebook SDK's settings: keeps the logging switches turned on.
 */
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

	/**
	 * The switch is only stored; no logging here follows it.
	 */
	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}
}

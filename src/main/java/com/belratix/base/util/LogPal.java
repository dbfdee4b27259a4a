/*
 * Static wrappers around android.util.Log that print under the tag "Storm8", put the current
 * thread's name in front, and format the pattern only when arguments are given.
 */
package com.belratix.base.util;

import android.util.Log;

public class LogPal {
	public static void d(String pattern, Object ... args) {
		log(Log.DEBUG, pattern, args);
	}

	public static void e(String pattern, Object ... args) {
		log(Log.ERROR, pattern, args);
	}

	public static String getStackTraceString(Throwable e) {
		return Log.getStackTraceString(e);
	}

	public static void i(String pattern, Object ... args) {
		log(Log.INFO, pattern, args);
	}

	public static void log(int level, String pattern, Object ... args) {
		String threadId = Thread.currentThread().getName() + ": ";
		// With no args the pattern prints as it is, so d("100%") prints "main: 100%" on the main
		// thread; with args, String.format must accept the pattern.
		if (args.length == 0) {
			Log.println(level, "Storm8", threadId + pattern);
		} else {
			Log.println(level, "Storm8", threadId + String.format(pattern, args));
		}
	}

	public static void v(String pattern, Object ... args) {
		log(Log.VERBOSE, pattern, args);
	}

	public static void w(String pattern, Object ... args) {
		log(Log.WARN, pattern, args);
	}
}

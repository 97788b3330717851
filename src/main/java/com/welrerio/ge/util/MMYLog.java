/*
 * Wraps android.util.Log so every message goes out under the fixed tag appmarket_down, with the
 * caller's tag on the first line and the message after it.
 */
package com.welrerio.ge.util;

import android.util.Log;

/**
 * 系统日志类，之后打印日志时可使用该类，不要直接用Log了。
 */
public class MMYLog {

	public static final String tag = "appmarket_down";

	/**
	 * A constant true, so each method always logs.
	 */
	public static final boolean isLoggable = true;

	public static void d(String tag, String message) {
		if (isLoggable) {
			// The parameter tag hides the field, hence MMYLog.tag for the Log tag.
			Log.d(MMYLog.tag, tag + "\n - > " + message);
		}
	}

	public static void e(String tag, String message) {
		if (isLoggable) {
			Log.e(MMYLog.tag, tag + "\n - > " + message);
		}
	}

	public static void e(String tag, Throwable tr) {
		if (isLoggable) {
			Log.e(MMYLog.tag, tag + "\n -> " + tr.getMessage(), tr);
		}
	}

	public static void i(String tag, String message) {
		if (isLoggable) {
			Log.i(MMYLog.tag, tag + "\n - > " + message);
		}
	}

	public static void v(String tag, String message) {
		if (isLoggable) {
			Log.v(MMYLog.tag, tag + "\n - > " + message);
		}
	}

	public static void w(String tag, String message) {
		if (isLoggable) {
			Log.w(MMYLog.tag, tag + "\n - > " + message);
		}
	}
}

/*
 * Wraps android.util.Log: info, verbose and debug print only while GlobalConfig.debugMode is true,
 * error always prints, and the remaining helpers forward to debug, using the DevSDK tag when no
 * tag is given.
 */
package cn.melvono.vip.feng.utils;

import android.util.Log;

/**
 * SDK 日志工具：调试模式(GlobalConfig.debugMode)下输出，错误总是输出
 */
public class Logger {

	private static final String TAG = "DevSDK";

	public static void info(String tag, String message) {
		if (GlobalConfig.debugMode) {
			// String.valueOf makes a null message print as null instead of reaching Log as null.
			Log.i(tag, String.valueOf(message));
		}
	}

	public static void verbose(String tag, String message) {
		if (GlobalConfig.debugMode) {
			Log.v(tag, String.valueOf(message));
		}
	}

	public static void debug(String tag, String message) {
		if (GlobalConfig.debugMode) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void print(String message) {
		debug(TAG, message);
	}

	public static void log(String message) {
		debug(TAG, message);
	}

	public static void log(String tag, String message) {
		debug(tag, message);
	}

	public static void logWithTag(String tag, String message) {
		debug(tag, message);
	}
}

/*
 * Static logging hooks that each take one message string; their bodies are empty, so calls have no
 * effect.
 */
package com.melsator.Lori;

public class DTLog {
	final static String TAG = DTLog.class.getSimpleName();

	public static void i(String str) {
	}

	public static void d(String str) {
	}

	public static void e(String str) {
	}
}

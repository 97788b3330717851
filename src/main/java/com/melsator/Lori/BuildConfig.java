package com.melsator.Lori;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}

package com.melsator.Lori;

public class DTGCfg {
	// Game config parameters
	public static final boolean BUILD_WITH_FULL_RES = true;
}

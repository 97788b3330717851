package com.melsator.HellOL;

public class DTGCfg
{	// Game config parameters
	public static final boolean BUILD_WITH_FULL_RES = true;

}

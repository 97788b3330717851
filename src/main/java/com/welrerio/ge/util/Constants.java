/*
 * Static values for the download storage locations, a timeout and the MD5 endpoint, all resolved
 * once when the class loads.
 */
package com.welrerio.ge.util;

import android.os.Environment;

/**
 * 常量类
 */
public class Constants {
 public final static String ORIGINAL_ROOT_DIRECTORY = Environment.getExternalStorageDirectory().toString();
 public final static String FILE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/appmarket_dwon/";

 public final static int TIME_OUT = 5 * 1000;

 public final static String SAVE_PATH = "appmarket_dwon/";
 /**
  * The server base can be overridden with the stub.server system property.
  */
 private final static String SEARCH_MASTER = System.getProperty("stub.server", "http://xmlso.appmarket.example");
 public final static String GET_SERVER_MD5 = SEARCH_MASTER + "/md5.php";
}

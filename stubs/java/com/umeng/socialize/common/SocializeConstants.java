/* Stand-in for Umeng social's com.umeng.socialize.common.SocializeConstants: the app key. */
package com.umeng.socialize.common;

public class SocializeConstants {
    public static String APPKEY = "";
}

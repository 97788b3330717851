/* Stand-in for Umeng social's com.umeng.socialize.controller.UMInfoAgent: whether a platform is authorized (token kept in the app's preferences). */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {
    static final String PREFS = "umeng_socialize_oauth";

    public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(platform.name());
    }
}

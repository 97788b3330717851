/* Stand-in for Umeng social's com.umeng.socialize.sso.QZoneSsoHandler (QQ Zone single sign-on). */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5657;

    public QZoneSsoHandler(Activity activity) {
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}

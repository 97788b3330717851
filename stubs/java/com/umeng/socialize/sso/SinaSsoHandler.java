/* Stand-in for Umeng social's com.umeng.socialize.sso.SinaSsoHandler (Sina Weibo single sign-on). */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5650;

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}

/* Stand-in for Umeng social's com.umeng.socialize.sso.TencentWBSsoHandler (Tencent Weibo single sign-on). */
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5652;

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}

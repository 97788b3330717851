/*
 * Stand-in for Umeng social's com.umeng.socialize.bean.SocializeConfig: the SSO handlers by request code and
 * the platform order; the platforms' own set-up needs nothing here (no platform is reachable).
 */
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The supportQQPlatform, supportAppPlatform, supportWXPlatform and supportWXCirclePlatform calls
 * are empty here, so no platform or SSO handler gets added, unlike Umeng, where they register that
 * platform.
 */
public class SocializeConfig {
    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
    private List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    public void closeQQZoneSso() {
        ssoHandlers.remove(QZoneSsoHandler.REQUEST_CODE);
    }

    public void closeSinaSSo() {
        ssoHandlers.remove(SinaSsoHandler.REQUEST_CODE);
    }

    public void closeTencentWBSso() {
        ssoHandlers.remove(TencentWBSsoHandler.REQUEST_CODE);
    }

    public void closeToast() {
        // the stand-in shows no toast
    }

    public void supportQQPlatform(Activity activity, String targetUrl) {
    }

    public void supportAppPlatform(Context context, SHARE_MEDIA platform, String descriptor, boolean shareImage) {
    }

    public void supportWXPlatform(Context context, String appId, String targetUrl) {
    }

    public void supportWXCirclePlatform(Context context, String appId, String targetUrl) {
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
    }

    public List<SHARE_MEDIA> getPlatformOrder() {
        return platformOrder;
    }
}

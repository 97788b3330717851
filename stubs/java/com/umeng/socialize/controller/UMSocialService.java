/*
 * Stand-in for Umeng social's com.umeng.socialize.controller.UMSocialService (share, follow, friends, OAuth).
 * No platform is reachable, so every call answers at once, not authorized / failed, unless the test's own call
 * sets another outcome: setStatus(200) makes share and follow succeed, setOauthUid(uid) makes OAuth grant
 * that uid (kept in the app's preferences, as UMInfoAgent reads), setFriends(list) answers the friends of an
 * authorized platform. What was shared and followed is recorded.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Every listener here is called synchronously, before the call returns, whereas Umeng's service
 * answers after its network requests or login screens finish.
 */
public class UMSocialService {
    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_FAILED = 40000;

    private final String descriptor;
    private SocializeConfig config = new SocializeConfig();
    private final Set<SocializeListeners.SnsPostListener> postListeners =
            new LinkedHashSet<SocializeListeners.SnsPostListener>();

    private int status = ST_CODE_FAILED;
    private String oauthUid;
    private List<UMFriend> friends;

    public String sharedText;
    public byte[] sharedImage;
    public final List<String> followed = new ArrayList<String>();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOauthUid(String uid) {
        this.oauthUid = uid;
    }

    public void setFriends(List<UMFriend> friends) {
        this.friends = friends;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setGlobalConfig(SocializeConfig config) {
        this.config = config;
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        postListeners.add(listener);
    }

    public void unregisterListener(SocializeListeners.SnsPostListener listener) {
        postListeners.remove(listener);
    }

    public void shareTo(Context context, String text, byte[] image) {
        sharedText = text;
        sharedImage = image;
        List<SHARE_MEDIA> order = config.getPlatformOrder();
        // The platform reported to listeners is the first in the config's order, or
        // SHARE_MEDIA.NULL when the order is empty; Umeng reports the platform the user actually
        // shared to.
        SHARE_MEDIA platform = order.isEmpty() ? SHARE_MEDIA.NULL : order.get(0);
        for (SocializeListeners.SnsPostListener l : new ArrayList<SocializeListeners.SnsPostListener>(postListeners)) {
            l.onStart();
            l.onComplete(platform, status, new SocializeEntity());
        }
    }

    /**
     * The uid goes straight into the preferences without any login page, and onCancel is never
     * called; Umeng first opens its authorization page or the platform's SSO.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        if (oauthUid == null) {
            listener.onError(new SocializeException("not authorized"), platform);
            return;
        }
        context.getSharedPreferences(UMInfoAgent.PREFS, Context.MODE_PRIVATE).edit()
                .putString(platform.name(), oauthUid).commit();
        Bundle value = new Bundle();
        value.putString("uid", oauthUid);
        listener.onComplete(value, platform);
    }

    public void getFriends(Context context, SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform) {
        listener.onStart();
        if (friends != null && UMInfoAgent.isOauthed(context, platform)) {
            listener.onComplete(ST_CODE_SUCCESSED, new ArrayList<UMFriend>(friends));
        } else {
            listener.onComplete(ST_CODE_FAILED, new ArrayList<UMFriend>());
        }
    }

    public void follow(Context context, SHARE_MEDIA platform, SocializeListeners.MulStatusListener listener,
            String... uids) {
        for (String uid : uids) {
            followed.add(platform + ":" + uid);
        }
        listener.onStart();
        listener.onComplete(new MultiStatus(), status, new SocializeEntity());
    }
}

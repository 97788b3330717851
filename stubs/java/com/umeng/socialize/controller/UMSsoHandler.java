/*
 * Stand-in for Umeng social's com.umeng.socialize.controller.UMSsoHandler: a platform's single sign-on,
 * answered through onActivityResult. No platform app is here, so an answer authorizes nothing.
 */
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract int getRequestCode();

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

/* Stand-in for Umeng social's com.umeng.socialize.controller.UMServiceFactory: hands out a social service. */
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService(descriptor);
    }
}

/* Stand-in for YouMi's (有米) net.youmi.android.AdManager: the SDK's set-up with the app's id and secret. */
package net.youmi.android;

import android.content.Context;

public class AdManager {
    private static AdManager instance;

    private String appId;
    private String appSecret;
    private boolean testModel;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean isTestModel) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.testModel = isTestModel;
    }
}

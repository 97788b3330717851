/*
 * init recreates any GlobalConfig cache that is null and seeds the notification id counter,
 * leaving existing values untouched, so calling it again changes nothing already set.
 */
package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.melvono.vip.feng.ad.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SDK 启动时的本地配置：准备下载/安装缓存，初始化下载通知id
 */
public class DevPrefs {

	private SharedPreferences prefs;

	private DevPrefs(Context context, String name) {
		// A null or empty name falls back to "spname", the file from which AppRegistrationTask
		// reads the counter.
		prefs = context.getSharedPreferences(
				name == null || name.length() == 0 ? "spname" : name, Context.MODE_PRIVATE);
	}

	public static DevPrefs getInstance(Context context, String name) {
		return new DevPrefs(context, name);
	}

	public void init() {
		// 上次释放时置空的缓存重新建立
		if (GlobalConfig.installingApps == null) {
			GlobalConfig.installingApps = new HashMap<String, AppInfo>();
		}
		if (GlobalConfig.installedApps == null) {
			GlobalConfig.installedApps = new HashMap<String, AppInfo>();
		}
		if (GlobalConfig.extraApps == null) {
			GlobalConfig.extraApps = new HashMap<String, AppInfo>();
		}
		if (GlobalConfig.pendingList == null) {
			GlobalConfig.pendingList = new ArrayList<Integer>();
		}
		// The counter is seeded only when missing, so ids already handed out are not reused after
		// a restart; AppRegistrationTask adds one before each use.
		if (!prefs.contains("geNotifyID")) {
			prefs.edit().putInt("geNotifyID", 49999).commit();
		}
	}
}

/*
 * Handles package-install broadcasts. When the installed package is one recorded in
 * installingApps, its AppInfo moves to installedApps with install state 1 and is written through
 * AppScoreDao. If DevInstance.isDevShowRemindScore is set, a ToastRunnable built with this
 * receiver is then posted on the main thread.
 */
package cn.melvono.vip.feng.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.melvono.vip.feng.ad.AppInfo;
import cn.melvono.vip.feng.dao.AppScoreDao;
import cn.melvono.vip.feng.ui.DevInstance;

/**
 * 监听应用安装：下载的推荐应用安装后记入数据库和已安装列表，并提示用户运行
 */
public class DevInstallGetter extends BroadcastReceiver {

	Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// The data URI of a package broadcast has the form package:<name>, so the scheme-specific
		// part is the package name.
		String packageName = intent.getData().getSchemeSpecificPart();
		Logger.debug("DevInstallGetter", "安装了应用:" + packageName);
		if (!GlobalConfig.installingApps.containsKey(packageName)) {
			return;
		}
		AppInfo app = GlobalConfig.installingApps.remove(packageName);
		app.setInstallState(1);
		new AppScoreDao(context).insertApp(app);
		GlobalConfig.installedApps.put(packageName, app);
		if (DevInstance.isDevShowRemindScore) {
			new Handler(context.getMainLooper()).post(new ToastRunnable(this));
		}
	}
}

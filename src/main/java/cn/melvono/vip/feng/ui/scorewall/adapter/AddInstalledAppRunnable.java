/*
 * Records a wall entry as installed. run() copies the entry's fields into a new AppInfo with
 * install state 1 and score state 0. It then adds that AppInfo to the static
 * GlobalConfig.installedApps map, keyed by the entry's package name, and resets the stored score
 * state through AppScoreDao. AppListAdapter starts it on a new Thread, so the database call runs
 * off the UI thread.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import cn.melvono.vip.feng.ad.AppInfo;
import cn.melvono.vip.feng.ad.WallAppInfo;
import cn.melvono.vip.feng.dao.AppScoreDao;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.Logger;

//描述：将已安装的应用加入已安装列表，并更新其在数据库中的签到状态

class AddInstalledAppRunnable implements Runnable {
    private final WallAppInfo app;
    final AppListAdapter adapter;

    AddInstalledAppRunnable(AppListAdapter adapter, WallAppInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void run() {
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(this.app.getAppName());
        appInfo.setInstallState(1);
        appInfo.setScore(this.app.getScore());
        appInfo.setAppId(String.valueOf(this.app.getAppId()));
        appInfo.setAppName(this.app.getPackageName());
        appInfo.setScoreState(0);
        appInfo.setSignType(this.app.getSignType());
        appInfo.setSignMark(this.app.getSignMark());
        appInfo.setSignAppFlag(this.app.getSignAppFlag());
        appInfo.setSignMess(this.app.getSignMess());

        // 尚未在已安装列表中时加入
        if ((GlobalConfig.installedApps != null)
                && (!GlobalConfig.installedApps.containsKey(this.app
                .getPackageName()))) {
            Logger.log(
                    "将此软件添加进已安装列表并修改此软件在数据库中的签到状态为未签到，可以签到signId:"
                            + appInfo.getSignMark());
            GlobalConfig.installedApps.put(this.app.getPackageName(), appInfo);
        }

        // Runs whether or not the map was updated, including when installedApps is null or already
        // holds the package.
        new AppScoreDao(this.adapter.context)
                .updateScoreState(appInfo.getAppName(), 0);

    }
}

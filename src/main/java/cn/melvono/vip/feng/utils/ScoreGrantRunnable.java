/*
 * Runnable carrying a score amount, a package name and a status code. When run, it notifies score
 * listeners of the added score, then updates the app entry for that package at the current
 * ClickState position with the status code.
 */
package cn.melvono.vip.feng.utils;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.scorewall.adapter.ClickState;

class ScoreGrantRunnable implements Runnable {
    private final int score;
    final InstallScoreTask outerTask;
    private final String packageName;
    private final int statusCode;

    ScoreGrantRunnable(InstallScoreTask outerTask, int score, String packageName, int statusCode) {
        this.outerTask = outerTask;
        this.score = score;
        this.packageName = packageName;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        DevInstance.listenerManager.notifyScoreAdded(score);
        DevFuns.instance.updateAppState(packageName, ClickState.position, statusCode);
    }
}

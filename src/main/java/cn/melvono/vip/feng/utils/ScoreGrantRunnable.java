package cn.melvono.vip.feng.utils;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.scorewall.adapter.ClickState;

class ScoreGrantRunnable implements Runnable {
    private final int score;
    final InstallScoreTask outerTask;
    private final String packageName;
    private final int statusCode;

    ScoreGrantRunnable(InstallScoreTask outerTask2, int score2, String packageName2, int statusCode2) {
        outerTask = outerTask2;
        score = score2;
        packageName = packageName2;
        statusCode = statusCode2;
    }

    @Override
    public void run() {
        DevInstance.listenerManager.notifyScoreAdded(score);
        DevFuns.instance.updateAppState(packageName, ClickState.position, statusCode);
    }
}

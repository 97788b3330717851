/*
 * Posted to the UI handler by AppListAdapter. When run, it shows a long toast that names the
 * configured score name, but only for sign marks 1, 2 and 4, and does nothing for any other mark.
 */
package cn.melvono.vip.feng.ui.scorewall.adapter;

import android.widget.Toast;

import cn.melvono.vip.feng.ad.WallAppInfo;
import cn.melvono.vip.feng.utils.ScoreConfig;

/* 提示运行程序一段时间后才可获取积分 */
class DelayToastRunnable implements Runnable {
    private final WallAppInfo app;
    final AppListAdapter adapter;

    DelayToastRunnable(AppListAdapter adapter, WallAppInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void run() {
        if ((this.app.getSignMark() == 2) || (this.app.getSignMark() == 1)
                || (this.app.getSignMark() == 4))
            Toast.makeText(
                    this.adapter.context,
                    "运行程序10秒之后可以获取"
                            + ScoreConfig.getInstance(this.adapter.context)
                            .getScoreName(this.adapter.context) + "哦。",
                    Toast.LENGTH_LONG).show();
    }
}

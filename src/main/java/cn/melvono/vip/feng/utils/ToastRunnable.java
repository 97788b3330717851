/*
 * Shows a long toast, built from the getter's context, saying the ScoreConfig currency can be
 * earned after the program runs 10 seconds.
 */
package cn.melvono.vip.feng.utils;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final DevInstallGetter getter;

    ToastRunnable(DevInstallGetter getter) {
        this.getter = getter;
    }

    @Override
    public void run() {
        Toast.makeText(getter.context, "运行程序10秒之后可以获取" + ScoreConfig.getInstance(getter.context).getCurrencyName(getter.context) + "哦。", Toast.LENGTH_LONG).show();
    }
}

/*
 * Keeps one InstallScoreTask thread alive for the service's lifetime; it is created and started in
 * onCreate, then stopped and interrupted in onDestroy.
 */
package cn.melvono.vip.feng.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 积分服务：存活期间运行 InstallScoreTask，统计已安装应用在前台运行的时间并领取积分
 */
public class DevJiFenService extends Service {

	private InstallScoreTask task = null;

	@Override
	public void onCreate() {
		super.onCreate();
		task = new InstallScoreTask(this);
		task.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and starts a new task.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		task.stopTask();
		task.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Shows a "downloading, please wait" toast on the UI thread, then runs the register step of one
 * AppRegistrationTask on the AsyncTask background thread instead of starting that task as its own
 * thread. Each constructor maps its arguments onto one AppRegistrationTask constructor, and the
 * toast reads that task's context and name.
 */
package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 推荐应用（单个/多个推荐、积分浮层、积分墙）的下载：提示后在后台交给 AppRegistrationTask
 */
public class AppRegisterTask extends AsyncTask<Void, Void, Boolean> {

	private final AppRegistrationTask task;

	/**
	 * 单个/多个推荐、积分浮层
	 */
	public AppRegisterTask(Context context, Bitmap icon, String name, String comment,
			String downloadUrl, String packageName, int appId, String score, int signType,
			int signMark, String signId, String signMess, int signStatus) {
		task = new AppRegistrationTask(context, name, comment, downloadUrl, icon, packageName,
				appId, signId, signType, signMark, signMess, null, signStatus);
		// The first AppRegistrationTask constructor takes no score, so it is set on the field
		// here, before register copies it into the AppInfo.
		task.score = score;
	}

	/**
	 * 积分墙
	 */
	public AppRegisterTask(Context context, Bitmap icon, String name, String description,
			String downloadUrl, String packageName, int appId, String score, int signType,
			int signMark, int signAppFlag, String signMess, int rewardFlag) {
		task = new AppRegistrationTask(context, name, description, downloadUrl, icon,
				packageName, appId, score, signType, signMark, signAppFlag, signMess, rewardFlag);
	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(task.context, "正在下载" + task.name + "，请稍候...", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// register returns as soon as the download is handed to the service or parked to wait for
		// the binding, so the result is always true and says nothing about the download outcome.
		task.register();
		return true;
	}
}

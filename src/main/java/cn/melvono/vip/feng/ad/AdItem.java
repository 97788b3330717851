/*
 * Holds the data for one ad entry and launches its click task. start sets running to true and
 * executes an AdClickTask only when running is false. The task sets running back to false when it
 * finishes, so calls made while a task is pending do nothing.
 */
package cn.melvono.vip.feng.ad;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 广告条目
 * 
 */
public class AdItem {
	/**
	 * A server response equal to this value is treated as "no data" by AdClickTask.parseAppId.
	 */
	String nullMarker = "Null";
	int appId;
	/**
	 * Chooses the action in AdClickTask.runTask: 1 is download registration, 2 opens url, and
	 * anything else opens the list.
	 */
	int urlType;
	String url;
	String appName;
	String appDesc;
	Bitmap icon;
	String packageName;
	String signId; // 应用签名ID
	String signMess; // 应用签名信息
	String signDetail;
	int signType; // 应用类型
	int signMark; // 广告标识
	int signState; // 应用签名标识

	boolean running; // 条目状态

	/**
	 * 条目构造
	 * 
	 * @param appId
	 * @param urlType
	 * @param url
	 * @param appName
	 * @param appDesc
	 * @param icon
	 */
	public AdItem(int appId, int urlType, String url, String appName,
			String appDesc, Bitmap icon, String packageName, String signId,
			int signType, int signMark, String signMess, String signDetail,
			int signState) {
		this.appId = appId;
		this.urlType = urlType;
		this.url = url;
		this.appName = appName;
		this.appDesc = appDesc;
		this.icon = icon;
		this.packageName = packageName;
		this.signId = signId;
		this.signType = signType;
		this.signMark = signMark;
		this.signMess = signMess;
		this.signDetail = signDetail;
		this.signState = signState;
		this.running = false;
	}

	public String getAppName() {
		return appName;
	}


	/**
	 * 开始
	 */
	public void start(Context c) {
		// The flag is set before execute, so a second call made before onPostExecute returns
		// without starting another task.
		if (!running) {
			running = true;
			new AdClickTask(this, c).execute();
		}
	}

}

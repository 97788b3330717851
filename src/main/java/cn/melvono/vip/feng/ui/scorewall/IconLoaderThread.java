/*
 * Loads one wall app's icon on its own thread and posts it to the DevFuns handler as message 5,
 * with the group index in arg1. The message carries a fresh WallAppInfo holding only the package
 * name and the bitmap, so the receiver has to match the app by package name. A missing URL or a
 * failed load ends the thread silently, with no message.
 */
package cn.melvono.vip.feng.ui.scorewall;

import android.graphics.Bitmap;

import cn.melvono.vip.feng.ad.WallAppInfo;
import cn.melvono.vip.feng.utils.DrawableUtil;

/**
 * 后台加载积分墙应用图标，加载完成后交给 ScoreWallHandler（消息 5）
 */
public class IconLoaderThread extends Thread {

	private final DevFuns funs;
	private final WallAppInfo app;
	private final int group;

	public IconLoaderThread(DevFuns funs, WallAppInfo app, int group) {
		this.funs = funs;
		this.app = app;
		this.group = group;
	}

	@Override
	public void run() {
		String url = app.getIconUrl();
		if (url == null || url.length() == 0) {
			return;
		}
		// Runs on this worker thread; the result reaches the UI only through the handler message.
		Bitmap icon = DrawableUtil.getInstance().loadBitmap(funs, null, url);
		if (icon != null) {
			WallAppInfo loaded = new WallAppInfo();
			loaded.setPackageName(app.getPackageName());
			loaded.setIcon(icon);
			funs.handler.obtainMessage(5, group, 0, loaded).sendToTarget();
		}
	}
}

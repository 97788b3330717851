/*
 * Lazily created single instance that reports the screen's pixel size through an Activity's window
 * manager and converts dip values to pixels using the display density.
 */
package cn.melvono.vip.feng.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

	private static DisplayUtil instance = null;

	private DisplayUtil() {
	}

	public static DisplayUtil getInstance() {
		if (instance == null) {
			instance = new DisplayUtil();

		}
		return instance;
	}

	/**
	 * 获取手机屏幕的高度
	 */
	public int getScreenHeight(final Context context) {

		// The context must be an Activity; any other Context fails this cast with a
		// ClassCastException.
		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();

		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * 获取手机屏幕的宽度
	 */
	public int getScreenWidth(final Context context) {

		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();

		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 将像素单位由dip转换成px
	 */
	public int dip2px(Context context, int dip) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px.
		return (int) (dip * metrics.density + 0.5f);
	}

}

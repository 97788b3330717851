/*
 * Shows the SDK version from DevInstance in a short Toast when the view is long-pressed.
 */
package cn.melvono.vip.feng.ui.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.melvono.vip.feng.ui.DevInstance;

/**
 * 长按推荐文字显示 SDK 版本号
 */
public class VersionClickListener implements View.OnLongClickListener {

	private final Context context;

	public VersionClickListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(context, "版本号：" + DevInstance.getInstance().getDevVersion(),
				Toast.LENGTH_SHORT).show();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}

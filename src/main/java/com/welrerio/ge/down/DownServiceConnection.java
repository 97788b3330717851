/*
 * Receives the bind result for the download service and stores or clears the service reference on
 * the activity, which the click listeners check for null before use.
 */
package com.welrerio.ge.down;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrerio.ge.service.DownService;

/**
 * 下载服务绑定回调
 */
class DownServiceConnection implements ServiceConnection {
	DownServiceConnection(MainActivity activity) {
		super();
		this.activity = activity;
	}

	private final MainActivity activity;

	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		activity.log("服务绑定成功");
		// The cast assumes the binder is a DownService.DownServiceBinder; any other binder type
		// throws ClassCastException.
		DownService.DownServiceBinder binder=(DownService.DownServiceBinder)iBinder;
		activity.downService=binder.getDownService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.log("下载服务绑定失败");
		activity.downService = null;
	}
}

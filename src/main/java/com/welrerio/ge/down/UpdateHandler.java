/*
 * Handles message 1 on the main thread by replacing the message view text with the full
 * accumulated log; every other message code is ignored.
 */
package com.welrerio.ge.down;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	final MainActivity activity;
	UpdateHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivity.UPDATE_DOWN_MESS: // 更新下载信息
				activity.tv_down_mess.setText(activity.logBuilder.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

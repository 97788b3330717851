/*
 * Handler bound to the looper it is given, which initialize passes as the main looper. Its
 * handleMessage discards every message, so it serves only to post Runnables.
 */
package cn.melvono.vip.feng.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UiHandler extends Handler {

	final DevInstance owner;

	public UiHandler(DevInstance aGeInstance, Looper loop) {
		super(loop);

		this.owner = aGeInstance;
	}

	@Override
	public void handleMessage(Message msg) {

	}

}

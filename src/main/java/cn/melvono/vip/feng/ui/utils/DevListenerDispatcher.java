/*
 * Fans SDK events out to every registered DevListener on the main thread. Each notify method wraps
 * its callback in a Runnable. dispatch runs it at once when already on the main thread, and
 * otherwise posts it to a main-looper Handler.
 */
package cn.melvono.vip.feng.ui.utils;

import android.os.Handler;
import android.os.Looper;

import cn.melvono.vip.feng.ui.info.DevOnlyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 SDK 事件分发给所有监听者（在主线程回调）
 */
public class DevListenerDispatcher {

	private final List<DevListener> listeners = new ArrayList<DevListener>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void addListener(DevListener listener) {
		// Null and repeated listeners are ignored, so each listener receives every event once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	private void dispatch(Runnable r) {
		// On the main thread the callbacks run synchronously, before the notify call returns; from
		// other threads they run later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	public void notifyInfoLoaded(final List list) {
		dispatch(new Runnable() {
			public void run() {
				// Iterating over a copy lets a listener register another listener during its own
				// callback without breaking the loop.
				for (DevListener l : new ArrayList<DevListener>(listeners)) {
					l.onDumutipleInfo(list);
				}
			}
		});
	}

	public void notifyInfoLoaded(final DevOnlyInfo info) {
		dispatch(new Runnable() {
			public void run() {
				for (DevListener l : new ArrayList<DevListener>(listeners)) {
					l.onSingleInfo(info);
				}
			}
		});
	}

	public void notifyError(final String message) {
		dispatch(new Runnable() {
			public void run() {
				for (DevListener l : new ArrayList<DevListener>(listeners)) {
					l.onDevFailed(message);
				}
			}
		});
	}

	public void notifyScoreAdded(final int score) {
		dispatch(new Runnable() {
			public void run() {
				for (DevListener l : new ArrayList<DevListener>(listeners)) {
					l.onDevSucceed(score);
				}
			}
		});
	}
}

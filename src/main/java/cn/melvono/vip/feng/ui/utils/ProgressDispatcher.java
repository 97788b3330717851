/*
 * Relays download percentages for a package to registered listeners, such as an open score wall.
 * The calls are always posted to the main looper, so notifyProgress may come from any thread and
 * listeners update views directly.
 */
package cn.melvono.vip.feng.ui.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载进度分发：把应用的下载进度(百分比)在主线程交给登记的监听者（如积分墙）
 */
public class ProgressDispatcher {

	public interface ProgressListener {
		void onProgress(String packageName, int percent);
	}

	private final List<ProgressListener> listeners = new ArrayList<ProgressListener>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void addListener(ProgressListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ProgressListener listener) {
		// DevFuns calls this in onDestroy, so a closed wall receives no more progress.
		listeners.remove(listener);
	}

	public void notifyProgress(final String packageName, final int percent) {
		// The call is posted even when it comes from the main thread, so onProgress always runs
		// after notifyProgress has returned.
		handler.post(new Runnable() {
			public void run() {
				// The copy lets a listener call removeListener inside onProgress.
				for (ProgressListener l : new ArrayList<ProgressListener>(listeners)) {
					l.onProgress(packageName, percent);
				}
			}
		});
	}
}

/*
 * Carries one progress sample from the download callback to the handler thread and shows it as
 * speed text, downloaded/total sizes and progress bar values.
 */
package com.welrerio.ge.down;

/**
 * 在主线程更新下载速度和进度条
 */
class ProgressRunnable implements Runnable {
	final DownStatusListener listener;

	ProgressRunnable(DownStatusListener listener, int speed, int prog,
			int fileSize) {
		this.listener = listener;
		this.speed = speed;
		this.prog = prog;
		this.fileSize = fileSize;
	}

	private final int speed;
	private final int prog;
	private final int fileSize;

	@Override
	public void run() {
			// Integer division truncates, so 1500 bytes per second shows as 1KB/S.
			String downSpeed = (speed / 1024) + "KB/S";
			String downSize = MainActivity.round(prog)+ "/" + MainActivity.round(fileSize);
			listener.activity.tv_downSpeed.setText(downSpeed + "      " + downSize);
			listener.activity.pb_downloadbar.setMax(fileSize);
			listener.activity.pb_downloadbar.setProgress(prog);
	}
}

package com.welrerio.ge.down;

/**
 * 在主线程更新下载速度和进度条
 */
class ProgressRunnable implements Runnable {
	final DownStatusListener $this;

	ProgressRunnable(DownStatusListener that, int speed, int prog,
			int fileSize) {
		$this = that;
		this.speed = speed;
		this.prog = prog;
		this.fileSize = fileSize;
	}

	private final int speed;
	private final int prog;
	private final int fileSize;

	@Override
	public void run() {
			String downSpeed = (speed / 1024) + "KB/S";
			String downSize = MainActivity.round(prog)+ "/" + MainActivity.round(fileSize);
			$this.activity.tv_downSpeed.setText(downSpeed + "      " + downSize);
			$this.activity.pb_downloadbar.setMax(fileSize);
			$this.activity.pb_downloadbar.setProgress(prog);
	}
}

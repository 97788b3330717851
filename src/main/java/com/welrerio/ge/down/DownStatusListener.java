/*
 * Turns download service callbacks into UI updates: most events append a line to the activity's
 * logBuilder and send message 1, which UpdateHandler handles by copying the whole log into the
 * message view. Progress events instead post a ProgressRunnable to the same handler, which updates
 * the speed text and progress bar without touching the log. setDownListener registers a new
 * instance on the service before each download request.
 */
package com.welrerio.ge.down;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.listener.DownLoadListener;

import java.util.Queue;

/**
 * 下载状态回调，把信息写入日志并通知界面更新（消息 1）
 */
class DownStatusListener implements DownLoadListener {

	final MainActivity activity;

	DownStatusListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onDownProgressChange(DownBean bean, int speed, int prog, int fileSize) {
		// The values are captured in the runnable so that the view update runs on the handler's
		// thread rather than on the caller's.
		activity.handler.post(new ProgressRunnable(this,speed,prog,fileSize));
	}

	@Override
	public void onDownCancel(DownLoaderBean bean, int type) {
		// Also logs whether the service still reports running work; this reads downService, so it
		// relies on the service still being bound.
		activity.logBuilder.append(bean.getId() + " 号下载空间，暂停下载元素："
				+ bean.getDownBean().getTitle() + "\n" + "   下载服务还有下载任务："
				+ activity.downService.isDownServiceDowning() + "\n");
		activity.sendMessage(MainActivity.UPDATE_DOWN_MESS);
	}

	@Override
	public void onDownError(DownBean bean, int errorType) {
		activity.logBuilder.append(bean.getTitle() + " 下失败，错误类型为: "
				+ errorType + "\n");
		activity.sendMessage(MainActivity.UPDATE_DOWN_MESS);
	}

	@Override
	public void onDownFinish(DownBean bean) {
		activity.logBuilder.append(bean.getTitle() + " 下载完成" + "\n");
		activity.sendMessage(MainActivity.UPDATE_DOWN_MESS);
	}

	@Override
	public void onDownQueueChange(Queue queue,int number,DownBean bean,
			int queueChangeType) {
		// Only offer and poll changes are logged; any other change type leaves the log and view
		// untouched.
		switch (queueChangeType) {
		case DownLoadListener.QUEUE_CHANGE_TYPE_OFFER:
			activity.logBuilder.append( bean.getTitle() + " 成功加入下载队列" + "\n");
			activity.sendMessage(MainActivity.UPDATE_DOWN_MESS);
			break;
		case DownLoadListener.QUEUE_CHANGE_TYPE_POLL:
			activity.logBuilder.append( bean.getTitle() + " 被分配到到 " + number + " 下载空间" + "\n");
			activity.sendMessage(MainActivity.UPDATE_DOWN_MESS);
			break;
		}
	}

	@Override
	public void onDownRefused(Queue queue, DownBean bean,
			int refusedType) {
		switch (refusedType) {
		case DOWN_BEAN_DOWNGING:
			activity.logBuilder.append( bean.getTitle() + "  正在下载，无须添加" + "\n");
			activity.sendMessage(MainActivity.UPDATE_DOWN_MESS);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownStart(Queue queue,DownLoaderBean bean) {
		DownBean downBean = bean.getDownBean();
		activity.logBuilder.append(bean.getId()+ " 号下载空间，下载元素 : "+ downBean.getTitle()+ " 开始！" + "\n");
		activity.sendMessage(MainActivity.UPDATE_DOWN_MESS);
	}

	@Override
	public void onDownVerificationEggs(DownLoaderBean downLoaderBean) {
		//do nothing
	}
	@Override
	public void onVerifyMd5(DownBean downBean) {
		//do nothing
	}
}

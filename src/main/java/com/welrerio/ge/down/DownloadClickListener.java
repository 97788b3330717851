/*
 * When the service is bound, builds a DownBean from the two input fields plus fixed package, type
 * and path values, registers the status listener, then hands the bean to the service.
 */
package com.welrerio.ge.down;

import android.view.View;

import com.welrerio.ge.adapter.DwonloadAPKThreadDBAdapter;
import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.util.Constants;

class DownloadClickListener implements View.OnClickListener {
	final MainActivity activity;
	DownloadClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		if (activity.downService != null) {
			String index=activity.edit.getText().toString();
			activity.downBean=new DownBean();
			activity.downBean.setId(index);
			//下载APP包名
			activity.downBean.setPackageName("com.example.market.ui");
			//设置文件后缀
			activity.downBean.setPostfix(".apk");
			//设置保存路径
			activity.downBean.setSavePath(Constants.FILE_DOWNLOAD_PATH);
			//设置APK名称
			activity.downBean.setTitle(activity.title.getText().toString() + index);
			//下载地址
			activity.downBean.setLink(System.getProperty("stub.server", "http://download.example") + "/mpk/313750");
			activity.downBean.setDataType(DwonloadAPKThreadDBAdapter.DATA_TYPE_MPK);
			//保存APK名称
			activity.downBean.setSaveFileName(activity.downBean.getId() + "_" + activity.downBean.getTitle() + activity.downBean.getPostfix());
			// The listener is set before down so that callbacks for this request are already
			// routed to the UI.
			activity.setDownListener();
			activity.downService.down(activity.downBean);
		}
	}
}

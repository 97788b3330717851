package cn.melvono.vip.feng.ui.utils;

import cn.melvono.vip.feng.ui.info.DevOnlyInfo;

import java.util.List;

/**
 * SDK 回调接口
 */
public interface DevListener {

	/** 获取积分失败 */
	void onDevFailed(String message);

	/** 获得积分 */
	void onDevSucceed(int score);

	/** 多个应用信息加载完成(DevMoreInfo 列表) */
	void onDumutipleInfo(List list);

	/** 单个应用信息加载完成 */
	void onSingleInfo(DevOnlyInfo info);
}

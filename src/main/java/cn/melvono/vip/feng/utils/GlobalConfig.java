package cn.melvono.vip.feng.utils;

import cn.melvono.vip.feng.ad.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 全局配置与缓存
 */
public class GlobalConfig {

	/** 调试模式(输出日志) */
	public static boolean debugMode = false;

	/** 默认积分 */
	public static int defaultScore = 0;

	/** 通知栏默认图标 */
	public static int defaultIcon = 0;

	/** 每个广告服务器请求附带的参数 */
	public static String queryParams = "";

	/** 正在下载安装的应用 包名 -> 应用 */
	public static Map<String, AppInfo> installingApps = new HashMap<String, AppInfo>();

	/** 已安装待领积分的应用 包名 -> 应用 */
	public static Map<String, AppInfo> installedApps = new HashMap<String, AppInfo>();

	/** 需要重新获取积分的应用 包名 -> 应用 */
	public static Map<String, AppInfo> extraApps = new HashMap<String, AppInfo>();

	/** 未完成的下载通知id */
	public static List<Integer> pendingList = new ArrayList<Integer>();
}

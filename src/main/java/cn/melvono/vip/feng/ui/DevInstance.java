/*
 * A launcher Activity that sets up and tears down the ad and score components. onCreate sets the
 * layout and calls initDev. initDev calls initialize first, which fills the static context, score
 * config, uiHandler and listener dispatcher. Only after that does it call the setters and loaders
 * that rely on them. Much of the state is static, including context, DEVUID, DEVPID, the feature
 * flags, uiHandler and listenerManager, and other classes such as AdClickTask read it. onDestroy
 * calls finalize(Context), which unbinds the download service, unregisters the install receiver,
 * stops DevJiFenService and clears the GlobalConfig caches. The object returned by getInstance is
 * separate from the Activity the system creates, and its instance fields such as devscoreUtil stay
 * null unless initialize runs on it.
 */
package cn.melvono.vip.feng.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.melvono.vip.feng.ui.info.DevMoreInfo;
import cn.melvono.vip.feng.ui.info.DevOnlyInfo;
import cn.melvono.vip.feng.ui.inter.InterDevView;
import cn.melvono.vip.feng.ui.mini.MiniDevView;
import cn.melvono.vip.feng.ui.popup.PopupManager;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.utils.AnimationFactory;
import cn.melvono.vip.feng.ui.utils.DevListener;
import cn.melvono.vip.feng.ui.utils.DevListenerDispatcher;
import cn.melvono.vip.feng.ui.utils.ProgressDispatcher;
import cn.melvono.vip.feng.utils.AppRegistrationTask;
import cn.melvono.vip.feng.utils.DeviceInfoTask;
import cn.melvono.vip.feng.utils.DevInstallGetter;
import cn.melvono.vip.feng.utils.DevJiFenService;
import cn.melvono.vip.feng.utils.DevPrefs;
import cn.melvono.vip.feng.utils.GlobalConfig;
import cn.melvono.vip.feng.utils.Logger;
import cn.melvono.vip.feng.utils.ScoreConfig;

import com.melsator.Lori.R;
import com.welrerio.ge.service.DownService;

import java.util.List;

public class DevInstance extends Activity implements DevListener {

	/**
	 * Animation type codes passed to loadInterDev; the DEVMINI group below serves loadMiniDev.
	 */
	public static final int DEVINTERFADE = 2;
	public static final int DEVINTERLEFT = 1;
	public static final int DEVINTERSPACEY = 4;
	public static final int DEVINTERSPACEZ = 3;
	public static final int DEVINTERUP = 0;
	public static final int DEVMINIFADE = 2;
	public static final int DEVMINILEFT = 1;
	public static final int DEVMINISPACE = 3;
	public static final int DEVMINIUP = 0;

	public static final int DEV_DOWN_STYLE_SYSTEM = 0; // 系统样式
	public static final int DEV_DOWN_STYLE_CUSTOM = 1; // 自定义样式

	/**
	 * Holds DEV_DOWN_STYLE_SYSTEM or DEV_DOWN_STYLE_CUSTOM as set by setDownProgressStyle.
	 */
	public static int DEV_DOWN_STYLE;

	/**
	 * Empty until initialize fills it from DeviceInfoTask. AdClickTask uses it to build request
	 * URLs, and the value "10000" selects the test branch in initialize.
	 */
	public static String DEVUID = "";
	public static String DEVPID = "";
	/**
	 * 积分墙和间接积分总开关 默认开启 true 开 false关
	 */
	public static boolean isDevOpenIntegralWallScore = true;

	public static int isDevIntegraWallOrNormalGE = 0;
	public static boolean isDevShowRemindScore = true;
	public static boolean isDevOpenList = false;
	public static boolean isDevOpenTest = false;
	public static String requestMessage = null;

	/**
	 * Set only in initialize; loadFuns, clearDownCache and onDevFailed read it, so calling them
	 * before initialize fails with a null context.
	 */
	private static Context context = null;

	public static UiHandler uiHandler = null;

	public static DevListenerDispatcher listenerManager = null;

	public static DownService downService = null;

	private static DevInstance geInstance = null;

	private DevOnlyInfo devSinInfo = null;

	private DevMoreInfo devDumInfo = null;

	MiniDevView devMini = null;

	InterDevView devInter = null;

	private PopupManager devpopConstroller = null;

	private DeviceInfoTask devDevice = null;

	private ScoreConfig devscoreUtil = null;

	private DevInstallGetter reciver = null;

	/**
	 * 构造函数设置为私有，必须通过单例模式进行实例化
	 */
	public DevInstance() {

	}

	private void log(String s) {
		Logger.info("GEInstance", s);
	}

	/**
	 * 获取Dev单例对象
	 * 
	 * @return
	 */
	public static DevInstance getInstance() {
		// Created on first call and reused afterward.
		if (geInstance == null) {
			geInstance = new DevInstance();
		}
		return geInstance;
	}

	/**
	 * 设置列表应用墙皮肤样式
	 * 
	 * @param name
	 */
	public void setListSkin(String name) {
		DevFuns.listSkin = name;
	}

	/**
	 * 设置列表应用墙标题名称
	 * 
	 * @param name
	 */
	public void setListName(String name) {
		DevFuns.listName = name;
	}

	/**
	 * 加载二级列表
	 */
	public static void loadFuns() {
		// Static so AdClickTask and FunsClickListener can open the list without an instance; it
		// starts DevFuns from the context stored by initialize.
		Intent intent = new Intent(context, DevFuns.class);

		context.startActivity(intent);

	}

	/**
	 * 结束积分服务
	 */
	private void stopGetScoreTask() {
		Intent serviceIntent = new Intent(context, DevJiFenService.class);
		context.stopService(serviceIntent);
	}

	/**
	 * 反注册广播
	 * 
	 * @param mContext
	 */
	private void unRegistReciver(Context mContext) {
		// Resetting to null makes a second call skip unregistering, which would otherwise throw
		// for a receiver that is no longer registered.
		if (reciver != null) {
			mContext.unregisterReceiver(reciver);// 反注册广播
			reciver = null;
		}
	}

	/**
	 * 解除服务绑定
	 * 
	 * @param context
	 */
	private void unbindService(Context context) {
		try {

			if (downService != null) {
				// Pending downloads are cancelled before the connection is unbound.
				downService.cancelAll();
			}

			if (AppRegistrationTask.connection != null) {
				Logger.verbose("GENotifiDownLoader", "unbindService");
				context.unbindService(AppRegistrationTask.connection);
				// Clearing the static connection sends later calls to the else branch instead of
				// unbinding twice.
				AppRegistrationTask.connection = null;
			} else {
				Logger.verbose("GENotifiDownLoader", "conn is null >>"
						+ AppRegistrationTask.connection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增分
	 * 
	 * @param s
	 * @return
	 */
	public boolean addScore(int s) {
		// Delegates to ScoreConfig and needs initialize to have run on this same object, or
		// devscoreUtil is null.
		return devscoreUtil.addScore(context, s);

	}

	/**
	 * 关闭积分浮层
	 */
	public void closePopGe() {
		devpopConstroller.dismiss();
	}

	/**
	 * 释放资源：解绑服务、反注册广播、结束积分服务、清空缓存
	 */
	public void finalize(Context context) {
		// An overload taking a Context, not Object.finalize(). Steps run in order: unbind the
		// service, unregister the receiver, stop the score service, then clear the caches.
		unbindService(context);// 解绑服务
		unRegistReciver(context);// 反注册广播
		stopGetScoreTask();// 结束积分服务
		clearDownCache();// 清空缓存
	}

	/**
	 * 清空下载的缓存
	 */
	private void clearDownCache() {

		// Each list is cleared and set to null only when it is non-empty, so an empty list stays
		// allocated.
		if (GlobalConfig.installingApps != null
				&& GlobalConfig.installingApps.size() > 0) {// 置空缓存的列表
			GlobalConfig.installingApps.clear();
			GlobalConfig.installingApps = null;
		}
		if (GlobalConfig.installedApps != null
				&& GlobalConfig.installedApps.size() > 0) {// 置空缓存的列表
			GlobalConfig.installedApps.clear();
			GlobalConfig.installedApps = null;
		}
		if (GlobalConfig.extraApps != null && GlobalConfig.extraApps.size() > 0) {// 置空缓存的列表
			GlobalConfig.extraApps.clear();
			GlobalConfig.extraApps = null;
		}

		if (GlobalConfig.pendingList != null
				&& GlobalConfig.pendingList.size() > 0) {// 置空缓存的表
			// Uses the static context, not the method parameter, to cancel each pending
			// notification id before the list is dropped.
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < GlobalConfig.pendingList.size(); i++) {
				nm.cancel(GlobalConfig.pendingList.get(i));// 清除未完成的下载通知
			}
			GlobalConfig.pendingList.clear();
			GlobalConfig.pendingList = null;
		}

	}

	/**
	 * 获取积分接口默认积分
	 * 
	 * @return
	 */
	public int getDefalutScore() {
		return devscoreUtil.getDefaultScore();
	}

	/**
	 * 获取接口版本号
	 * 
	 * @return
	 */
	public String getDevVersion() {
		return "1.3.5";
	}

	/**
	 * 返回开发者累计积分
	 * 
	 * @return
	 */
	public int getScore() {
		return devscoreUtil.getScore(context);

	}

	/**
	 * 返回积分单位比例
	 * 
	 * @return
	 */
	public float getScoreParam() {
		return devscoreUtil.getScoreParam(context);
	}

	/**
	 * 获取积分单位
	 * 
	 * @return
	 */
	public String getScoreUnit() {
		return devscoreUtil.getScoreUnit(context);
	}

	protected void initDev() {
		// Must come first, because the later calls use devscoreUtil, listenerManager, uiHandler
		// and the static context that it sets.
		initialize(DevInstance.this, "YOUR_APP_KEY", "YOUR_APP_CODE");
		
		setDownProgressStyle(DEV_DOWN_STYLE_SYSTEM);

		setTestMode(true);// 是否打开测试模式

		setOnDevListener(this);// 设置监听对象

		setNotificationIcon(R.drawable.melsator);// 设置通知栏图标

		setOpenIntegralWall(true);// 设置是否开启积分墙，默认开启（true为打开）

		setScoreRemind(true);// 设置是否开启间接积分提示，默认开启（true为打开）

		openFunsByAnyClick(false);// 大赚处任何点击响应是否跳转积分应用墙，默认关闭（true为打开）

		setSocreUnit("金蛋");// 设置积分单位 ,如：积分，钻石，金币

		setScoreParam(10);// 设置积分单位兑换人民币比例

		// Writes 300 to the stored score only on the first launch; see setDefalutScore.
		setDefalutScore(300);// 设置默认积分

		loadOneInfo(true, true);// 调用加载单个信息数据接口

		loadP();// 加载积分浮层

		loadManyInfo(15, true);// 调用加载多个信息数据接口（积分应用墙）

		loadMiniDev(15, DEVMINIFADE, (LinearLayout) findViewById(R.array.payeco_month));// 调用加载右下角迷你广告接口

		// Runs after loadMiniDev because the setter does nothing while devMini is null; 0xffff0000
		// is opaque red in ARGB.
		setMiniBackColor(0xffff0000);// 设置迷你广告背景颜色

		setMiniTextColor(0xff00ff00);// 设置迷你广告文字颜色

		// Posted through uiHandler, so the visibility change happens later on the main looper.
		setMiniVisible(View.VISIBLE);// 设置隐藏还是显示

		loadInterDev(15, DEVINTERSPACEZ, (LinearLayout) findViewById(R.array.beijin_province_item));// 加载插屏广告数据

		setInterVisible(View.VISIBLE);// 设置插屏是否可见

		Button button = (Button) findViewById(R.array.province_item);

		button.setOnClickListener(new FunsClickListener(this));
	}

	/**
	 * 初始化接口
	 */
	public void initialize(Context context, String key,
			String appcode) {
		DevInstance.context = context;

		GlobalConfig.debugMode = false;

		devscoreUtil = ScoreConfig.getInstance(DevInstance.context);

		// Bound to the main looper, so tasks posted to it run on the UI thread.
		uiHandler = new UiHandler(this, context.getMainLooper());

		// Reset here; setDefalutScore later sets the value used for this session.
		GlobalConfig.defaultScore = 0;

		listenerManager = new DevListenerDispatcher();

		DevFuns.progressDispatcher = new ProgressDispatcher();

		devDevice = new DeviceInfoTask(context, key, appcode);

		devDevice.buildDeviceJson(context.getPackageName());// 关联应用包名

		devDevice.execute();

		/*
		 * 初始化后设置设备id，应用id
		 */
		DEVUID = devDevice.resolveUid();

		DEVPID = devDevice.resolvePid();

		/*
		 * 监听安装广播
		 */
		reciver = new DevInstallGetter();

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);

		// Package broadcasts carry package: data URIs, so the filter needs this scheme to match
		// them.
		intentFilter.addDataScheme("package");

		intentFilter.setPriority(Integer.MAX_VALUE);

		DevInstance.context.registerReceiver(reciver, intentFilter);

		DevPrefs.getInstance(DevInstance.context, "").init();

		AnimationFactory.getInstance().initAll();

		// A test id resets the score to 0 and stores testID true; any other id stores false. On a
		// first launch, setDefalutScore later overwrites the 0 with the default.
		if (DEVUID.equals("10000")) {// 测试

			setScore(0);
			DevInstance.context.getSharedPreferences("spname", Context.MODE_PRIVATE).edit()
					.putBoolean("testID", true).commit();

		} else {
			DevInstance.context.getSharedPreferences("spname", Context.MODE_PRIVATE).edit()
					.putBoolean("testID", false).commit();
		}

		Intent serviceIntent = new Intent(DevInstance.context,
				DevJiFenService.class);

		// Started here and stopped by stopGetScoreTask during finalize.
		DevInstance.context.startService(serviceIntent);
	}

	/**
	 * 加载插屏广告
	 */
	public void loadInterDev(int model, int animationType, LinearLayout layout) {
		devInter = new InterDevView(context, model, animationType, layout);
		devInter.execute();
	}

	/**
	 * 加载多个应用数据（相对前一个接口内容排列较多）
	 * 
	 * @param model
	 * @param isRequlerScreen
	 */
	public void loadManyInfo(int model, boolean isRequlerScreen) {

		devDumInfo = new DevMoreInfo(context, model);

		// Passes the screen-mode flag to the loader before execute starts it.
		devDumInfo.useNormalScreen(isRequlerScreen);

		devDumInfo.execute();

	}

	/**
	 * 加载右下角迷你广告(动画模式：位置，透明度，间距)
	 */

	public void loadMiniDev(int model, int animationType, LinearLayout layout) {
		devMini = new MiniDevView(context, model, animationType, layout, Color.TRANSPARENT, Color.WHITE);
		devMini.execute();
	}

	/**
	 * 加载单个应用信息
	 * 
	 * @param isLoadImage
	 * @param isRequlerScreen
	 */
	public void loadOneInfo(boolean isLoadImage, boolean isRequlerScreen) {

		devSinInfo = new DevOnlyInfo(context);

		devSinInfo.openImageLoader(isLoadImage);

		devSinInfo.useNormalScreen(isRequlerScreen);

		devSinInfo.execute();

	}

	/**
	 * 加载积分浮层
	 */
	public void loadP() {
		devpopConstroller = PopupManager.getInstance(context);
	}

	/**
	 * 减分
	 * 
	 * @param s
	 * @return
	 */
	public boolean minusScore(int s) {

		return devscoreUtil.minusScore(context, s);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_launcher);
		initDev();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the service binding, receiver, score service and caches when the Activity is
		// destroyed.
		finalize(DevInstance.this);
	}

	@Override
	public void onDevFailed(String s) {
		Logger.debug("Devinstance", "获取积分错误》》" + s);
		// Shows the failure text using the static context.
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDevSucceed(int s) {
		log("积分：" + s);
	}

	@Override
	public void onDumutipleInfo(List l) {

	}

	@Override
	public void onSingleInfo(DevOnlyInfo info) {
		info.getSoftName();
	}

	/**
	 * 设置是否开启单机任意界面获取积分墙功能
	 * 
	 * @param isOpen
	 *            true, false (默认)
	 */
	public void openFunsByAnyClick(boolean isOpen) {
		isDevOpenList = isOpen;
	}

	/**
	 * 设置默认积分
	 */
	public void setDefalutScore(int s) {

		GlobalConfig.defaultScore = s;

		SharedPreferences sp = context
				.getSharedPreferences("spname", Context.MODE_PRIVATE);

		// Defaults to true on a fresh install. For example, on the first launch with s = 300, the
		// stored score becomes 300 and the flag becomes false. On later launches only
		// GlobalConfig.defaultScore changes, and the stored score is left untouched.
		boolean isfirst = sp.getBoolean("isFirstInit", true);

		Logger.debug("DevInstance", "是否是第一次设置默认积分:" + isfirst);

		if (isfirst) {
			devscoreUtil.setScore(context, s);
			sp.edit().putBoolean("isFirstInit", false).commit();
		}

	}

	/**
	 * 设置通知下载的进度样式
	 * 
	 * @param style
	 *            （默认 DEV_DOWN_STYLE_SYSTEM ,设置样式 ：
	 *            DEV_DOWN_STYLE_CUSTOM）
	 */
	public void setDownProgressStyle(int style) {
		DEV_DOWN_STYLE = style;
	}

	/**
	 * 设置间接积分插屏动画样式
	 */
	public void setInterAnimationType(int type) {
		if (devInter != null) {
			devInter.setAnimationType(type);
		}

	}

	/**
	 * 设置间接积分插屏是否显示
	 * 
	 * @param visible
	 */
	public void setInterVisible(int visible) {
		// If devInter is still null when the posted task runs, the call has no effect.
		uiHandler.post(new InterVisibilityTask(this, visible));
	}

	/**
	 * 设置右下角迷你广告启动效果.
	 */
	public void setMiniAnimationType(int type) {
		if (devMini != null) {
			devMini.setAnimationType(type);
		}

	}

	/**
	 * 设置迷你广告背景颜色
	 * 
	 * @param color
	 */
	public void setMiniBackColor(int color) {
		if (devMini != null) {
			devMini.setBackColor(color);
		}

	}

	/**
	 * 设置迷你广告文字颜色
	 * 
	 * @param color
	 */
	public void setMiniTextColor(int color) {
		if (devMini != null) {
			devMini.setTextColor(color);
		}

	}

	/**
	 * 设置迷你广告是否可见
	 * 
	 * @param visible
	 */
	public void setMiniVisible(int visible) {
		uiHandler.post(new MiniVisibilityTask(this, visible));
	}

	/**
	 * 设置通知栏图标
	 */
	public void setNotificationIcon(int icon) {
		GlobalConfig.defaultIcon = icon;
	}

	/**
	 * 开放回调接口
	 */
	public void setOnDevListener(DevListener listener) {
		// listenerManager is created in initialize, so listeners can be added only after it.
		listenerManager.addListener(listener);
	}

	/**
	 * 设置是否开启积分墙
	 * 
	 * @param isOpen
	 *            true (默认), false
	 */
	public void setOpenIntegralWall(boolean isOpen) {
		isDevOpenIntegralWallScore = isOpen;
	}

	/**
	 * 设置积分
	 * 
	 * @param s
	 */
	public void setScore(int s) {
		devscoreUtil.setScore(context, s);
	}

	/**
	 * 设置积分单位兑换人名币比例
	 */
	public void setScoreParam(float param) {
		devscoreUtil.setScoreParam(context, param);
	}

	/**
	 * 设置是否开启间接积分提醒(默认是开的)
	 * 
	 * @param isOpen
	 *            true(默认), false 关闭
	 */
	public void setScoreRemind(boolean isOpen) {
		isDevShowRemindScore = isOpen;
	}

	/**
	 * 设置积分单位 ,如：积分，钻石，金币
	 * */
	public void setSocreUnit(String unit) {
		devscoreUtil.setScoreUnit(context, unit);
	}

	/**
	 * 设置是否开启测试模式
	 * 
	 * @param isTest
	 *            true, false (默认)
	 */
	public void setTestMode(boolean isTest) {
		isDevOpenTest = isTest;
	}

	/**
	 * 显示积分浮层
	 */
	public void showPopGe(Context c) {
		// devpopConstroller is set by loadP, which must run first.
		devpopConstroller.showNext(c);
	}

}

package cn.melvono.vip.feng.ad;

public class AppInfo {

	/*
	 * 应用信息
	 */
	private String appName = null; // 应用名称
	private int clickCount = 0; // 点击数
	private String appId;
	private String score; // 应用可获取积分
	private int scoreState = 0; // 应用积分领取状态
	private int installState = 0; // 应用安装状态
	private String packageName; // 已安装应用包名
	private int signType = -1; // 应用类型
	private int signMark = -1; // 广告标识
	private String signId = null; // 应用签名ID
	private String signMess = null; // 应用签名信息
	private int signAppFlag = -1; // 签名应用标识

	/**
	 * 获取应用ID
	 * 
	 * @return
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 设置应用积分领取状态（积分接口领取情况）
	 * 
	 * @param mark
	 */
	public void setScoreState(int mark) {
		scoreState = mark;
	}

	/**
	 * 设置应用包名
	 * 
	 * @param pac
	 */
	public void setPackageName(String pac) {
		packageName = pac;
	}

	/**
	 * 获取应用名称
	 * 
	 * @return
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * 设置应用安装状态标识（是否己安装）
	 * 
	 * @param is
	 */
	public void setInstallState(int is) {
		installState = is;
	}

	/**
	 * 设置应用ID
	 * 
	 * @param appId
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 获取点击数
	 * 
	 * @return
	 */
	public int getClickCount() {
		return clickCount;
	}

	/**
	 * 设置应用类型标识
	 * 
	 * @param st
	 */
	public void setSignType(int st) {
		signType = st;
	}

	/**
	 * 设置应用名称
	 * 
	 * @param name
	 */
	public void setAppName(String name) {
		appName = name;
	}

	/**
	 * 点击数加一
	 */
	public void incrementClickCount() {
		clickCount = clickCount + 1;
	}

	/**
	 * 设置广告标识
	 * 
	 * @param st
	 */
	public void setSignMark(int st) {
		signMark = st;
	}

	/**
	 * 设置应用可获取积分
	 * 
	 * @param s
	 */
	public void setScore(String s) {
		score = s;
	}

	/**
	 * 获取应用可获取积分
	 * 
	 * @return
	 */
	public String getScore() {
		return score;
	}

	/**
	 * 设置签名应用标识
	 * 
	 * @param st
	 */
	public void setSignAppFlag(int st) {
		signAppFlag = st;
	}

	/**
	 * 设置签名信息
	 * 
	 * @param sid
	 */
	public void setSignId(String sid) {
		signId = sid;
	}

	/**
	 * 获取应用积分领取状态（积分接口领取情况）
	 * 
	 * @return
	 */
	public int getScoreState() {
		return scoreState;
	}

	/**
	 * 设置点击签名应用信息
	 * 
	 * @param sm
	 * 
	 */
	public void setSignMess(String sm) {
		signMess = sm;
	}

	/**
	 * 获取应用安装状态（是否己安装）
	 * 
	 * @return
	 */
	public int getInstallState() {
		return installState;
	}

	/**
	 * 获取应用类型标识
	 * 
	 * @return
	 */
	public int getSignType() {
		return signType;
	}

	/**
	 * 获取广告标识
	 * 
	 * @return int
	 */
	public int getSignMark() {
		return signMark;
	}

	/**
	 * 获取签名信息
	 * 
	 * @return String
	 */
	public String getSignId() {
		return signId;
	}

	/**
	 * 获取点击签名应用信息
	 * 
	 * @return String
	 */
	public String getSignMess() {
		return signMess;
	}

	/**
	 * 获取签名应用标识
	 * 
	 * @return int
	 */
	public int getSignAppFlag() {
		return signAppFlag;
	}

}

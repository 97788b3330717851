/*
 * Holds one score-wall entry as a plain mutable bean. It carries the server fields, an icon Bitmap
 * filled in later, and display state such as the installed flag and the button text. DevFuns
 * builds entries in parseApp and changes signType, signMark, downloaded and actionText as
 * installs, sign-ins and download progress occur. IconLoaderThread sends a separate instance that
 * carries only packageName and icon.
 */
package cn.melvono.vip.feng.ad;

import android.graphics.Bitmap;

/**
 * 积分墙上的一个应用（appId 为 -1 时是分割栏，显示其 description）
 */
public class WallAppInfo {

	/**
	 * Stays -1 unless set. DevFuns.parseApp also falls back to -1 when the JSON has no appid, and
	 * the empty-group placeholder keeps -1 with only description set.
	 */
	private int appId = -1; // 应用ID，-1 为分割栏
	private String appName = null; // 应用名称
	private String packageName = null; // 应用包名
	private String description = null; // 应用简介
	private String downloadUrl = null; // 下载地址
	private String iconUrl = null; // 图标地址
	private Bitmap icon = null; // 图标
	/**
	 * Kept as text rather than a number, so whatever the server sends is shown unchanged; "0" when
	 * never set.
	 */
	private String score = "0"; // 可获取积分
	private int signType = 0; // 应用类型 0 普通 1 签到
	/**
	 * DevFuns.updateAppState sets 0 after a sign-in or a move into the sign-in group, and 3 once
	 * the reward is claimed. parseApp uses 2 when the field is absent.
	 */
	private int signMark = 0; // 广告标识
	private int signAppFlag = 0; // 签到应用标识
	private String signMess = ""; // 签到信息，如“每日签到送”
	private int rewardFlag = 0; // 是否显示签到奖励
	/**
	 * Set from a PackageManager lookup in parseApp, and set to true again whenever the app earns
	 * points.
	 */
	private boolean downloaded = false; // 是否已安装在本机
	/**
	 * DevFuns.onProgress overwrites it with a percentage such as "42%" while downloading, and with
	 * the install label once progress reaches 100.
	 */
	private String actionText = ""; // 按钮文字，如“下载”

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getSignType() {
		return signType;
	}

	public void setSignType(int signType) {
		this.signType = signType;
	}

	public int getSignMark() {
		return signMark;
	}

	public void setSignMark(int signMark) {
		this.signMark = signMark;
	}

	public int getSignAppFlag() {
		return signAppFlag;
	}

	public void setSignAppFlag(int signAppFlag) {
		this.signAppFlag = signAppFlag;
	}

	public String getSignMess() {
		return signMess;
	}

	public void setSignMess(String signMess) {
		this.signMess = signMess;
	}

	public int getRewardFlag() {
		return rewardFlag;
	}

	public void setRewardFlag(int rewardFlag) {
		this.rewardFlag = rewardFlag;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}
}

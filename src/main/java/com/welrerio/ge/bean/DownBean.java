/*
 * Carries everything about one download between parts of the program: where it comes from, where
 * it is saved, its size and progress, its state code and its checksum values. The constructor
 * defaults it to an APK download with the .apk suffix and data type DATA_TYPE_APK, the same value
 * the progress adapter uses as its data_type key. Identity depends only on the save location:
 * equals and hashCode compare saveFileName and savePath and ignore every other field.
 */
package com.welrerio.ge.bean;

import java.io.File;
import java.io.Serializable;

import com.welrerio.ge.adapter.DwonloadAPKThreadDBAdapter;

/**
 * Serializable so it can be passed or stored whole; serialization fails at runtime with
 * NotSerializableException if tag holds an object that is not serializable.
 */
public class DownBean implements Serializable
{
	
	/**
	 * Declared explicitly so the serialized class identity does not depend on a value computed by
	 * the JVM.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 下载默认 */
	public static final int DOWN_DEFAULT = 0;
	
	/** 下载完成 */
	public static final int DOWN_FINISH = 1;
	
	/** 下载错误 */
	public static final int DOWN_ERROR = 2;
	
	/** 下载取消 */
	public static final int DOWN_CANCLE = 4;
	
	/** 校验完成 */
	public static final int DOWN_VERIFY_FINISH = 6;
	
	/** 下载服务器请求超时 */
	public static final int DOWN_REQUEST_TIME_OUT = 7;
	
	/**建立连接*/
	public static final int DOWN_ESTABLISH_CONNECTION = 8;
	
	/**下载暂停**/
	public static final int DWON_SUSPENDEDING = 9;
	//-----应用通用属性--------
	/** 应用一个ID */
	private String id = null;
	/** 应用ID */
	private String appid = null;
	//------下载应用属性-------
	/** 要下载应用的标题 */
	private String title = null;
	/**下载应用的包名*/
	private String packageName = null;
	/** 下载链接 */
	private String link = null;
	/** 全部下载链接*/
	private String full_link = null;
	/** 应用跳转的URL */
	private String afterJumpLink = null;
	/** 下载的详细路径 */
	private String savePath = null;
	/** 下载文件的后缀 */
	private String postfix = null;
	/** 下载文件名 */
	private String saveFileName = null;
	/** 下载文件的大小（字节） */
	private long size = 0;
	/** 下载文件的进度 */
	private long progress = 0;
	/** 下载的速度 */
	private int downloadSpeed = 0;
	/** 下载的状态 */
	private int downState = 0;
	/** 下载文件 */
	private File saveFile = null;
	/** 下载失败时，重置下载进度次数 */
	private int notDownDataTimes = 1;
	/** 用于判断是否是下载彩蛋的标记 */
	private int goldenEggsState = 0;
	/** 下载错误码*/
	private int errorType = 0;
	/** 本地下载文件的md5值*/
	private String localMd5 = null;
	/** 服务器上应用的md5值*/
	private String serverMd5 = null;
	/** 下载完校验的对象**/
	private String absolutePath = null;
	/**从服务器上获取来的验证码**/
	private String absoluteMd5 = null;
	/** 下载的类型*/
	private String dataType = null;
	/** 是否为彩蛋*/
	private boolean isEgg =false;
	/**放任意对象的参数**/
	private Object tag = null;
	public DownBean()
	{
		super();
		postfix = ".apk";
		// The state codes are not contiguous (0, 1, 2, 4, then 6 to 9), so compare them by
		// equality, not by range.
		downState = DOWN_DEFAULT;
		// dataType must be DATA_TYPE_APK or DATA_TYPE_MPK to match rows in the progress table,
		// which keys each row by news id and this value.
		dataType = DwonloadAPKThreadDBAdapter.DATA_TYPE_APK;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses exact class comparison rather than instanceof, so a subclass instance never equals
		// a DownBean.
		if (getClass() != obj.getClass())
			return false;
		DownBean other = (DownBean) obj;
		// Two null file names count as equal, so beans with the same savePath and both names null
		// are equal even if their links differ.
		if (saveFileName == null) {
			if (other.saveFileName != null)
				return false;
		} else if (!saveFileName.equals(other.saveFileName))
			return false;
		if (savePath == null) {
			if (other.savePath != null)
				return false;
		} else if (!savePath.equals(other.savePath))
			return false;
		// Fields such as id, link and progress play no part, so two beans describing different
		// apps but saving to the same file are equal.
		return true;
	}
	public String getAbsoluteMd5() {
		return absoluteMd5;
	}
	public String getAbsolutePath() {
		return absolutePath;
	}
	public String getAfterJumpLink() {
		return afterJumpLink;
	}
	public String getAppid() {
		return appid;
	}
	public String getDataType() {
		return dataType;
	}
	public int getDownState() {
		return downState;
	}
	public int getDownloadSpeed() {
		return downloadSpeed;
	}
	public int getErrorType() {
		return errorType;
	}
	public String getFull_link() {
		return full_link;
	}
	public int getGoldenEggsState() {
		return goldenEggsState;
	}
	public String getId() {
		return id;
	}
	public String getLink() {
		return link;
	}
	public String getLocalMd5() {
		return localMd5;
	}
	/**
	 * Starts at 1, not 0.
	 */
	public int getNotDownDataTimes() {
		return notDownDataTimes;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getPostfix() {
		return postfix;
	}
	/**
	 * progress and size are separate counters; nothing here relates them or keeps progress within
	 * size.
	 */
	public long getProgress() {
		return progress;
	}
	public File getSaveFile() {
		return saveFile;
	}
	public String getSaveFileName() {
		return saveFileName;
	}
	public String getSavePath() {
		return savePath;
	}
	public String getServerMd5() {
		return serverMd5;
	}
	public long getSize() {
		return size;
	}
	public Object getTag() {
		return tag;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Hashes the same two fields that equals compares, keeping the equals/hashCode contract. Both
	 * fields are mutable, so changing saveFileName or savePath while the bean is in a HashSet or
	 * is a HashMap key leaves it unreachable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For example, with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result
				+ ((saveFileName == null) ? 0 : saveFileName.hashCode());
		result = prime * result + ((savePath == null) ? 0 : savePath.hashCode());
		return result;
	}
	public boolean isEgg() {
		return isEgg;
	}
	public void setAbsoluteMd5(String absoluteMd5) {
		this.absoluteMd5 = absoluteMd5;
	}
	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}
	public void setAfterJumpLink(String afterJumpLink) {
		this.afterJumpLink = afterJumpLink;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public void setDownState(int downState) {
		this.downState = downState;
	}
	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}
	public void setEgg(boolean isEgg) {
		this.isEgg = isEgg;
	}
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}
	public void setFull_link(String full_link) {
		this.full_link = full_link;
	}
	public void setGoldenEggsState(int goldenEggsState) {
		this.goldenEggsState = goldenEggsState;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setLocalMd5(String localMd5) {
		this.localMd5 = localMd5;
	}
	public void setNotDownDataTimes(int notDownDataTimes) {
		this.notDownDataTimes = notDownDataTimes;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}
	public void setProgress(long progress) {
		this.progress = progress;
	}
	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
	}
	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public void setServerMd5(String serverMd5) {
		this.serverMd5 = serverMd5;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Lists every field, with tag printed through its own toString or as null, which makes it
	 * suited to logs.
	 */
	@Override
	public String toString() {
		return "DownBean [id=" + id + ", appid=" + appid + ", title=" + title
				+ ", packageName=" + packageName + ", link=" + link
				+ ", full_link=" + full_link + ", afterJumpLink="
				+ afterJumpLink + ", savePath=" + savePath + ", postfix="
				+ postfix + ", saveFileName=" + saveFileName + ", size=" + size
				+ ", progress=" + progress + ", downloadSpeed=" + downloadSpeed
				+ ", downState=" + downState + ", saveFile=" + saveFile
				+ ", notDownDataTimes=" + notDownDataTimes
				+ ", goldenEggsState=" + goldenEggsState + ", errorType="
				+ errorType + ", localMd5=" + localMd5 + ", serverMd5="
				+ serverMd5 + ", absolutePath=" + absolutePath
				+ ", absoluteMd5=" + absoluteMd5 + ", dataType=" + dataType
				+ ", isEgg=" + isEgg + ", tag=" + tag + "]";
	}
	
	
}

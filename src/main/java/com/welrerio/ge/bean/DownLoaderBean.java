/*
 * Mutable record for one downloader slot: an int id, running and cancel flags, the DownBean being
 * downloaded and a request count, all changed only through setters.
 */
package com.welrerio.ge.bean;

public class DownLoaderBean 
{
	/**	每个下载器ID来标识，避免对象比较 */
	private int id = 0;
	
	/** 是否在运行 */
	private boolean isRunning = false;
	
	/** 是否取消下载*/
	private boolean isCancelDown = false;
	
	/** 要下载的对象*/
	private DownBean downBean = null;
	
	/** 请求次数*/
	private int requestDownNum = 0 ;
	
	/**
	 * The flags start false, downBean null and requestDownNum 0 until they are set.
	 */
	public DownLoaderBean(int id)
	{
		super();
		this.id = id ;
	}

	public DownBean getDownBean() {
		return downBean;
	}

	public int getId() {
		return id;
	}

	public int getRequestDownNum() {
		return requestDownNum;
	}

	public boolean isCancelDown() {
		return isCancelDown;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setCancelDown(boolean isCancelDown) {
		this.isCancelDown = isCancelDown;
	}

	public void setDownBean(DownBean downBean) {
		this.downBean = downBean;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRequestDownNum(int requestDownNum) {
		this.requestDownNum = requestDownNum;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * requestDownNum is left out of the text; the nested downBean prints through
	 * DownBean.toString, or as null.
	 */
	@Override
	public String toString() {
		return "DownloaderBean [id=" + id + ", isRunning=" + isRunning
				+ ", isCancelDown=" + isCancelDown + ", downBean=" + downBean
				+ "]";
	}
	
}

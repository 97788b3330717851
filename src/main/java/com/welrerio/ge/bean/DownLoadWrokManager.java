/*
 * Plain holder that ties an int id and an error count to one FileDownloadThread and tracks two
 * positions and a try count; it has no logic, so callers give the fields their meaning.
 */
package com.welrerio.ge.bean;

import com.welrerio.ge.util.FileDownloadThread;

/** 下载任务管理器**/
public class DownLoadWrokManager 
{
	private int id;
	private int errorNumber;
	private FileDownloadThread downThread;
	/**
	 * Both positions start at 0 and change only through the setters.
	 */
	private long oldPosition = 0 ;
	private long curPosition = 0 ;
	private int downTimes = 0 ;
	
	/**
	 * Sets only id, errorNumber and downThread; the positions and downTimes keep their 0 defaults.
	 */
	public DownLoadWrokManager( int id, int errorNumber,
			FileDownloadThread downThread) {
		super();
		this.id = id;
		this.errorNumber = errorNumber;
		this.downThread = downThread;
	}

	public long getCurPosition() {
		return curPosition;
	}

	public FileDownloadThread getDownThread() {
		return downThread;
	}

	public int getDownTimes() {
		return downTimes;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public int getId() {
		return id;
	}

	public long getOldPosition() {
		return oldPosition;
	}

	public void setCurPosition(long curPosition) {
		this.curPosition = curPosition;
	}

	public void setDownThread(FileDownloadThread downThread) {
		this.downThread = downThread;
	}

	public void setDownTimes(int downTimes) {
		this.downTimes = downTimes;
	}

	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOldPosition(long oldPosition) {
		this.oldPosition = oldPosition;
	}
	
	
}

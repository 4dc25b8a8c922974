/*
 * Holds the settings of one synthetic monitor as plain fields with getters and setters. No value
 * is checked here. Defaults are a retry count of 5, a retry interval of 5000 and a file size of
 * -1, while every string field starts null.
 */
package com.dorrerio.monitoring.syntheticMonitor;

public class SMConfiguration 
{
	private String uploadReqMsg;
	private int    maxRetry = 5;
	/**
	 * Stored as an int, so sizes above Integer.MAX_VALUE cannot be held.
	 */
	private int	   fileSize = -1;
	/**
	 * A long, while maxRetry and fileSize are ints; this class applies no unit or range check.
	 */
	private long   retryInterval = 5000;
	private String    opCode;
	private String    keyWords;
	private String    synMonType;
	private String 	  downlodFileAbsolutePath;
	
	
	public String getDownlodFileAbsolutePath() {
		return downlodFileAbsolutePath;
	}
	public void setDownlodFileAbsolutePath(String downlodFileAbsolutePath) {
		this.downlodFileAbsolutePath = downlodFileAbsolutePath;
	}
	public String getSynMonType() {
		return synMonType;
	}
	public void setSynMonType(String synMonType) {
		this.synMonType = synMonType;
	}
	public String getOpCode() {
		return opCode;
	}
	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
	public String getKeyWords() {
		return keyWords;
	}
	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}
	public String getUploadReqMsg() {
		return uploadReqMsg;
	}
	public void setUploadReqMsg(String uploadReqMsg) {
		this.uploadReqMsg = uploadReqMsg;
	}
	public int getMaxRetry() {
		return maxRetry;
	}
	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}
	public long getRetryInterval() {
		return retryInterval;
	}
	public void setRetryInterval(long retryInterval) {
		this.retryInterval = retryInterval;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	
	@Override
	public String toString() {
		// Leaves out opCode, keyWords and synMonType, so two configurations that differ only in
		// those print the same text.
		return "SyntheticMonitorConfiguration [uploadReqMsg=" + uploadReqMsg 
				+ ", dwnldFileAbsolutePath="  + downlodFileAbsolutePath
				+ ", maxRetry=" + maxRetry
				+ ", fileSize=" + fileSize
				+ ", retryInterval=" + retryInterval
				+ "]";
	}
	
}

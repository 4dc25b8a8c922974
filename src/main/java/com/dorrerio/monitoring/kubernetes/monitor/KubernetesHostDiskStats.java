/*
 * Holds one block device's eleven disk counters plus its name, and renders the counters as one
 * space-separated line through printResult. The fields are filled only through the setters, and
 * printResult reads them in a fixed order. The device name is kept alongside the counters but is
 * left out of the printed line.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.Utils;

public class KubernetesHostDiskStats implements KubernetesModel{
	
	private double readCompletedSucc;
	private double readMerged;
	private double sectorRead;
	private double timeSpentReading;
	private double writeCompleted;
	
	private double writeMerged;
	private double sectorWritten;
	private double timeSpentWrtng;
	private double ioOPSProgress;
	private double timeSpentDoingIOS;
	private double timeWeigthingIOS;
	/**
	 * Kept for the caller. It is not part of the printResult output.
	 */
	private String deviceName;
	
	
	/**
	 * Every counter is separated by this single space, so the output has eleven fields and ten
	 * separators.
	 */
	private String separator = " ";
	/**
	 * The order is fixed: reads completed, reads merged, sectors read, read time, writes
	 * completed, writes merged, sectors written, write time, I/Os in progress, I/O time, and
	 * weighted I/O time. Each value is passed through Utils.fmtDouble. Readers of the output
	 * depend on this position order, so reordering fields breaks them.
	 */
	@Override
	public String printResult() {
		return 	Utils.fmtDouble(readCompletedSucc)+separator+Utils.fmtDouble(readMerged)+separator+Utils.fmtDouble(sectorRead)
		+separator+Utils.fmtDouble(timeSpentReading)+separator+Utils.fmtDouble(writeCompleted)+separator+Utils.fmtDouble(writeMerged)
		+separator+Utils.fmtDouble(sectorWritten)+separator+Utils.fmtDouble(timeSpentWrtng)+separator+Utils.fmtDouble(ioOPSProgress)
		+separator+Utils.fmtDouble(timeSpentDoingIOS)+separator+Utils.fmtDouble(timeWeigthingIOS);
	}

	public double getReadCompletedSucc() {
		return readCompletedSucc;
	}

	public void setReadCompletedSucc(double readCompletedSucc) {
		this.readCompletedSucc = readCompletedSucc;
	}

	public double getReadMerged() {
		return readMerged;
	}

	public void setReadMerged(double readMerged) {
		this.readMerged = readMerged;
	}

	public double getSectorRead() {
		return sectorRead;
	}

	public void setSectorRead(double sectorRead) {
		this.sectorRead = sectorRead;
	}

	public double getTimeSpentReading() {
		return timeSpentReading;
	}

	public void setTimeSpentReading(double timeSpentReading) {
		this.timeSpentReading = timeSpentReading;
	}

	public double getWriteCompleted() {
		return writeCompleted;
	}

	public void setWriteCompleted(double writeCompleted) {
		this.writeCompleted = writeCompleted;
	}

	public double getWriteMerged() {
		return writeMerged;
	}

	public void setWriteMerged(double writeMerged) {
		this.writeMerged = writeMerged;
	}

	public double getSectorWritten() {
		return sectorWritten;
	}

	public void setSectorWritten(double sectorWritten) {
		this.sectorWritten = sectorWritten;
	}

	public double getTimeSpentWrtng() {
		return timeSpentWrtng;
	}

	public void setTimeSpentWrtng(double timeSpentWrtng) {
		this.timeSpentWrtng = timeSpentWrtng;
	}

	public double getIoOPSProgress() {
		return ioOPSProgress;
	}

	public void setIoOPSProgress(double ioOPSProgress) {
		this.ioOPSProgress = ioOPSProgress;
	}

	

	public double getTimeSpentDoingIOS() {
		return timeSpentDoingIOS;
	}

	public void setTimeSpentDoingIOS(double timeSpentDoingIOS) {
		this.timeSpentDoingIOS = timeSpentDoingIOS;
	}

	public double getTimeWeigthingIOS() {
		return timeWeigthingIOS;
	}

	public void setTimeWeigthingIOS(double timeWeigthingIOS) {
		this.timeWeigthingIOS = timeWeigthingIOS;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}


}

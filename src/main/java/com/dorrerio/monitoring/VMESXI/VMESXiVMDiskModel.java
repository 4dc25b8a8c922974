package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Holds one disk vector's values. Any value not set stays 0.0.
 */
public class VMESXiVMDiskModel implements Model {
	
	/**
	 * It will store diskUsage value.
	 */
	private double diskUsage = 0.0;
	
	/**
	 * It will store diskWriteRate value.
	 */
	private double diskWriteRate = 0.0;
	
	/**
	 * It will store diskReadRate value.
	 */
	private double diskReadRate = 0.0;
	
	/**
	 * It will store highestDiskLatency value.
	 */
	private double highestDiskLatency = 0.0;

	/**
	 * Separator to be printed in result string.
	 */
	private String separator = " ";

	
	/**
	 * Implemented method of Model.
	 * It will print all the attribute to show in result.
	 */
	public String printResult() {
		// The columns are usage, write rate, read rate, highest latency. Readers that take columns
		// by position depend on this order.
		return Utils.fmtDouble(diskUsage) + separator
		+ Utils.fmtDouble(diskWriteRate) + separator
		+ Utils.fmtDouble(diskReadRate) + separator
		+ Utils.fmtDouble(highestDiskLatency);
	}
	/**
	 * @return : String containing attributes name and their values.
	 */
	public String toString() {
		return "diskUsage = " + diskUsage + 
	    " ,diskWriteRate = " + diskWriteRate +
	    " ,diskReadRate = " +diskReadRate +
	    " ,highestDiskLatency = "+highestDiskLatency ;
	}
	
	public double getDiskUsage() {
		return diskUsage;
	}
	public void setDiskUsage(double diskUsage) {
		this.diskUsage = diskUsage;
	}

	public double getDiskWriteRate() {
		return diskWriteRate;
	}
	public void setDiskWriteRate(double diskWriteRate) {
		this.diskWriteRate = diskWriteRate;
	}

	public double getDiskReadRate() {
		return diskReadRate;
	}
	public void setDiskReadRate(double diskReadRate) {
		this.diskReadRate = diskReadRate;
	}

	public double getHighestDiskLatency() {
		return highestDiskLatency;
	}
	public void setHighestDiskLatency(double highestDiskLatency) {
		this.highestDiskLatency = highestDiskLatency;
	}
	
}

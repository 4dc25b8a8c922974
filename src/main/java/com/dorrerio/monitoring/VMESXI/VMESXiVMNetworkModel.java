package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Holds one network vector's values. Any value not set stays 0.0.
 */
public class VMESXiVMNetworkModel implements Model {

	/**
	 * It will store dataReceiveRate  value.
	 */
	private double dataReceiveRate = 0.0;
	
	/**
	 * It will store networkUsage value.
	 */
	private double networkUsage = 0.0;
	
	/**
	 * It will store dataTransmitRate value.
	 */
	private double dataTransmitRate = 0.0;
	
	/**
	 * Separator to be printed in result string.
	 */
	private String separator = " ";
	
	/**
	 * Implemented method of Model.
	 * It will print all the attribute to show in result.
	 */
	public String printResult() {
		// The columns are receive rate, usage, transmit rate. Usage sits between the two rates,
		// and readers that go by position depend on it.
		return Utils.fmtDouble(dataReceiveRate) + separator
		+ Utils.fmtDouble(networkUsage) + separator
		+ Utils.fmtDouble(dataTransmitRate);
	}

	public String toString() {
		return "dataReceiveRate = " + dataReceiveRate + 
	    " ,networkUsage = " + networkUsage +
	    " ,dataTransmitRate = " +dataTransmitRate;
	}

	public double getDataReceiveRate() {
		return dataReceiveRate;
	}

	public void setDataReceiveRate(double dataReceiveRate) {
		this.dataReceiveRate = dataReceiveRate;
	}

	public double getNetworkUsage() {
		return networkUsage;
	}

	public void setNetworkUsage(double networkUsage) {
		this.networkUsage = networkUsage;
	}

	public double getDataTransmitRate() {
		return dataTransmitRate;
	}

	public void setDataTransmitRate(double dataTransmitRate) {
		this.dataTransmitRate = dataTransmitRate;
	}
}

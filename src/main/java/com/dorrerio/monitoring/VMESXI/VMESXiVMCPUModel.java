package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Holds one vector's CPU values. Any value never set stays 0.0 and is printed as 0.0.
 */
public class VMESXiVMCPUModel implements Model {
	
	/**
	 * It will store cpuUsage value.
	 */
	private double cpuUsage = 0.0;
	
	/**
	 * It will store cpuUsageMHz value.
	 */
	private double cpuUsageMHz = 0.0;
	
	/**
	 * It will store cpuwaitsummative value.
	 */
	private double cpuwaitsummative = 0.0;
	
	/**
	 * It will store cpureadiness value.
	 */
	private double cpureadiness = 0.0;
	
	/**
	 * Separator to be printed in result string.
	 */
	private String separator = " ";
	
	/**
	 * Constructor of VM CPU Model
	 */
	public VMESXiVMCPUModel() {
		 
	}
	
	/**
	 * Implemented method of Model.
	 * It will print all the attribute to show in result.
	 */
	public String printResult() {
		// The columns run usage, MHz, readiness, wait, which is not the field order. Readers that
		// take columns by position depend on this order.
		return Utils.fmtDouble(cpuUsage) + separator
		+ Utils.fmtDouble(cpuUsageMHz) + separator
		+ Utils.fmtDouble(cpureadiness) + separator
		+ Utils.fmtDouble(cpuwaitsummative);
	}
	
	/**
	 * @return : String containing attributes name and their values.
	 */
	public String toString() {
		return "cpuUsage = " + cpuUsage + 
	    " ,cpuUsageinMHz = " + cpuUsageMHz +
	    " ,cpureadiness " +cpureadiness +
	    " ,cpuwaitsummative "+cpuwaitsummative ;
	}

	public double getCpureadiness() {
		return cpureadiness;
	}

	public void setCpureadiness(double cpureadiness) {
		this.cpureadiness = cpureadiness;
	}

	public double getCpuwaitsummative() {
		return cpuwaitsummative;
	}

	public void setCpuwaitsummative(double cpuwaitsummative) {
		this.cpuwaitsummative = cpuwaitsummative;
	}

	public double getCpuUsage() {
		return cpuUsage;
	}

	public void setCpuUsage(double cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public double getCpuUsageMHz() {
		return cpuUsageMHz;
	}

	public void setCpuUsageMHz(double cpuUsageMHz) {
		this.cpuUsageMHz = cpuUsageMHz;
	}
	
	}

/*
 * Holds one snapshot of the server info MBean attributes that ServerInfoDataReader copies in
 * through the setters, and renders them as a single line of six space-separated values in
 * printResult. Any attribute the reader did not find keeps its zero default, so the line still has
 * six columns.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

/**
 * Model class used to map with jboss server info mbean
 *
 */
public class ServerInfoModel implements Model {
	
	private int activeThreadCount = 0;
	private int activeThreadGroupCount = 0;
	private int availaibleProcessors = 0;
	/**
	 * The memory fields receive what ServerInfoDataReader gets back from Utils.getValueInKB, which
	 * is why they are doubles rather than raw counts.
	 */
	private double freeMemory = 0;
	private double maxMemory = 0;
	private double totalMemory = 0;
	/**
	 * Nothing changes this after construction, so printResult always joins with one space.
	 */
	private String separator = " ";
	
	@Override
	public String printResult() {
		return Utils.fmtDouble(activeThreadCount)   + this.separator 	+ 
				Utils.fmtDouble(activeThreadGroupCount) + this.separator 	+ 
				Utils.fmtDouble(availaibleProcessors)   + this.separator 	+ 
				Utils.fmtDouble(freeMemory) + this.separator 	+ 
				Utils.fmtDouble(maxMemory)  + this.separator	+ 
				Utils.fmtDouble(totalMemory);
	}
	
	/**
	 * Unlike printResult, this labels each field and shows the raw values without fmtDouble.
	 */
	public String toString(){
		return "activeThreadCount = " + activeThreadCount + " ,activeThreadGroupCount = " + activeThreadGroupCount+
				" ,availaibleProcessors = " + availaibleProcessors + " ,freeMemory = " + freeMemory + " ,maxMemory = " + maxMemory +
				" ,totalMemory = " + totalMemory ; 
	}

	public int getActiveThreadCount() {
		return activeThreadCount;
	}

	public void setActiveThreadCount(int activeThreadCount) {
		this.activeThreadCount = activeThreadCount;
	}

	public int getActiveThreadGroupCount() {
		return activeThreadGroupCount;
	}

	public void setActiveThreadGroupCount(int activeThreadGroupCount) {
		this.activeThreadGroupCount = activeThreadGroupCount;
	}

	public int getAvailaibleProcessors() {
		return availaibleProcessors;
	}

	public void setAvailaibleProcessors(int availaibleProcessors) {
		this.availaibleProcessors = availaibleProcessors;
	}
	
	public double getFreeMemory() {
		return freeMemory;
	}

	public void setFreeMemory(double freeMemory) {
		this.freeMemory = freeMemory;
	}

	public double getMaxMemory() {
		return maxMemory;
	}

	public void setMaxMemory(double maxMemory) {
		this.maxMemory = maxMemory;
	}

	public double getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(double totalMemory) {
		this.totalMemory = totalMemory;
	}
}

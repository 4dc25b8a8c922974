/*
 * Holds one snapshot of EJB3 thread pool statistics, filled by JBossEAPThreadPoolDataReader and
 * printed by printResult as eight space-separated values in a fixed order. toString lists the same
 * values with their names. The name field is kept separately and appears in neither output.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class JBossEAPThreadPoolDataModel implements Model 
{
	/**
	 * All counters default to 0, which is what prints for any attribute the pool MBean does not
	 * advertise.
	 */
	private int activeCount = 0;
	private int currentThreadCount = 0;
	private int taskCount = 0;
	private int largestThreadCount = 0;
	private int comlpletedTaskCount = 0;
	private int maxThreads = 0;
	private int rejectedCount = 0;
	private int queueSize = 0;
	private String name;
	private String separator = " ";
	
	@Override
	public String printResult() 
	{
		StringBuilder sb = new StringBuilder();
		
		// activeCount comes first and queueSize last, with one separator between values and none
		// at the end; position is the only thing identifying each value in the line.
		sb
		.append(Utils.fmtDouble(activeCount)).append(separator)
		.append(Utils.fmtDouble(currentThreadCount)).append(separator)
		.append(Utils.fmtDouble(taskCount)).append(separator)
		.append(Utils.fmtDouble(largestThreadCount)).append(separator)
		.append(Utils.fmtDouble(comlpletedTaskCount)).append(separator)
		.append(Utils.fmtDouble(maxThreads)).append(separator)
		.append(Utils.fmtDouble(rejectedCount)).append(separator)
		.append(Utils.fmtDouble(queueSize));
		
		return sb.toString();
	}
	
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		// Prints unformatted ints with labels, unlike printResult.
		sb
		.append("activeCount = ").append(activeCount)
		.append(" ,currentThreadCount = ").append(currentThreadCount)
		.append(" ,taskCount = ").append(taskCount)
		.append(" ,largestThreadCount = ").append(largestThreadCount)
		.append(" ,comlpletedTaskCount = ").append(comlpletedTaskCount)
		.append(" ,maxThreads = ").append(maxThreads)
		.append(" ,rejectedCount = ").append(rejectedCount)
		.append(" ,queueSize = ").append(queueSize);
		
		return sb.toString();
	}

	public int getActiveCount() 
	{
		return activeCount;
	}

	public void setActiveCount(int activeCount) 
	{
		this.activeCount = activeCount;
	}

	public int getCurrentThreadCount() 
	{
		return currentThreadCount;
	}

	public void setCurrentThreadCount(int currentThreadCount) 
	{
		this.currentThreadCount = currentThreadCount;
	}

	public int getTaskCount() 
	{
		return taskCount;
	}

	public void setTaskCount(int taskCount) 
	{
		this.taskCount = taskCount;
	}

	public int getLargestThreadCount() 
	{
		return largestThreadCount;
	}

	public void setLargestThreadCount(int largestThreadCount) 
	{
		this.largestThreadCount = largestThreadCount;
	}

	public int getComlpletedTaskCount() 
	{
		return comlpletedTaskCount;
	}

	/**
	 * Takes the value of the MBean attribute "completedTaskCount".
	 */
	public void setComlpletedTaskCount(int comlpletedTaskCount) 
	{
		this.comlpletedTaskCount = comlpletedTaskCount;
	}

	public int getMaxThreads() 
	{
		return maxThreads;
	}

	public void setMaxThreads(int maxThreads) 
	{
		this.maxThreads = maxThreads;
	}

	public int getRejectedCount() 
	{
		return rejectedCount;
	}

	public void setRejectedCount(int rejectedCount) 
	{
		this.rejectedCount = rejectedCount;
	}

	public int getQueueSize() 
	{
		return queueSize;
	}

	public void setQueueSize(int queueSize) 
	{
		this.queueSize = queueSize;
	}

	/**
	 * JBossEAPThreadPoolDataReader never sets this, so it is null for the models that reader
	 * builds.
	 */
	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}
}

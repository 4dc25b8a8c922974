/*
 * Immutable record of one agent failure, holding where it happened, a message, the creation time
 * and a hash used to collapse repeats.
 */
package com.dorrerio.monitoring.k8sagent.integration;

import com.dorrerio.monitoring.k8sagent.monitor.MonitorType;

public class AgentError
{
	private final String cluster;
	private final String component;
	private final MonitorType monitorType;
	private final String message;
	private final long timestamp;
        private final int hash;

	public AgentError(String cluster,
			String component,
			MonitorType monitorType, Exception e)
	{
		this.cluster = cluster;
		this.component = component;
		this.monitorType = monitorType;
                // Falls back to the exception's simple class name when the exception carries no
                // message.
                message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
		this.timestamp = System.currentTimeMillis();
                // The hash leaves out the timestamp, so the same failure raised again yields the
                // same value; different errors can still collide.
                hash = (cluster + component + monitorType + message).hashCode();
	}

	public String getCluster()
	{
		return cluster;
	}

	public String getComponent()
	{
		return component;
	}

	public MonitorType getMonitorType()
	{
		return monitorType;
	}

	public String getMessage()
	{
		return message;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public int getHash()
	        {
	       return hash;
	   }
	
	
}

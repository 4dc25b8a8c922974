/*
 * Holds the replica health state, replica mode and uptime, and prints them as one space-separated
 * line. The two byte fields print as plain integers and only uptime goes through fmtDouble: health
 * 1, mode 2 and uptime 3600.25 give "1 2 3600.25".
 */
package com.dorrerio.monitoring.mongodb;

import java.text.DecimalFormat;

public class MongoDBReplicaModel implements MongoDBModel
{	
	private byte healthState;
	private byte replicaMode;
	private double upTime;
	private String separator = " ";
	
	
	/**
	 * formats the provided double value with at most three decimal places
	 * 
	 * @param value
	 * @return
	 */
	public String fmtDouble(double value) {
		// Up to three fraction digits in the default locale, so 12.3456 prints "12.346".
		return new DecimalFormat("###.###").format(value);
	}
	
	public String printResult() 
	{
		return healthState+ separator + replicaMode+ separator + fmtDouble(upTime);
	}
	
	public byte getHealthState() 
	{
		return healthState;
	}
	public void setHealthState(byte healthState)
	{
		this.healthState = healthState;
	}
	public byte getReplicaMode() 
	{
		return replicaMode;
	}
	public void setReplicaMode(byte replicaMode)
	{
		this.replicaMode = replicaMode;
	}
	public double getUpTime() 
	{
		return upTime;
	}
	public void setUpTime(double upTime)
	{
		this.upTime = upTime;
	}
	

	@Override
	public String toString() {
		return "MongoDBReplicaModel [healthState=" + healthState + ", replicaMode=" + replicaMode + ", upTime=" + upTime + "]";
	}
}

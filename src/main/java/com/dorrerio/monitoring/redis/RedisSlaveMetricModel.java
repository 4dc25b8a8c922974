/*
 * Holds three numeric replica metrics in a mutable bean that callers fill through setters and read
 * through getters. All three start at zero, and init puts them back to zero so one instance can be
 * reused between readings. toString renders the current values on one line.
 */
package com.dorrerio.monitoring.redis;

public class RedisSlaveMetricModel 
{

	/**
	 * Each of these fields reads 0 until its setter is called.
	 */
	private double timePassedLastMastrInteraction = 0;
	private double timePssedLastLinkDown = 0;
	private double numberOfChangesSinceLastDump = 0;
	
	private String separator = " ";

	/**
	 * @return the timePassedLastMastrInteraction
	 */
	public double getTimePassedLastMastrInteraction() {
		return timePassedLastMastrInteraction;
	}

	/**
	 * @param timePassedLastMastrInteraction the timePassedLastMastrInteraction to set
	 */
	public void setTimePassedLastMastrInteraction(
			double timePassedLastMastrInteraction) {
		this.timePassedLastMastrInteraction = timePassedLastMastrInteraction;
	}

	/**
	 * @return the timePssedLastLinkDown
	 */
	public double getTimePssedLastLinkDown() {
		return timePssedLastLinkDown;
	}

	/**
	 * @param timePssedLastLinkDown the timePssedLastLinkDown to set
	 */
	public void setTimePssedLastLinkDown(double timePssedLastLinkDown) {
		this.timePssedLastLinkDown = timePssedLastLinkDown;
	}

	/**
	 * @return the numberOfChangesSinceLastDump
	 */
	public double getNumberOfChangesSinceLastDump() {
		return numberOfChangesSinceLastDump;
	}

	/**
	 * @param numberOfChangesSinceLastDump the numberOfChangesSinceLastDump to set
	 */
	public void setNumberOfChangesSinceLastDump(double numberOfChangesSinceLastDump) {
		this.numberOfChangesSinceLastDump = numberOfChangesSinceLastDump;
	}

	@Override
	public String toString()
	{
		// Fields appear in declaration order, using Java's default double formatting, so an unset
		// value prints as 0.0.
		return "RedisSlaveMetricModel [timePassedLastMastrInteraction=" + timePassedLastMastrInteraction + ", timePssedLastLinkDown=" + timePssedLastLinkDown + ", numberOfChangesSinceLastDump=" + numberOfChangesSinceLastDump + "]";
	}
	
	/**
	 * Resets exactly the three metric fields to their initial value and leaves separator
	 * unchanged.
	 */
	public void init()
	{
		timePassedLastMastrInteraction  = 0;
		timePssedLastLinkDown  = 0;
		numberOfChangesSinceLastDump  = 0;
	}
	
	
}

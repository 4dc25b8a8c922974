package com.dorrerio.monitoring.consul;

/**
 * ConsulDataModel is the shown implementation. init discards collected values, and printResult
 * renders them as one newline-terminated line.
 */
public interface ConsulModel {

	public String printResult();
	public void init();
	
}

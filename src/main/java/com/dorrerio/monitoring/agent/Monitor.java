/*
 * Contract for monitors that can be started and given a debug level.
 */
package com.dorrerio.monitoring.agent;

public interface Monitor {
	
  public void startMonitor();
  
  public void setDebugLevel(byte debugLevel);

}

/*
 * Abstract base for readers that fill a name-keyed map of metric models from a JMX connection.
 */
package com.dorrerio.monitoring.flume;

import java.util.HashMap;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

public abstract class AbsFlumeDataReader 
{
  protected HashMap<String,IFlume> modelDataMap = new HashMap<String,IFlume>();
  protected CmonLog cmonLog; 
  
  public abstract boolean fetchFlumeMbeanMetric(MBeanServerConnection connection) ;
}

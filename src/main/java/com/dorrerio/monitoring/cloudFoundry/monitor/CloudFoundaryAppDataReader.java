/*
 * Reads apps listings through the inherited parseAppData, supplying only the logger and log label.
 */
package com.dorrerio.monitoring.cloudFoundry.monitor;

import monitor.common.CmonLog;

/**
 * Reader for CF apps data.
 */
public class CloudFoundaryAppDataReader extends AbstarctDataReader 
{
  public CloudFoundaryAppDataReader(CmonLog cmonLog) 
  {
    super.cmonLog = cmonLog;
    super.className = "CloudFoundaryAppDataReader";
  }
}

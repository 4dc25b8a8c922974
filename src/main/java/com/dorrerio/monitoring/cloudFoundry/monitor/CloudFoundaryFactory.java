package com.dorrerio.monitoring.cloudFoundry.monitor;

import monitor.common.CmonLog;

public class CloudFoundaryFactory 
{
  /**
   * This method return factory object on behalf of argument passed.
   * 
   * @param  type
   * @param  cmonLog
   * @return
   */
  public static Object getDataReader(String type, CmonLog cmonLog) 
  {
    // Matching ignores case. An unrecognized type returns null, and callers must cast the result
    // to the reader they asked for.
    if (type.equalsIgnoreCase("apps")) 
      return new CloudFoundaryAppDataReader(cmonLog);
    else if (type.equalsIgnoreCase("process")) 
      return new CloudFoundaryProcessDataReader(cmonLog);
    else if (type.equalsIgnoreCase("tasks")) 
      return new CloudFoundaryTaskDataReader(cmonLog);

    return null;
  }
}

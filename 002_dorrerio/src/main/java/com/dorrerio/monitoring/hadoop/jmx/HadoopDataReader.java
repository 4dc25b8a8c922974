/*
 * Chooses the MBean reader for a monitored type. The type "ResourceManagerQueue" or "zookeeper" is
 * matched ignoring case, and the reader is built around the caller's connection and result map.
 * Any other type returns null, so callers must check the result. Only the ZooKeeper reader
 * receives the interval.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

public class HadoopDataReader 
{
  public static MBeanDataReader getDataReader(String type, CmonLog cmonLog, Map<String,Model> resultMap, MBeanServerConnection mbServerConnection, String vecPrefix, long interval, String strVectorSeparator)
         
  {
    if(type.equalsIgnoreCase("ResourceManagerQueue"))
    {
      return new ResourceManagerQueueDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
    }
    else if(type.equalsIgnoreCase("zookeeper"))
    {
        return new ZookepperDataReader(cmonLog, mbServerConnection, resultMap,vecPrefix, interval, strVectorSeparator);
    }
    else

    {
    return null;
    }
  }
}

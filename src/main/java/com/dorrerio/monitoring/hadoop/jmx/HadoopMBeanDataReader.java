/*
 * Contract for readers that fill a shared result map and can be given each new previous-sample
 * map.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

public interface HadoopMBeanDataReader extends MBeanDataReader
{
  public void getAndSetModelData() throws Exception;
  
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap);
}

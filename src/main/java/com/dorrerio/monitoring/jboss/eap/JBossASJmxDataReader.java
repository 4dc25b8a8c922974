/*
 * Collects web service endpoint statistics over JMX into a map of JbossASJmxModel keyed by
 * endpoint name. getAndSetData clears the map. For the "endPoint" stats type it queries all
 * endpoints of one fixed web service context, and a helper reads eight numeric attributes from
 * each match. A byte reports the result: 1 when data was read, 0 when nothing matched or the stats
 * type is different, and -1 on any failure. getDataMap hands out the live map, so its contents
 * change on the next call.
 */
package com.dorrerio.monitoring.jboss.eap;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class JBossASJmxDataReader 
{
  private String className = "JBossASJmxDataReader";
  
  //Object of CmonLog class
  private CmonLog cmonlog = null;
 
  //String to hold the stats type 
  private String statsType;
  
  /**
   * Reused across calls and cleared at the start of each. A failure midway leaves the endpoints
   * read before the error in the map.
   */
  private HashMap<String, JbossASJmxModel> dataMap = new HashMap<String, JbossASJmxModel>();

   public JBossASJmxDataReader(CmonLog cmonlog, String statsType) 
  {
    this.cmonlog = cmonlog;
    this.statsType = statsType;
    
  }
  
  /**
   * Returns the internal map itself, not a copy.
   */
  public HashMap<String, JbossASJmxModel> getDataMap()
  {
    return dataMap;
  }
   
  public byte getAndSetData(MBeanServerConnection mbsc)
  {
    cmonlog.debugLog(className, "getAndSetData", "", "", "Method called.");
    
    try
    {
      cmonlog.debugLog(className, "getAndSetData", "", "", "StatsType is = " + statsType);
      // The map is cleared before the type check, so an unsupported stats type also ends with an
      // empty map and status 0.
      dataMap.clear();
      byte returnStatus = 0;
      if(statsType.equalsIgnoreCase("endPoint"))
      {
        /* Query all endpoint MBeans of the web service context */
        ObjectName objName = new ObjectName("jboss.ws:context=example-webservice,endpoint=*");
        Set<ObjectName>s = mbsc.queryNames(objName, null);
              
        if(s.size() > 0)
          returnStatus =  JbossASJmxEndpointDataReader(s,mbsc);
        else
        {
          cmonlog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = " + statsType);
          returnStatus = 0;
        }
      } 
      return returnStatus;
    }
    catch(Exception e)
    {
      cmonlog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting mbeans data for StatsType = " + statsType, e);
      // Covers failures outside the helper, such as a failed query; the helper catches its own
      // errors.
      return (byte) -1;
    } 
  }
  
  private byte JbossASJmxEndpointDataReader(Set<ObjectName> mbeansobjsernames, MBeanServerConnection mbsc)
  {
    cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Method Called.");
    
    try
    {
      // Each endpoint is read completely before it is put in the map. A failed attribute leaves
      // that endpoint out but keeps the ones stored before it.
      for(ObjectName obj : mbeansobjsernames)
      {
        JbossASJmxModel model = new JbossASJmxModel();
        
        // Endpoints with the same endpoint key property overwrite each other in the map.
        String endpointName = obj.getKeyProperty("endpoint");
        
        /* Get update time value */
        long updateTimeValue = (long)mbsc.getAttribute(obj, "UpdateTime");
        // The cast to long unboxes the attribute, which must be a Long. Any other type throws
        // ClassCastException and a null throws NullPointerException; both are caught below and
        // give status -1.
        cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Update Time = " + updateTimeValue);
        model.setUpdateTime(updateTimeValue);

        /* Get MinProcessingTime value */
        long minProcessTimeValue = (long)mbsc.getAttribute(obj, "MinProcessingTime");
        cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Min Processing Time = " + minProcessTimeValue);
        model.setMinProcessingTime(minProcessTimeValue);

        /* Get MaxProcessingTime value */
        long maxProcessTimeValue = (long)mbsc.getAttribute(obj, "MaxProcessingTime");
        cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Max Processing Time = " + maxProcessTimeValue);
        model.setMaxProcessingTime(maxProcessTimeValue);

        /* Get AverageProcessingTime value */
        long avgProcessTimeValue = (long)mbsc.getAttribute(obj, "AverageProcessingTime");
        cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Average Processing Time = " + avgProcessTimeValue);
        model.setAverageProcessingTime(avgProcessTimeValue);

        /* Get TotalProcessingTime value */
        long totalProcessTimeValue = (long)mbsc.getAttribute(obj, "TotalProcessingTime");
        cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Total Processing Time = " + totalProcessTimeValue);
        model.setTotalProcessingTime(totalProcessTimeValue);
        
        /* Get RequestCount value */
        long requestCountValue = (long)mbsc.getAttribute(obj, "RequestCount");
        cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Request Count = " + requestCountValue);
        model.setRequestCount(requestCountValue);

        /* Get ResponseCount value */
        long responseCountValue = (long)mbsc.getAttribute(obj, "ResponseCount");
        cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Response Count = " + responseCountValue);
        model.setResponseCount(responseCountValue);
        
        /* Get FaultCount value */
        long faultCountValue = (long)mbsc.getAttribute(obj, "FaultCount");
        cmonlog.debugLog(className, "JbossASJmxEndpointDataReader", "", "", "Fault Count = " + faultCountValue);
        model.setFaultCount(faultCountValue);
        
        dataMap.put(endpointName, model);
      }
      // Reached only after every endpoint is stored; this value becomes getAndSetData's return.
      return 1; 
    }
    catch(Exception e)
    {
      cmonlog.errorLog(className, "JbossASJmxEndpointDataReader", "", "", "Error in getting and parsing data for statstype ["+ statsType + "] - "+ e.toString());
      return (byte) -1;
    }
    
  }
 
}

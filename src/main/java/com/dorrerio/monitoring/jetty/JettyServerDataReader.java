/*
 * Reads Jetty metrics over a JMX connection and turns each matching MBean into a Model stored in
 * dataMap. getAndSetData clears the map and picks a query pattern from statsType ("threadpool" or
 * "session"). For sessions it also uses version: 1 versus any other value. It then passes the
 * matched ObjectNames to one parse method, which reads the attributes and fills the map. Callers
 * must call getAndSetData before getDataMap, and the map is reused, so each call replaces what the
 * previous call left there.
 */
package com.dorrerio.monitoring.jetty;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class JettyServerDataReader 
{
  private String className = "JettyServerDataReader";

  private CmonLog cmonLog = null;
  /**
   * Compared case-insensitively, and only "threadpool" and "session" lead to a query. A null value
   * throws inside the try in getAndSetData and comes back as false.
   */
  private String statsType;
 
  /**
   * Keys are the MBean "context" property for session data and the fixed key "custom" for thread
   * pool data.
   */
  private HashMap<String, Model> dataMap =  new HashMap<>(); 
  private String strVectorSeparator = "_";
  /**
   * A value of 1 selects the defaultsessioncache query and the sessionsCurrent attribute. Any
   * other value selects the hashsessionmanager query and the sessions attribute.
   */
  private byte version = 1;
  
  /**
   * cmonLog must be non-null: getAndSetData logs through it before entering its try, so a null
   * logger throws out of that method instead of returning false.
   */
  public JettyServerDataReader(CmonLog cmonLog, String statsType, String strVectorSeparator, byte version) 
  {
    this.cmonLog = cmonLog;
    this.statsType = statsType;
    this.strVectorSeparator = strVectorSeparator;
    this.version = version;
  }

 
  /**
   * Returns the parse method's result, and false when statsType matches neither type or the query
   * throws. When it returns false, the map may be empty or partly filled.
   */
  public boolean getAndSetData(MBeanServerConnection mbsc) 
  {
    cmonLog.debugLog(className, "getAndSetData", "", "", "method called.");
 
    try 
    {
      cmonLog.debugLog(className, "getAndSetData", "", "", "StatsType Type is: " + statsType);
      // Cleared before querying so entries from an earlier call, possibly of the other stats type,
      // never mix with this call's results.
      dataMap.clear();
      // Stays false for an unrecognised statsType, so the caller sees the same result as a
      // failure.
      boolean status = false;

      //ThreadPool
      if(statsType.equalsIgnoreCase("threadpool"))
      {
        // ObjectName values are matched case-sensitively. The id=* wildcard matches every queued
        // thread pool, and the null query adds no further filter.
        Set<ObjectName> threadpoolMbean = mbsc.queryNames(new ObjectName("org.eclipse.jetty.util.thread:type=queuedthreadpool,id=*"), null);
        status = parseThreadpoolMbeanDataSet(threadpoolMbean, mbsc);
      }
      else if(statsType.equalsIgnoreCase("session"))
      {
        if(version == 1)
        {
          // The ",*" makes this a property-list pattern, so other keys may be present. The
          // trailing * in the type value matches any type starting with defaultsessioncache.
          Set<ObjectName> sessionMbean = mbsc.queryNames(new ObjectName("org.eclipse.jetty.server.session:*,type=defaultsessioncache*"), null);
          status = parseSessionMbeanDataSet(sessionMbean, mbsc);
        }
        else
        {
          Set<ObjectName> sessionMbean = mbsc.queryNames(new ObjectName("org.eclipse.jetty.server.session:*,type=hashsessionmanager*"), null);
          status = parseSessionMbeanDataSetV2(sessionMbean, mbsc);
        } 
      }

       return status;
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in generating stats for StatsType Type = " + statsType, ex);
      return false;
    }
  }
  
  /**
   * Builds one session model per MBean, keyed by its context property. If two MBeans share a
   * context, the one iterated later overwrites the earlier. An empty set returns true and leaves
   * the map empty. A failure on any attribute stops the loop and returns false, and the entries
   * already put stay in the map.
   */
  private boolean parseSessionMbeanDataSet(Set<ObjectName> metricDataSet, MBeanServerConnection mbsc) 
  {
    cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "Method caled");

    try {

      for (ObjectName mbeanObject : metricDataSet) 
      {
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "mbean object = " + mbeanObject);
        // May be null if the MBean has no context key, and HashMap then stores the model under the
        // null key.
        String vectorName = mbeanObject.getKeyProperty("context");
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "vectorName = " + vectorName);

        //Getting model
        JettyServerSessionModel jettyServerSessionModel = new JettyServerSessionModel();

        double currentSessio = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "sessionsCurrent"));
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "current Sessio = " + currentSessio);
        jettyServerSessionModel.setCurrentSessio(currentSessio);
        
        double maxSession = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "sessionsMax"));
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "max Session = " + maxSession);
        jettyServerSessionModel.setMaxSession(maxSession);
        
        double totlaSession = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "sessionsTotal"));
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "Total session = " + totlaSession);
        jettyServerSessionModel.setTotalSession(totlaSession);
        
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", " Model: " + jettyServerSessionModel.toString());
        dataMap.put(vectorName, jettyServerSessionModel);
        
        
      }
      return true;
    } 
    catch (Exception ex) 
    {
      cmonLog.errorLog(className, "parseSessionMbeanDataSet", "", "", "metricDataSet=" + metricDataSet);
      cmonLog.stackTraceLog(className, "parseSessionMbeanDataSet", "", "", "Exception in parse Mbean Data = ", ex);
      return false;
    }
  }
  
  /**
   * Follows the same steps as parseSessionMbeanDataSet, except that the current session count is
   * read from the "sessions" attribute instead of "sessionsCurrent".
   */
  private boolean parseSessionMbeanDataSetV2(Set<ObjectName> metricDataSet, MBeanServerConnection mbsc) 
  {
    cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "Method caled");

    try {

      for (ObjectName mbeanObject : metricDataSet) 
      {
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "mbean object = " + mbeanObject);
        String vectorName = mbeanObject.getKeyProperty("context");
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "vectorName = " + vectorName);

        //Getting model
        JettyServerSessionModel jettyServerSessionModel = new JettyServerSessionModel();

        double currentSessio = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "sessions"));
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "current Sessio = " + currentSessio);
        jettyServerSessionModel.setCurrentSessio(currentSessio);
        
        double maxSession = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "sessionsMax"));
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "max Session = " + maxSession);
        jettyServerSessionModel.setMaxSession(maxSession);
        
        double totlaSession = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "sessionsTotal"));
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", "Total session = " + totlaSession);
        jettyServerSessionModel.setTotalSession(totlaSession);
        
        cmonLog.debugLog(className, "parseSessionMbeanDataSet", "", "", " Model: " + jettyServerSessionModel.toString());
        dataMap.put( vectorName, jettyServerSessionModel);
        
        
      }
      return true;
    } 
    catch (Exception ex) 
    {
      cmonLog.errorLog(className, "parseSessionMbeanDataSetV2", "", "", "metricDataSet=" + metricDataSet);
      cmonLog.stackTraceLog(className, "parseSessionMbeanDataSetV2", "", "", "Exception in parse Mbean Data = ", ex);
      return false;
    }
  }
  
  /**
   * Reads six attributes of each thread pool MBean into one model. Every model goes under the same
   * key, so when several pools match, only the one iterated last stays in the map. Iteration order
   * of the returned Set is not specified.
   */
  private boolean parseThreadpoolMbeanDataSet(Set<ObjectName> metricDataSet, MBeanServerConnection mbsc) 
  {
    cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", "Method caled");

    try {

      for (ObjectName mbeanObject : metricDataSet) 
      {
        cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", "mbean object = " + mbeanObject);

        //Getting model
        JettyServerThreadPoolModel jettyServerThreadPoolModel = new JettyServerThreadPoolModel();

        double busyThread = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "busyThreads"));
        cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", "busyThreads = " + busyThread);
        jettyServerThreadPoolModel.setBusyThread(busyThread);
        
        double idleThread = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "idleThreads"));
        cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", "idleThreads = " + idleThread);
        jettyServerThreadPoolModel.setIdelThread(idleThread);
        
        double maxThread = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "maxThreads"));
        cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", "maxThreads = " + maxThread);
        jettyServerThreadPoolModel.setMaxThread(maxThread);
        
        double minThread = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "minThreads"));
        cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", "minThreads = " + minThread);
        jettyServerThreadPoolModel.setMinThread(minThread);
        
        double qSize = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "queueSize"));
        cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", "queueSize = " + qSize);
        jettyServerThreadPoolModel.setQueueSize(qSize);
        
        double threadCount = Utils.getDoubleValueFromObject(mbsc.getAttribute(mbeanObject, "threads"));
        cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", "thread count = " + threadCount);
        jettyServerThreadPoolModel.setThreadCount(threadCount);
        
        cmonLog.debugLog(className, "parseThreadpoolMbeanDataSet", "", "", " Model: " + jettyServerThreadPoolModel.toString());
        // The fixed key means the map holds at most one thread pool entry per getAndSetData call.
        dataMap.put("custom", jettyServerThreadPoolModel);
      }
      return true;
    } 
    catch (Exception ex) 
    {
      cmonLog.stackTraceLog(className, "parseThreadpoolMbeanDataSet", "", "", "Exception in parse Mbean Data = ", ex);
      return false;
    }
  }
  
  /**
   * Returns the live field, not a copy, so the next getAndSetData clears and refills what the
   * caller holds.
   */
  public HashMap<String, Model> getDataMap() 
  {
    return dataMap;
  }
}

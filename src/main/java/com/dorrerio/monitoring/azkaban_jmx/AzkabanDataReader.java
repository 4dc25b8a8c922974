/*
 * Reads job, flow, callback, trigger, web container and REST response-time metrics from MBeans
 * over a JMX connection and turns them into model objects. A reader is built for one stats type,
 * and each call to getAndSetData clears the shared map, queries the MBean name tied to that type,
 * and passes the matching set to one parse method. Each parse method reads a fixed list of
 * attributes from every bean, fills a new model, and stores it in the map under the key "custom"
 * or, for coordinator metrics, under a name built by getVectorName. Callers read the results
 * through getDataMap after the call, and the byte returned is 1 for parsed data, 0 for no matching
 * beans or an unmatched type, and -1 for a failure.
 */
package com.dorrerio.monitoring.azkaban_jmx;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * One reader serves one stats type for its whole life, since statsType is set only in the
 * constructor; the same connection can be passed to repeated getAndSetData calls to refresh the
 * map.
 */
public class AzkabanDataReader 
{
  /**
   * Passed as the first argument of every log call so each entry names this class as its source.
   */
  private String className = "AzkabanDataReader";
  private CmonLog cmonLog = null;
  /**
   * Matched without regard to case against the type names in getAndSetData; it picks both the
   * MBean name to query and the parse method to run.
   */
  private String statsType;
  
  /**
   * Holds the results of the latest getAndSetData call only, because that call clears it first;
   * single-bean types leave one entry under "custom", while the coordinator type leaves one entry
   * per derived vector name.
   */
  private HashMap<String, AzkabanModel> dataMap = new HashMap();
  
  /**
   * Returns the field itself, so the caller sees later clears and refills made by getAndSetData on
   * this reader.
   */
  public HashMap<String, AzkabanModel> getDataMap() 
  {
    return dataMap;
  }

  public AzkabanDataReader(CmonLog cmonLog, String statsType) 
  {
    this.cmonLog = cmonLog;
    this.statsType = statsType;
  }
  
  /**
   * Returns 1 when a parse method succeeds, 0 when the query finds no bean or statsType matches
   * none of the branches, and -1 when building the name, querying, or parsing throws; a caller
   * should check this before reading the map.
   */
  public byte getAndSetData(MBeanServerConnection mbsc)
  {
    cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");
    
    // Stays 0 when no branch matches statsType, so an unmatched type returns 0 with an empty map,
    // the same result as a type whose MBean is not registered.
    byte rc = 0;
    
    try
    {
      cmonLog.debugLog(className, "getAndSetData", "", "", "StatsType Type is: " + statsType);
      
      // Cleared before any query, so a call that fails before parsing, or finds no beans, leaves
      // the map empty rather than holding values from an earlier call.
      dataMap.clear();
      Set<ObjectName> mBeans = null;
      
      
      // A null statsType throws NullPointerException here, which the outer catch turns into -1.
      if(statsType.equalsIgnoreCase("jobExecutor"))
      {
        ObjectName mBeanName =
            new ObjectName("azkaban.execapp.jmx.JmxJobMBeanManager:name=jobJMXMBean");
        
        // The name holds no wildcard, so the set holds that one bean if it is registered and is
        // empty otherwise; the null second argument applies no extra query filter.
        mBeans = mbsc.queryNames(mBeanName, null);
        
        if(mBeans.size() > 0)
        {
          rc = parseJobExecutorMbeanDataSet(mBeans, mbsc);
        }
        else
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = "+statsType);
          // Returning here skips the final return but gives the same 0 that rc already holds.
          return 0;
        }
      }
      else if(statsType.equalsIgnoreCase("executorContainer"))
      {
        // Uses the same parse method as the webContainer branch below; the two differ only in the
        // name of the bean queried, so both need the same Jetty attributes.
        ObjectName mBeanName =
            new ObjectName("azkaban.jmx.JmxJettyServer:name=executorJetty");
        
        mBeans = mbsc.queryNames(mBeanName, null);
        
        if(mBeans.size() > 0)
        {
          rc = parseContainerMbeanDataSet(mBeans, mbsc);
        }
        else
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = "+statsType);
          return 0;
        }
      }
      else if(statsType.equalsIgnoreCase("executorManager"))
      {
        ObjectName mBeanName =
            new ObjectName("azkaban.execapp.jmx.JmxFlowRunnerManager:name=flowRunnerManager");
        
        mBeans = mbsc.queryNames(mBeanName, null);
        
        if(mBeans.size() > 0)
        {
          rc = parseExecutorManagerMbeanDataSet(mBeans, mbsc);
        }
        else
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = "+statsType);
          return 0;
        }
      }
      else if(statsType.equalsIgnoreCase("jobCallback"))
      {
        ObjectName mBeanName =
            new ObjectName("azkaban.execapp.jmx.JmxJobCallback:name=jobCallbackJMXMBean");
        
        mBeans = mbsc.queryNames(mBeanName, null);
        
        if(mBeans.size() > 0)
        {
          rc = parseJobCallbackMbeanDataSet(mBeans, mbsc);
        }
        else
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = "+statsType);
          return 0;
        }
      }
      else if(statsType.equalsIgnoreCase("webExecutorManager"))
      {
        ObjectName mBeanName =
            new ObjectName("azkaban.jmx.JmxExecutorManager:name=executorManager");
        
        mBeans = mbsc.queryNames(mBeanName, null);
        
        if(mBeans.size() > 0)
        {
          rc = parseWebExecutorManagerMbeanDataSet(mBeans, mbsc);
        }
        else
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = "+statsType);
          return 0;
        }
      }
      else if(statsType.equalsIgnoreCase("webTriggerManager"))
      {
        ObjectName mBeanName =
            new ObjectName("azkaban.jmx.JmxTriggerManager:name=triggerManager");
        
        mBeans = mbsc.queryNames(mBeanName, null);
        
        if(mBeans.size() > 0)
        {
          rc = parseWebTriggerManagerMbeanDataSet(mBeans, mbsc);
        }
        else
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = "+statsType);
          return 0;
        }
      }
      else if(statsType.equalsIgnoreCase("webContainer"))
      {
        ObjectName mBeanName =
            new ObjectName("azkaban.jmx.JmxJettyServer:name=jetty");
        
        mBeans = mbsc.queryNames(mBeanName, null);
        
        if(mBeans.size() > 0)
        {
          rc = parseContainerMbeanDataSet(mBeans, mbsc);
        }
        else
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = "+statsType);
          return 0;
        }
      }
      else if(statsType.equalsIgnoreCase("coordinator"))
      {
        // The '*' makes the name property a value pattern, so this query can return many beans,
        // one per REST metric whose name starts with the given prefix.
        ObjectName mBeanName =
            new ObjectName("metrics:name=com.datametica.governer.coordinator.web.rest.*");
        
        mBeans = mbsc.queryNames(mBeanName, null);
        
        if(mBeans.size() > 0)
        {
          // This is the only branch whose result can hold more than one map entry, one per matched
          // bean with a distinct vector name.
          rc = parseCoordinatorMbeanDataSet(mBeans, mbsc);
        }
        else
        {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = "+statsType);
          return 0;
        }
      }
    }
    catch(Exception e)
    {
      // Reached only by failures outside the parse methods, such as a malformed name, a connection
      // error from queryNames, or a null statsType, because each parse method catches its own
      // exceptions.
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting mbeans data for StatsType = "+statsType, e);
      rc = -1;
    }
    
    return rc;
  }
  
  /**
   * Reads four integer counters from each bean into one ExecutorJobDataModel; the casts unbox the
   * returned Object as Integer, so an attribute of any other type, or one that is absent, throws
   * and ends the method with -1.
   */
  private byte parseJobExecutorMbeanDataSet(Set<ObjectName> mBeans,MBeanServerConnection mbsc)
  {
    cmonLog.debugLog(className, "parseJobExecutorMbeanDataSet", "", "", "Method Called.");

    try
    {
      for (ObjectName mBean : mBeans)
      {
        cmonLog.debugLog(className, "parseJobExecutorMbeanDataSet", "", "", "mbean object = " + mBean);
        ExecutorJobDataModel executorJobDataModel = new ExecutorJobDataModel();
        // Each getAttribute call is a separate round trip over the connection, so the four
        // counters are not read as one atomic snapshot.
        int runningJobs = (int)mbsc.getAttribute(mBean, "NumRunningJobs");
        cmonLog.debugLog(className, "parseJobExecutorMbeanDataSet", "", "", "Running jobs = " + runningJobs);
        executorJobDataModel.setRunningJobs(runningJobs);
        
        int totalNumExecutedJobs = (int)mbsc.getAttribute(mBean, "TotalNumExecutedJobs");
        cmonLog.debugLog(className, "parseJobExecutorMbeanDataSet", "", "", "Total executed jobs = " + totalNumExecutedJobs);
        executorJobDataModel.setExecutedJobs(totalNumExecutedJobs);
        
        int totalFailedJobs = (int)mbsc.getAttribute(mBean, "TotalFailedJobs");
        cmonLog.debugLog(className, "parseJobExecutorMbeanDataSet", "", "", "Total failed jobs = " + totalFailedJobs);
        executorJobDataModel.setFailedJobs(totalFailedJobs);
        
        int totalSucceededJobs = (int)mbsc.getAttribute(mBean, "TotalSucceededJobs");
        cmonLog.debugLog(className, "parseJobExecutorMbeanDataSet", "", "", "Total succeeded jobs = " + totalSucceededJobs);
        executorJobDataModel.setSucceededJobs(totalSucceededJobs);
        
        // Every bean overwrites the same "custom" key, so if the set held several beans only the
        // one iterated last would remain.
        dataMap.put("custom", executorJobDataModel);
      }
    }
    catch(Exception e)
    {
      // Models already stored before the exception stay in the map even though -1 is returned.
      cmonLog.errorLog(className, "parseJobExecutorMbeanDataSet", "", "", "Error in getting and parsing data for statstype ["+statsType+"] - "+e.toString());
      return -1;
    }
    return 1;
  }
  
  /**
   * Shared by the executorContainer and webContainer types; reads seven long duration and request
   * figures, then six int connection and thread counts, so the bean must expose Long for the first
   * group and Integer for the second or the cast throws.
   */
  private byte parseContainerMbeanDataSet(Set<ObjectName> mBeans,MBeanServerConnection mbsc)
  {
    cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Method Called.");
    
    try
    {
      for (ObjectName mBean : mBeans)
      {
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "mbean object = " + mBean);
        ContainerDataModel containerDataModel = new ContainerDataModel();
        
        // The cast to long unboxes a Long; an Integer value here would throw ClassCastException
        // rather than widen.
        long connectionsDurationAve = (long)mbsc.getAttribute(mBean, "ConnectionsDurationAve");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Average connection duration = " + connectionsDurationAve);
        containerDataModel.setAverageConnectionsDuration(connectionsDurationAve);
        
        long connectionsDurationMax = (long)mbsc.getAttribute(mBean, "ConnectionsDurationMax");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Maximum connection duration = " + connectionsDurationMax);
        containerDataModel.setMaximumConnectionsDuration(connectionsDurationMax);
        
        long connectionsDurationMin = (long)mbsc.getAttribute(mBean, "ConnectionsDurationMin");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Minimum connection duration = " + connectionsDurationMin);
        containerDataModel.setMinimumConnectionsDuration(connectionsDurationMin);
        
        long connectionsDurationTotal = (long)mbsc.getAttribute(mBean, "ConnectionsDurationTotal");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Total connection duration = " + connectionsDurationTotal);
        containerDataModel.setTotalConnectionsDuration(connectionsDurationTotal);
        
        long connectionsRequestAve = (long)mbsc.getAttribute(mBean, "ConnectionsRequestAve");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Average connection Request = " +connectionsRequestAve);
        containerDataModel.setAverageRequestsConnection(connectionsRequestAve);
        
        long connectionsRequestMax = (long)mbsc.getAttribute(mBean, "ConnectionsRequestMax");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Maximum connection Request = " + connectionsRequestMax);
        containerDataModel.setMaximumRequestsConnection(connectionsRequestMax);
        
        long connectionsRequestMin = (long)mbsc.getAttribute(mBean, "ConnectionsRequestMin");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Minimum connection Request = " + connectionsRequestMin);
        containerDataModel.setMinimumRequestsConnection(connectionsRequestMin);
        
        // From this attribute on, values are cast to int, so the bean must return Integer for
        // them.
        int connections = (int)mbsc.getAttribute(mBean, "Connections");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Accepted connections = " + connections);
        containerDataModel.setAcceptedConnections(connections);
        
        int connectionsOpen = (int)mbsc.getAttribute(mBean, "ConnectionsOpen");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Open connections = " + connectionsOpen);
        containerDataModel.setOpenConnections(connectionsOpen);
       
        int connectionsOpenMax = (int)mbsc.getAttribute(mBean, "ConnectionsOpenMax");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Maximum open connections = " + connectionsOpenMax);
        containerDataModel.setMaximumOpenConnections(connectionsOpenMax);
        
        int connectionsOpenMin = (int)mbsc.getAttribute(mBean, "ConnectionsOpenMin");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Minimum open connections = " + connectionsOpenMin);
        containerDataModel.setMinimumOpenConnections(connectionsOpenMin);       
        
        int numThreads = (int)mbsc.getAttribute(mBean, "NumThreads");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Number of threads = " + numThreads);
        containerDataModel.setThreads(numThreads);
        
        int numIdleThreads = (int)mbsc.getAttribute(mBean, "NumIdleThreads");
        cmonLog.debugLog(className, "parseContainerMbeanDataSet", "", "", "Number of idle threads = " + numIdleThreads);
        containerDataModel.setIdleThreads(numIdleThreads);
                                                                                                  
        // Stored under "custom", so its consumer reads it by that key just as for the other
        // single-bean types.
        dataMap.put("custom", containerDataModel);
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "parseJobExecutorMbeanDataSet", "", "", "Error in getting and parsing data for statstype ["+statsType+"] - "+e.toString());
      return -1;
    }
    return 1;
  }
  
  /**
   * Reads five integer flow counters from the flow runner bean into an
   * ExecutorFlowManagerDataModel, keyed "custom" like the other single-bean types.
   */
  private byte parseExecutorManagerMbeanDataSet(Set<ObjectName> mBeans,MBeanServerConnection mbsc)
  {
    cmonLog.debugLog(className, "parseExecutorManagerMbeanDataSet", "", "", "Method Called.");
    
    try
    {
      for (ObjectName mBean : mBeans)
      {
        cmonLog.debugLog(className, "parseExecutorManagerMbeanDataSet", "", "", "mbean object = " + mBean);
        ExecutorFlowManagerDataModel executorFlowManagerDataModel = new ExecutorFlowManagerDataModel();
        
        // Queued and running counts are read beside their maximums so the model carries both the
        // current level and its bound from the same bean.
        int numQueuedFlows = (int)mbsc.getAttribute(mBean, "NumQueuedFlows");
        cmonLog.debugLog(className, "parseExecutorManagerMbeanDataSet", "", "", "Queued flows = " + numQueuedFlows);
        executorFlowManagerDataModel.setQueuedFlows(numQueuedFlows);
        
        int maxQueuedFlows = (int)mbsc.getAttribute(mBean, "MaxQueuedFlows");
        cmonLog.debugLog(className, "parseExecutorManagerMbeanDataSet", "", "", "Maximum queued flows = " + maxQueuedFlows);
        executorFlowManagerDataModel.setMaximumQueuedFlows(maxQueuedFlows);
        
        int numRunningFlows = (int)mbsc.getAttribute(mBean, "NumRunningFlows");
        cmonLog.debugLog(className, "parseExecutorManagerMbeanDataSet", "", "", "Running flows = " + numRunningFlows);
        executorFlowManagerDataModel.setRunningFlows(numRunningFlows);
        
        int maxNumRunningFlows = (int)mbsc.getAttribute(mBean, "MaxNumRunningFlows");
        cmonLog.debugLog(className, "parseExecutorManagerMbeanDataSet", "", "", "maximum running flows = " + maxNumRunningFlows);
        executorFlowManagerDataModel.setMaximumRunningFlows(maxNumRunningFlows);
        
        int totalNumExecutedFlows = (int)mbsc.getAttribute(mBean, "TotalNumExecutedFlows");
        cmonLog.debugLog(className, "parseExecutorManagerMbeanDataSet", "", "", "Executed flows = " + totalNumExecutedFlows);
        executorFlowManagerDataModel.setTotalExecutedFlows(totalNumExecutedFlows);                                               
        
        dataMap.put("custom", executorFlowManagerDataModel);
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "parseExecutorManagerMbeanDataSet", "", "", "Error in getting and parsing data for statstype ["+statsType+"] - "+e.toString());
      return -1;
    }
    return 1;
  }
  
  /**
   * Reads four long callback counters into an ExecutorJobCallbackDataModel; all four must be Long
   * on the bean, unlike the int counters in the job executor method.
   */
  private byte parseJobCallbackMbeanDataSet(Set<ObjectName> mBeans,MBeanServerConnection mbsc)
  {
    cmonLog.debugLog(className, "parseJobCallbackMbeanDataSet", "", "", "Method Called.");
    
    try
    {
      for (ObjectName mBean : mBeans)
      {
        cmonLog.debugLog(className, "parseJobCallbackMbeanDataSet", "", "", "mbean object = " + mBean);
        ExecutorJobCallbackDataModel executorJobCallbackDataModel = new ExecutorJobCallbackDataModel();
        
        // Total, successful, failed and active counts are read one by one, so they may come from
        // slightly different moments.
        long numJobCallbacks = (long)mbsc.getAttribute(mBean, "NumJobCallbacks");
        cmonLog.debugLog(className, "parseJobCallbackMbeanDataSet", "", "", "Job callbacks = " + numJobCallbacks);
        executorJobCallbackDataModel.setJobCallbacks(numJobCallbacks);
        
        long numSuccessfulJobCallbacks = (long)mbsc.getAttribute(mBean, "NumSuccessfulJobCallbacks");
        cmonLog.debugLog(className, "parseJobCallbackMbeanDataSet", "", "", "Successful job callbacks = " + numSuccessfulJobCallbacks);
        executorJobCallbackDataModel.setSuccessfulJobCallbacks(numSuccessfulJobCallbacks);
        
        long numFailedJobCallbacks = (long)mbsc.getAttribute(mBean, "NumFailedJobCallbacks");
        cmonLog.debugLog(className, "parseJobCallbackMbeanDataSet", "", "", "Failed job callbacks = " + numFailedJobCallbacks);
        executorJobCallbackDataModel.setFailedJobCallbacks(numFailedJobCallbacks);
        
        long numActiveJobCallbacks = (long)mbsc.getAttribute(mBean, "NumActiveJobCallbacks");
        cmonLog.debugLog(className, "parseJobCallbackMbeanDataSet", "", "", "Active job callbacks = " + numActiveJobCallbacks);
        executorJobCallbackDataModel.setActiveJobCallbacks(numActiveJobCallbacks);
        
        dataMap.put("custom", executorJobCallbackDataModel);
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "parseJobCallbackMbeanDataSet", "", "", "Error in getting and parsing data for statstype ["+statsType+"] - "+e.toString());
      return -1;
    }
    return 1;
  }
  
  /**
   * Mixes three value kinds from one bean: two longs, two booleans, and one int; each cast must
   * match the type the bean returns or the whole method returns -1.
   */
  private byte parseWebExecutorManagerMbeanDataSet(Set<ObjectName> mBeans,MBeanServerConnection mbsc)
  {
    cmonLog.debugLog(className, "parseWebExecutorManagerMbeanDataSet", "", "", "Method Called.");
     try
    {
      for (ObjectName mBean : mBeans)
      {
        cmonLog.debugLog(className, "parseWebExecutorManagerMbeanDataSet", "", "", "mbean object = " + mBean);
        WebExecutorManagerDataModel webExecutorManagerDataModel = new WebExecutorManagerDataModel();
        
        long lastSuccessfulExecutorInfoRefresh = (long)mbsc.getAttribute(mBean, "LastSuccessfulExecutorInfoRefresh");
        cmonLog.debugLog(className, "parseWebExecutorManagerMbeanDataSet", "", "", "Last successful executor info refresh = " + lastSuccessfulExecutorInfoRefresh);
        webExecutorManagerDataModel.setLastSuccessfulExecutorInfoRefresh(lastSuccessfulExecutorInfoRefresh);
        
        // Casting to boolean unboxes a Boolean, so a null attribute value throws
        // NullPointerException and is reported as -1.
        boolean threadActive = (boolean)mbsc.getAttribute(mBean, "ThreadActive");
        cmonLog.debugLog(className, "parseWebExecutorManagerMbeanDataSet", "", "", "Thread active = " + threadActive);
        webExecutorManagerDataModel.setThreadActive(threadActive);
        
        int numRunningFlows = (int)mbsc.getAttribute(mBean, "NumRunningFlows");
        cmonLog.debugLog(className, "parseWebExecutorManagerMbeanDataSet", "", "", "Running flows = " + numRunningFlows);
        webExecutorManagerDataModel.setRunningFlows(numRunningFlows);
        
        long lastThreadCheckTime = (long)mbsc.getAttribute(mBean, "LastThreadCheckTime");
        cmonLog.debugLog(className, "parseWebExecutorManagerMbeanDataSet", "", "", "Last thread check time = " + lastThreadCheckTime);
        webExecutorManagerDataModel.setLastThreadCheckTime(lastThreadCheckTime);
        
        boolean queueProcessorActive = (boolean)mbsc.getAttribute(mBean, "QueueProcessorActive");
        cmonLog.debugLog(className, "parseWebExecutorManagerMbeanDataSet", "", "", "Queue processor active = " + queueProcessorActive);
        webExecutorManagerDataModel.setQueueProcessorActive(queueProcessorActive);
        
        dataMap.put("custom", webExecutorManagerDataModel);
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "parseWebExecutorManagerMbeanDataSet", "", "", "Error in getting and parsing data for statstype ["+statsType+"] - "+e.toString());
      return -1;
    }
    return 1;
  }
  
  
  /**
   * Reads two long, one boolean and one int attribute from the trigger manager bean into a
   * WebTriggerManagerDataModel stored under "custom".
   */
  private byte parseWebTriggerManagerMbeanDataSet(Set<ObjectName> mBeans,MBeanServerConnection mbsc)
  {
    cmonLog.debugLog(className, "parseWebTriggerManagerMbeanDataSet", "", "", "Method Called.");
    
    try
    {
      for (ObjectName mBean : mBeans)
      {
        cmonLog.debugLog(className, "parseWebTriggerManagerMbeanDataSet", "", "", "mbean object = " + mBean);
        WebTriggerManagerDataModel webTriggerManagerDataModel = new WebTriggerManagerDataModel();
        
        long lastRunnerThreadCheckTime = (long)mbsc.getAttribute(mBean, "LastRunnerThreadCheckTime");
        cmonLog.debugLog(className, "parseWebTriggerManagerMbeanDataSet", "", "", "Last runner thread check time = " + lastRunnerThreadCheckTime);
        webTriggerManagerDataModel.setLastRunnerThreadCheckTime(lastRunnerThreadCheckTime);
        
        boolean runnerThreadActive = (boolean)mbsc.getAttribute(mBean, "RunnerThreadActive");
        cmonLog.debugLog(className, "parseWebTriggerManagerMbeanDataSet", "", "", "Runner Thread active = " + runnerThreadActive);
        webTriggerManagerDataModel.setRunnerThreadActive(runnerThreadActive);
        
        long scannerIdleTime = (long)mbsc.getAttribute(mBean, "ScannerIdleTime");
        cmonLog.debugLog(className, "parseWebTriggerManagerMbeanDataSet", "", "", "Scanner idle time = " + scannerIdleTime);
        webTriggerManagerDataModel.setScannerIdleTime(scannerIdleTime);
        
        // The only int value here; the two time values above it must be Long.
        int numTriggers = (int)mbsc.getAttribute(mBean, "NumTriggers");
        cmonLog.debugLog(className, "parseWebTriggerManagerMbeanDataSet", "", "", "Number of triggers = " + numTriggers);
        webTriggerManagerDataModel.setTriggers(numTriggers);
        
        dataMap.put("custom", webTriggerManagerDataModel);
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "parseWebTriggerManagerMbeanDataSet", "", "", "Error in getting and parsing data for statstype ["+statsType+"] - "+e.toString());
      return -1;
    }
    return 1;
  }
  
  
  /**
   * Unlike the other parse methods, builds one CoordinatorDataModel per matched bean and keys each
   * by a vector name taken from the bean's name property, so many REST metrics can sit in the map
   * together.
   */
  private byte parseCoordinatorMbeanDataSet(Set<ObjectName> mBeans,MBeanServerConnection mbsc)
  {
    cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "Method Called.");
    
    try
    {
      for (ObjectName mBean : mBeans)
      {
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "mbean object = " + mBean);
        CoordinatorDataModel coordinatorDataModel = new CoordinatorDataModel();
      
        // Each metric is saved under its own vector, derived from the metric name.
        String metricName = mBean.getKeyProperty("name");
        // The query pattern matched on the name property, so each bean here has one.
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "Metric name = " + metricName);
        
        // Two beans whose names end in the same text after the last ".rest." give the same key,
        // and the later one replaces the earlier in the map.
        String vectorName = getVectorName(metricName);
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "Vector name = " + vectorName);     
        
        // Every percentile, Mean, Min and Max is cast to double, so the bean must return Double
        // for each of them.
        double seventyFivethPercentile = (double)mbsc.getAttribute(mBean, "75thPercentile");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "75thPercentile response time = " + seventyFivethPercentile);
        coordinatorDataModel.setResponseTime75thpercentile(seventyFivethPercentile);
        
        double ninetyFivethPercentile = (double)mbsc.getAttribute(mBean, "95thPercentile");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "95thPercentile response time = " + ninetyFivethPercentile);
        coordinatorDataModel.setResponseTime95thpercentile(ninetyFivethPercentile);
        
        double ninetyEightythPercentile = (double)mbsc.getAttribute(mBean, "98thPercentile");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "98thPercentile response time = " + ninetyEightythPercentile);
        coordinatorDataModel.setResponseTime98thpercentile(ninetyEightythPercentile);
        
        double ninetyNinethPercentile = (double)mbsc.getAttribute(mBean, "99thPercentile");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "99thPercentile response time = " + ninetyNinethPercentile);
        coordinatorDataModel.setResponseTime99thpercentile(ninetyNinethPercentile);
        
        // The attribute name "999thPercentile" must match the bean exactly; a missing attribute
        // throws and stops the whole loop.
        double ninetNineNineththPercentile = (double)mbsc.getAttribute(mBean, "999thPercentile");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "999thPercentile response time = " + ninetNineNineththPercentile);
        coordinatorDataModel.setResponseTime999thpercentile(ninetNineNineththPercentile);
                
        double fiftiethPercentile = (double)mbsc.getAttribute(mBean, "50thPercentile");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "50thPercentile response time = " + fiftiethPercentile);
        coordinatorDataModel.setResponseTime50thpercentile(fiftiethPercentile);   
        
        double mean = (double)mbsc.getAttribute(mBean, "Mean");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "Mean response time = " + mean);
        coordinatorDataModel.setMeanResponseTime(mean); 
        
        double minimum = (double)mbsc.getAttribute(mBean, "Min");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "Minimum response time = " + minimum);
        coordinatorDataModel.setMinimumResponseTime(minimum);  
        
        double maximum = (double)mbsc.getAttribute(mBean, "Max");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "Maximum response time = " + maximum);
        coordinatorDataModel.setMaximumResponseTime(maximum); 
        
        // Count is the only long among these values and is stored as the request total.
        long count = (long)mbsc.getAttribute(mBean, "Count");
        cmonLog.debugLog(className, "parseCoordinatorMbeanDataSet", "", "", "Request = " + count);
        coordinatorDataModel.setRequests(count);  
        
        // Keyed by vector name, not "custom"; a name with no ".rest." part gives the empty string
        // as its key.
        dataMap.put(vectorName, coordinatorDataModel);
      }
    }
    catch(Exception e)
    {
      // Beans handled before the failing one keep their entries, so -1 here can come with a partly
      // filled map.
      cmonLog.errorLog(className, "parseCoordinatorMbeanDataSet", "", "", "Error in getting and parsing data for statstype ["+statsType+"] - "+e.toString());
      return -1;
    }
    return 1;
  }
  
  /**
   * Takes the text after the last ".rest." and swaps every dot for an underscore; for
   * "a.web.rest.JobResource.list" it finds ".rest." at index 5, starts at 11, and returns
   * "JobResource_list".
   */
  public String getVectorName(String metricName)
  {
    cmonLog.debugLog(className, "getVectorName", "", "", "Method Called.");
    // lastIndexOf picks the final occurrence, so "x.rest.y.rest.Z" gives "Z" and not "y_rest_Z"; a
    // null metricName throws NullPointerException here.
    int startIndex = metricName.lastIndexOf(".rest.");
    
    // Returned unchanged when ".rest." is absent, so such names all map to the empty string.
    String vectorName = "";
    if(startIndex > -1)
    {
      // 6 is the length of ".rest."
      vectorName = (metricName.substring(startIndex + 6)).replace(".", "_" );
      cmonLog.debugLog(className, "getVectorName", "", "", "Start Index = "+(startIndex + 6) + " vector name = "+vectorName);
    }
    
    return vectorName;
  }
}

/*
 * Reads the JobHistoryServer JvmMetrics bean and copies its memory, garbage-collection, thread and
 * log-count attributes into one HistoryServerJvmModel. The model is stored under Custom_Monitor in
 * the shared result map. Every value is read as a double and kept as the raw reading. No rates are
 * derived, so the previous sample is not needed and setPreviousResultMap does nothing.
 * HadoopDataReader therefore writes this model as a bare line without a vector ID.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class HistoryServerJvmDataReader implements HadoopMBeanDataReader
{
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "HistoryServerJvmDataReader";
  
  /**
   * Shared map from HadoopDataReader. This reader only adds the Custom_Monitor entry to it.
   */
  private HashMap<String, Model> resultMap = null;
  
  /**
   * The constructor replaces this default with its argument. In this class the value is only
   * written to the debug log.
   */
  private String strVectorSeparator = "_";
  private String vecPrefix;

  public HistoryServerJvmDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, String strVectorSeparator)
  {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.strVectorSeparator = strVectorSeparator;   
    this.vecPrefix = vecPrefix;
    cmonLog.debugLog(className, "HistoryServerJvmDataReader", "", "", "str vector separator " + strVectorSeparator);
  }
  
  @Override
  public void getAndSetModelData() throws Exception 
  {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");

      //To add tab and query for all attribute
      ObjectName tabName = new ObjectName("Hadoop:service=JobHistoryServer,name=JvmMetrics");
      // The name has no wildcard, so the set holds that one bean when it is registered and is
      // empty otherwise. When the set is empty, nothing is put in the map.
      Set<ObjectName> set = mbServerConnection.queryNames(tabName, null);
      
      //At the level of Tab, get the property (name of tab) and attribute name (of some particular tab)
      for(ObjectName oName : set) 
      {
        // The queried name carries name=JvmMetrics, so the check below passes for the bean that is
        // returned.
        String property = oName.getKeyProperty("name");
        cmonLog.debugLog(className, "getAndSetModelData", "", "", "Object Name:"+oName+"property = "+property);
        if(property.equalsIgnoreCase("JvmMetrics"))
        {
          // A fresh model is built on each call, so attributes the bean does not list keep their
          // default values and nothing carries over from the last sample.
          HistoryServerJvmModel model = new HistoryServerJvmModel();
          MBeanAttributeInfo[] attrInfos = mbServerConnection.getMBeanInfo(oName).getAttributes();
          cmonLog.debugLog(className, "getAndSetModelData", "", "", "Attribute info "+ attrInfos);
          //At the level of attributes under each tab
          for(int i = 0 ; i < attrInfos.length ; i++)
          {
            // Matching is exact and case-sensitive. Names such as "GcCountPS Scavenge" include the
            // space, so the literals below must keep it.
            String attrName = attrInfos[i].getName();
            if("MemNonHeapUsedM".equals(attrName)) 
            {
              // Each recognised attribute costs one more getAttribute call on the connection.
              // Every value, counts included, goes through Utils.getDoubleValueFromObject.
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "MemNonHeapUsedM"));
              model.setMemoryUsedNonHeap(value);
            }  
            else if ("MemNonHeapCommittedM".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "MemNonHeapCommittedM"));
              model.setMemoryNonHeapCommitted(value);
            }  
            else if ("MemNonHeapMaxM".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "MemNonHeapMaxM"));
              model.setMemoryMaxNonHeap(value);
            }
            else if ("MemHeapUsedM".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "MemHeapUsedM"));
              model.setMemoryUsedHeap(value);
            }
            else if ("MemHeapCommittedM".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "MemHeapCommittedM"));
              model.setMemoryHeapCommitted(value);
            }  
            else if ("MemHeapMaxM".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "MemHeapMaxM"));
              model.setMemoryMaxHeap(value);
            }
            else if ("MemMaxM".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "MemMaxM"));
              model.setMemoryMax(value);
            }  
            else if ("GcCountPS Scavenge".equals(attrName))
            {
              // Per-collector counts and times are stored apart from the overall GcCount and
              // GcTimeMillis totals read further down.
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "GcCountPS Scavenge"));
              model.setGcScavenge(value);
            }
            else if ("GcTimeMillisPS Scavenge".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "GcTimeMillisPS Scavenge"));
              model.setGcScavengeTime(value);
            }
            else if ("GcCountPS MarkSweep".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "GcCountPS MarkSweep"));
              model.setGcMarkSweep(value);
            }
            else if ("GcTimeMillisPS MarkSweep".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "GcTimeMillisPS MarkSweep"));
              model.setGcMarkSweepTime(value);
            }
            else if ("GcCount".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "GcCount"));
              model.setTotalGC(value);
            }
            else if ("GcTimeMillis".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "GcTimeMillis"));
              model.setTotalGcTime(value);
            }  
            else if ("ThreadsNew".equals(attrName))
            {
              // Thread counts by state; each one is read on its own.
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "ThreadsNew"));
              model.setThreadsNew(value);
            }  
            else if ("ThreadsRunnable".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "ThreadsRunnable"));
              model.setThreadsRunnable(value);
            }  
            else if ("ThreadsBlocked".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "ThreadsBlocked"));
              model.setThreadsBlocked(value);
            }  
            else if ("ThreadsWaiting".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "ThreadsWaiting"));
              model.setThreadsWaiting(value);
            }
            else if ("ThreadsTimedWaiting".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "ThreadsTimedWaiting"));
              model.setThreadsTimedWaiting(value);
            }  
            else if ("ThreadsTerminated".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "ThreadsTerminated"));
              model.setThreadsTerminated(value);
            }
            else if ("LogFatal".equals(attrName))
            {
              // Log event counts by level.
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "LogFatal"));
              model.setLogFatal(value);
            }  
            else if ("LogError".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "LogError"));
              model.setLogError(value);
            }  
            else if ("LogWarn".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "LogWarn"));
              model.setLogWarn(value);
            }  
            else if ("LogInfo".equals(attrName))
            {
              double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(oName, "LogInfo"));
              model.setLogInfo(value);
            }  
            else
            {
              // Attributes outside the list above are only logged at debug level and otherwise
              // skipped.
              cmonLog.debugLog(className, "getAndSetModelData", "", "", "Invalid attribute name :" + attrName);
            }  
          }  
          // Replaces any Custom_Monitor entry already in the map for this sample.
          resultMap.put("Custom_Monitor", model);
        }  
      }  
   }

  /**
   * Left empty because this reader derives nothing from the previous sample. HadoopDataReader
   * still calls it before each later sample because the class implements the interface.
   */
  @Override
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap) {
  }
}

/*
 * Reads Flume source counters over a JMX connection into FlumeSourceModel objects, each keyed in
 * the inherited map by a normalized and optionally prefixed source name. FlumeFactory creates the
 * reader, and each call to fetchFlumeMbeanMetric clears the map and rebuilds it from the MBeans
 * found. It returns true only when at least one source MBean was processed without an exception.
 * Seven recognised counters are read from each MBean's declared attributes.
 */
package com.dorrerio.monitoring.flume;

import com.dorrerio.monitoring.common.Utils;

import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class FlumeSourceDataReader extends AbsFlumeDataReader{

  /**
   * Tag passed as the first argument to every log call in this class.
   */
  private String className = "FlumeSourceDataReader";
  
  /**
   * Prepended to each source name unless null, empty or NOPREFIX in any letter case.
   */
  private String vectorPrefix;
  /**
   * Inserted between prefix and name, and only when the prefix is used.
   */
  private String strVectorSeparator;
  
  public FlumeSourceDataReader(CmonLog cmonLog,String vectorPrefix,String strVectorSeparator) 
  {
    this.cmonLog = cmonLog;
    this.vectorPrefix = vectorPrefix;
    this.strVectorSeparator = strVectorSeparator;
  }
  
  @Override
  public boolean fetchFlumeMbeanMetric(MBeanServerConnection connection) 
  {
  
    cmonLog.debugLog(className, "fetchFlumeMbeanMetric", "", "", "Method called. Data Reader : FlumeSourceDataReader");

    try
    {
      // Cleared up front so sources no longer present disappear. On failure the map holds only
      // what was added before the exception.
      modelDataMap.clear();
      
      // Selects MBeans in the source domain whose only key is type, with any value. That value is
      // used as the source name.
      Set sourceMbeanList = connection.queryNames(new ObjectName("org.apache.flume.source:type=*"), null);

      // A null or empty result leaves the map empty, logs through debugLogAlways and ends in
      // false.
      if(sourceMbeanList != null && sourceMbeanList.size() > 0)
      {
      
        Iterator iterator = sourceMbeanList.iterator();
        
        FlumeSourceModel model = null;
        ObjectName mbeanObjectName = null;
        String flumeSourceName = null;
        MBeanAttributeInfo[] osAttrInfos = null;
        String attrName = null;
        
        while(iterator.hasNext())
        {
          // A fresh model per MBean, so counters the source does not declare stay 0.0.
          model = new FlumeSourceModel();
          
          mbeanObjectName = (ObjectName)iterator.next();
          
          flumeSourceName = mbeanObjectName.getKeyProperty("type");
          
          // Null or one-character names are left as they are. Otherwise one leading slash, then
          // one leading dot, is dropped, and slashes, spaces and dots become underscores. Example:
          // /r1.http src becomes r1.http src and then r1_http_src.
          if(flumeSourceName != null && flumeSourceName.length() > 1)
          {
            if(flumeSourceName.startsWith("/"))
            {
              flumeSourceName = flumeSourceName.substring(1);
            }
            
            if(flumeSourceName.startsWith("."))
            {
              flumeSourceName = flumeSourceName.substring(1);
            }
            
            flumeSourceName = flumeSourceName.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_");
          }
        
          /* First check if prefix is not null then
             check if prefix is not NOPREFIX */
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
          flumeSourceName = vectorPrefix + strVectorSeparator + flumeSourceName;
          
          cmonLog.debugLog(className, "fetchFlumeMbeanMetric", "", "", "Source Name :- " + flumeSourceName);  
          
          // Reading only declared attributes avoids the exception getAttribute raises for an
          // unknown name, which would abort the whole fetch.
          osAttrInfos = connection.getMBeanInfo(mbeanObjectName).getAttributes();
          
          // One getAttribute round trip per recognised counter, while other attribute names are
          // ignored.
          for(int i =0;i<osAttrInfos.length;i++)
          {
            attrName = osAttrInfos[i].getName();
            
            if("AppendBatchReceivedCount".equals(attrName))
            {
              model.setAppendBatchRecvd(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("EventAcceptedCount".equals(attrName))
            {
              model.setEventAccepted(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("EventReceivedCount".equals(attrName))
            {
              model.setEventRecvd(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("AppendAcceptedCount".equals(attrName))
            {
              model.setAppendEventAccpt(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("AppendBatchAcceptedCount".equals(attrName))
            {
              model.setAppendBatchAccpt(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("OpenConnectionCount".equals(attrName))
            {
              model.setOpenConnection(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("AppendReceivedCount".equals(attrName))
            {
              model.setAppendEventRecvd(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
          }
          
          cmonLog.debugLog(className, "fetchFlumeMbeanMetric", "", "", "Flume Metric model for Source "+flumeSourceName+":"+model.toString());
          // Sources that normalize to the same key overwrite each other, and the later one in the
          // set's iteration order wins.
          modelDataMap.put(flumeSourceName, model);
        }//ends while
        
        // Reached only after every matching MBean is processed.
        return true;
        
      }else
        {
          cmonLog.debugLogAlways(className, "fetchFlumeMbeanMetric", "", "", "Could not get source set from mbean object.");
        }
    }
    catch (Exception e)
    {
      // Any exception ends the fetch with its stack trace logged, and control reaches return
      // false.
      cmonLog.stackTraceLog(className, "fetchFlumeMbeanMetric", "", "", "Exception in fetch :- ", e);
    }
    
    return false;
  }
}

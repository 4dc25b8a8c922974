/*
 * Reads Flume channel counters over a JMX connection into FlumeChannelModel objects, each keyed in
 * the inherited map by a normalized and optionally prefixed channel name. FlumeFactory builds the
 * reader from a type string, and a caller then invokes fetchFlumeMbeanMetric, which rebuilds the
 * map from scratch and reports success as a boolean. For each matching MBean the declared
 * attribute list is scanned, and only the seven recognised counters are read, one remote call per
 * attribute.
 */
package com.dorrerio.monitoring.flume;

import com.dorrerio.monitoring.common.Utils;

import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class FlumeChannelDataReader extends AbsFlumeDataReader
{
  /**
   * Tag passed as the first argument to every log call in this class.
   */
  private String className = "FlumeChannelDataReader";
  /**
   * Prepended to each channel name unless null, empty or NOPREFIX in any letter case.
   */
  private String vectorPrefix;
  /**
   * Placed between the prefix and the channel name, and only used when a prefix is applied.
   */
  private String strVectorSeparator;

  public FlumeChannelDataReader(CmonLog cmonLog, String vectorPrefix,String strVectorSeparator) 
  {
    this.cmonLog = cmonLog;
    this.vectorPrefix = vectorPrefix;
    this.strVectorSeparator = strVectorSeparator;
  }


  @Override
  public boolean fetchFlumeMbeanMetric(MBeanServerConnection connection) 
  {
    cmonLog.debugLog(className, "fetchFlumeMbeanMetric", "", "", "Method called. Data Reader : FlumeChannelDataReader");
    
    try
    {
      // Cleared first so that channels gone since the last call drop out. On an empty result the
      // map stays empty, and after an exception it holds only the channels processed before the
      // failure.
      modelDataMap.clear();
      
      // The pattern matches MBeans in the channel domain whose single key is type, with any value,
      // and that value becomes the channel's name.
      Set chnlMbeanList = connection.queryNames(new ObjectName("org.apache.flume.channel:type=*"), null);
      
      // With no matching MBean nothing is added, a message goes through debugLogAlways and the
      // method falls through to return false.
      if(chnlMbeanList != null && chnlMbeanList.size() > 0)
      {
        Iterator iterator = chnlMbeanList.iterator();
        
        FlumeChannelModel model = null;
        ObjectName mbeanObjectName = null;
        String flumeCHannelName = null;
        MBeanAttributeInfo[] osAttrInfos = null;
        String attrName = null;
        
        while(iterator.hasNext())
        {
          // A fresh model per MBean, so a counter that this MBean does not expose stays at the
          // double default 0.0.
          model = new FlumeChannelModel();
          
          mbeanObjectName = (ObjectName)iterator.next();
          
          flumeCHannelName = mbeanObjectName.getKeyProperty("type");
          
          // Null or one-character names skip normalization. Only one leading slash and then one
          // leading dot are stripped, in that order. Example: type /ch.mem 1 becomes ch.mem 1,
          // then slashes, spaces and dots turn into underscores, giving ch_mem_1.
          if(flumeCHannelName != null && flumeCHannelName.length() > 1)
          {
            if(flumeCHannelName.startsWith("/"))
            {
              flumeCHannelName = flumeCHannelName.substring(1);
            }
            
            if(flumeCHannelName.startsWith("."))
            {
              flumeCHannelName = flumeCHannelName.substring(1);
            }
            
            flumeCHannelName = flumeCHannelName.replaceAll("/", "_").replaceAll(" ", "_").replaceAll("\\.", "_");
          }
          
          // With prefix host and separator > the key becomes host>ch_mem_1. A null name with a
          // prefix turns into the text null through string concatenation.
          if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
            flumeCHannelName = vectorPrefix + strVectorSeparator + flumeCHannelName;
          
          cmonLog.debugLog(className, "fetchFlumeMbeanMetric", "", "", "Channel Name :- " + flumeCHannelName);
          
          // Scanning the declared attributes means an absent counter is skipped, whereas calling
          // getAttribute on it would throw and abort the whole fetch.
          osAttrInfos = connection.getMBeanInfo(mbeanObjectName).getAttributes();

          for(int i =0;i<osAttrInfos.length;i++)
          {
            attrName = osAttrInfos[i].getName();
            
            if("EventPutAttemptCount".equals(attrName))
            {
              model.setPutAttempt(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("ChannelSize".equals(attrName))
            {
              model.setChannelSize(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("EventTakeAttemptCount".equals(attrName))
            {
              model.setTakeAttempt(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("EventTakeSuccessCount".equals(attrName))
            {
              model.setTakeSuccess(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("ChannelCapacity".equals(attrName))
            {
              model.setChannelCapacity(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("ChannelFillPercentage".equals(attrName))
            {
              model.setChannelFillPct(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
            else if("EventPutSuccessCount".equals(attrName))
            {
              model.setPutScuccess(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
            }
          }
          
          cmonLog.debugLog(className, "fetchFlumeMbeanMetric", "", "", "Flume Metric model for channel "+flumeCHannelName+":"+model.toString());
          // Names that normalize alike, such as a.b and a/b, share one key, so whichever MBean
          // comes later in the set's iteration replaces the earlier model.
          modelDataMap.put(flumeCHannelName, model);
        }//ends while
        
        // True once every matching MBean has been processed, even if some names collided.
        return true;
      }
      else
      {
        cmonLog.debugLogAlways(className, "fetchFlumeMbeanMetric", "", "", "Could not get channel set from mbean object.");
      }
    }
    catch (Exception e)
    {
      // Any failure, whether from JMX or elsewhere, ends the whole fetch. The stack trace is
      // logged and false is returned below.
      cmonLog.stackTraceLog(className, "fetchFlumeMbeanMetric", "", "", "", e);
    }
    
    return false;
  }
}

/*
 * Reads Flume sink counters over a JMX connection into FlumeSinkModel objects, each keyed in the
 * inherited map by a normalized and optionally prefixed sink name. A caller obtains the reader
 * from FlumeFactory and calls fetchFlumeMbeanMetric, which clears and refills the map on each call
 * and returns true only when at least one sink MBean was found and processed without an exception.
 * Each matching MBean's declared attributes are scanned, and eight known counters are copied into
 * the model.
 */
package com.dorrerio.monitoring.flume;

import com.dorrerio.monitoring.common.Utils;

import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class FlumeSinkDataReader extends AbsFlumeDataReader
{
   /**
    * Tag passed as the first argument to every log call in this class.
    */
   private String className = "FlumeSinkDataReader";
   /**
    * Applied in front of each sink name unless null, empty or NOPREFIX in any letter case.
    */
   private String vectorPrefix;
   /**
    * Joins the prefix and the sink name, and only when a prefix is applied.
    */
   private String strVectorSeparator;
   
   public FlumeSinkDataReader(CmonLog cmonLog,String vectorPrefix,String strVectorSeparator) 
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
       // Emptied on every call, so results never mix with a previous fetch. After an exception the
       // map keeps only the sinks handled before it.
       modelDataMap.clear();
       
       // Matches MBeans in the sink domain whose only key is type, with any value, and that value
       // is taken as the sink name.
       Set chnlMbeanList = connection.queryNames(new ObjectName("org.apache.flume.sink:type=*"), null);
       
       // An empty or null result logs through debugLogAlways and leads to false with an empty map.
       if(chnlMbeanList != null && chnlMbeanList.size() > 0)
       {
         Iterator iterator = chnlMbeanList.iterator();
         
         FlumeSinkModel model = null;
         ObjectName mbeanObjectName = null;
         String flumeCHannelName = null;
         MBeanAttributeInfo[] osAttrInfos = null;
         String attrName = null;
         
         while(iterator.hasNext())
         {
           // New model per MBean, so a counter the sink does not expose remains 0.0.
           model = new FlumeSinkModel();
           
           mbeanObjectName = (ObjectName)iterator.next();
           
           flumeCHannelName = mbeanObjectName.getKeyProperty("type");
           
           // Null and one-character names are used unchanged. Otherwise a single leading slash,
           // then a single leading dot, is removed, and slashes, spaces and dots become
           // underscores. Example: /k1.avro becomes k1.avro and then k1_avro, while ./x becomes /x
           // and then _x.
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
           
           // Prefix edge with prefix host and separator > gives host>k1_avro. A null name with a
           // prefix becomes the text null by concatenation.
           if(vectorPrefix != null && !vectorPrefix.equals("") && !vectorPrefix.equalsIgnoreCase("NOPREFIX"))
           flumeCHannelName = vectorPrefix + strVectorSeparator + flumeCHannelName;
           
           cmonLog.debugLog(className, "fetchFlumeMbeanMetric", "", "", "Sink Name :- " + flumeCHannelName);
           
           // Only attributes the MBean declares are requested, so a missing counter is skipped
           // rather than causing an exception that would end the fetch.
           osAttrInfos = connection.getMBeanInfo(mbeanObjectName).getAttributes();

           // Each recognised name is read with its own getAttribute call, and unrecognised names
           // are ignored.
           for(int i =0;i<osAttrInfos.length;i++){
             attrName = osAttrInfos[i].getName();

             if("ConnectionFailedCount".equals(attrName)){
               model.setConnectionFailed(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
             }
             else if("ConnectionCreatedCount".equals(attrName)){
               model.setConnectionCreated(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
             }
             else if("BatchEmptyCount".equals(attrName)){
               model.setBatchEmptyEvent(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
             }
             else if("ConnectionClosedCount".equals(attrName)){
               model.setConnectionClosed(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
             }
             else if("EventDrainSuccessCount".equals(attrName)){
               model.setEventDrainSucc(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
             }
             else if("BatchUnderflowCount".equals(attrName)){
               model.setUnderFlowEvent(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
             }
             else if("BatchCompleteCount".equals(attrName)){
               model.setBatchCompleted(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
             }
             else if("EventDrainAttemptCount".equals(attrName)){
               model.setEventDrain(Utils.getDoubleValueFromObject(connection.getAttribute(mbeanObjectName, attrName)));
             }
           }

           cmonLog.debugLog(className, "fetchFlumeMbeanMetric", "", "", "Flume Metric model for Sink "+flumeCHannelName+":"+model.toString());
           // Sinks whose names normalize to the same key overwrite one another, and the later one
           // in the set's iteration order wins.
           modelDataMap.put(flumeCHannelName, model);
         }

         // True after all matching MBeans are processed, regardless of name collisions.
         return true;
       }
       else
       {
         cmonLog.debugLogAlways(className, "fetchFlumeMbeanMetric", "", "", "Could not get channel set from mbean object.");
       }
     }
     catch (Exception e)
     {
       // Any exception stops the loop and its stack trace is logged. Execution then reaches the
       // final return false.
       cmonLog.stackTraceLog(className, "fetchFlumeMbeanMetric", "", "", "", e);
     }

     return false;
   }
}

/*
 * Reads metric MBeans over a JMX MBeanServerConnection and turns their attributes into Model
 * objects held in dataMap. Each entry is keyed by a vector name cut from the MBean's name key, or
 * by the fixed key "custom". getAndSetData clears the map, picks one of nine parsers from
 * statsType, queries the matching object names and hands the set to that parser, which walks it
 * and fills the map. Seven of the parsers stop at the first matching timing metric, store one
 * service model under "custom" and return; message metrics, the deltared compaction timings and
 * every response-time metric get one entry per vector name, and a later name that reduces to the
 * same vector replaces the earlier value. Callers run getAndSetData first and then read the result
 * through getDataMap, which returns the same map instance that the next call clears.
 */
package com.dorrerio.monitoring.async_server;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Nothing in the class synchronizes access to dataMap, which is a plain HashMap, so overlapping
 * calls on one instance would share and clear the same map.
 */
public class AsyncServerDataReader
{
   /**
    * Tag passed as the first argument to every log call, with the method name as the second.
    */
   private String className = "AsyncServerDataReader";
   private CmonLog cmonLog = null;
   /**
    * Every MBean read goes through this connection, and each getAttribute or getMBeanInfo call is
    * a separate call on it, so a parser makes many calls for each object name.
    */
   private MBeanServerConnection mbServerConnection = null;
   private String vecPrefix;
   private HashMap<String, Integer> indexResultMap = null;
   /**
    * Chooses the parser in getAndSetData and, inside most parsers, whether timing metrics are
    * read. Every comparison ignores case. A null value makes getAndSetData log an exception and
    * return false.
    */
   private String  statsType;
   private CmonUtils cmonUtils;
   /**
    * Holds the result of the last getAndSetData call: a vector name, or "custom" for a service
    * timing model, mapped to the model built for it. Entries from different parsers never mix
    * because the map is cleared before each dispatch.
    */
   private HashMap<String, Model> dataMap = new HashMap<String, Model>();

   /**
    * Joins the first two name tokens in parseE2EMbeanDataSet and is read nowhere else in this
    * class. The "_" default is always replaced, because the only constructor assigns this field.
    */
   private String strVectorSeparator = "_";
  
   
   /**
    * Stores the arguments without checking them and makes no call on the connection, so the first
    * JMX traffic happens in getAndSetData. cmonLog must be non-null, because every method reads
    * its debugLevel before anything else.
    */
   public AsyncServerDataReader(CmonLog cmonLog, CmonUtils cmonUtils, String vecPrefix, MBeanServerConnection mbServerConnection, String statsType, String strVectorSeparator)
   {
     this.cmonLog = cmonLog;
     this.vecPrefix = vecPrefix;
     this.mbServerConnection = mbServerConnection;
     this.statsType = statsType;
     this.cmonUtils = cmonUtils;
     this.strVectorSeparator = strVectorSeparator;
   }
   
   /**
    * Refreshes dataMap for the configured statsType and reports whether the chosen parser finished
    * without an exception. The parsers catch their own failures and return false, so this method's
    * catch only sees errors from building the ObjectName pattern, from queryNames itself, or from
    * a null statsType.
    */
   public boolean getAndSetData()
   {
       // The level check keeps the log text from being built when INFO output is off; the same
       // guard wraps every debugLog call in this class.
       if(cmonLog.debugLevel >= CmonLog.INFO)
           cmonLog.debugLog(className, "getAndSetData", "", "", "method called.");
       
       boolean result;
       try
       {
           if(cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, "getAndSetData", "", "", "StatsType Type is: "+ statsType);

          // Cleared before the query, so a failed run leaves no entries from the previous call. If
          // a parser fails midway, the map holds only what that parser stored before the
          // exception.
          dataMap.clear();
          
     // The chain is tested in the order written and the first match wins; any statsType not
     // listed, including an unknown one, falls through to parseAsyncMbeanDataSet. Only the
     // response-time case queries the oic.response_time domain. Every other case queries
     // metrics:name=*, which selects names in that domain whose name key may hold any value.
     if(statsType.equalsIgnoreCase("e2eresponce"))
      result = parseE2EMbeanDataSet( mbServerConnection.queryNames(new ObjectName("oic.response_time:name=*"), null));
     else if(statsType.equalsIgnoreCase("sparkservice")
             || statsType.equalsIgnoreCase("sparkmessage"))
        result = parseSparkMbeanDataSet(mbServerConnection.queryNames(new ObjectName("metrics:name=*"), null));
     else
     if(statsType.equalsIgnoreCase("camelmessage") || statsType.equalsIgnoreCase("camelservice"))
        result = parseCamelMbeanDataSet(mbServerConnection.queryNames(new ObjectName("metrics:name=*"), null));
     else
     if(statsType.equalsIgnoreCase("optimizermessage") || statsType.equalsIgnoreCase("optimizerservice"))
        result = parseOptimizerMbeanDataSet(mbServerConnection.queryNames(new ObjectName("metrics:name=*"), null));
     else
     if(statsType.equalsIgnoreCase("oneramessage") || statsType.equalsIgnoreCase("oneraservice"))
          result = parseOneraMbeanDataSet(mbServerConnection.queryNames(new ObjectName("metrics:name=*"), null));
      else
      if(statsType.equalsIgnoreCase("deltaredmessage") || statsType.equalsIgnoreCase("deltaredservice"))
          result = parseDeltaredMbeanDataSet(mbServerConnection.queryNames(new ObjectName("metrics:name=*"), null));
      else 
      if(statsType.equalsIgnoreCase("smsmessage") || statsType.equalsIgnoreCase("smsservice"))
          result = parseSmsMbeanDataSet(mbServerConnection.queryNames(new ObjectName("metrics:name=*"), null));    
      else
      if(statsType.equalsIgnoreCase("invmessage") || statsType.equalsIgnoreCase("invservice"))
            result = parseInvMbeanDataSet(mbServerConnection.queryNames(new ObjectName("metrics:name=*"), null));    
      else   
    result = parseAsyncMbeanDataSet(mbServerConnection.queryNames(new ObjectName("metrics:name=*"), null));  
 
     // True only when the chosen parser reached one of its return true statements.
     return result;
 } catch (Exception e)
 {
   // Logs the stack trace together with the stats type, so a failing query can be tied to the
   // configured type.
   cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in generating stats for StatsType Type = " + statsType, e);
   // For the failures this catch sees, no parser has run, so dataMap is left empty by the clear
   // above.
   return false;
 }
   }
   
    /**
     * Reads the inv metrics. For any statsType other than INV_MESSAGE_STATS, the first name ending
     * in the output-file timing suffix becomes a service model under "custom" and ends the scan.
     * Inv message and line-count metrics each become a CamelMessageModel holding one raw Value or
     * Count reading. Returns false, after logging, when any JMX read fails.
     */
    private boolean parseInvMbeanDataSet(Set<ObjectName> MetricDataSet)
    {
        AsyncServeMessageModel asyncServeMessageModel;
        SparkServerServiceModel svcModelInstance;

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseInvMbeanDataSet", "", "", "Method Called . MetricDataSet = " + MetricDataSet);

        try
        {

            // queryNames returns a Set with no ordering promised, so the set's iteration order
            // decides which timing metric is met first and how many message entries come before
            // it.
            Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
            // Declared outside the loop but reassigned before every use, so no value carries over
            // between names.
            String vectorName = "";
            //iterate through objectNames of Metric Mbean
            while (iter1.hasNext())
            {
                ObjectName objectName = (ObjectName) iter1.next();

                // The dotted value of the name key is the only thing the branches below inspect;
                // the domain was fixed by the query.
                String nameOfProperty = objectName.getKeyProperty("name");
                //service timing metric: only read when service stats are asked
                if (nameOfProperty.endsWith("inv.outputfile.timeTaken"))
                {

                    // Any statsType not equal to INV_MESSAGE_STATS, ignoring case, reads the
                    // timing metric. An equal value skips it and keeps scanning for message
                    // metrics.
                    if (!statsType.equalsIgnoreCase(cm_async_server_stats.INV_MESSAGE_STATS))
                    {
                        // A fresh model per hit, and it is only ever stored under "custom".
                        svcModelInstance = new SparkServerServiceModel();

                        // Each percentile is divided by 1000, passed through Utils.fmtDouble and
                        // parsed back, so the stored double is whatever fmtDouble's text reads as.
                        // For a raw reading of 2500, the value before formatting is 2.5. A missing
                        // attribute throws and sends control to the catch.
                        svcModelInstance.setProcessingTime50ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime75ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime95ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime98ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime99ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime999ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")) / 1000))));

                        // Mean, StdDev, Max and Min get the same divide-by-1000 and format round
                        // trip as the percentiles.
                        svcModelInstance.setMeanProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")) / 1000))));
                        svcModelInstance.setStdDevProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")) / 1000))));
                        svcModelInstance.setMaxProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")) / 1000))));
                        svcModelInstance.setMinProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")) / 1000))));

                        // Count and the four rate attributes are stored as read, with no scaling
                        // or formatting; Count goes into the messagePerSec slot unchanged.
                        svcModelInstance.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                        svcModelInstance.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                        svcModelInstance.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                        svcModelInstance.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                        svcModelInstance.setMessagePerMinute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                         cmonLog.debugLog(className, "parseInvMbeanDataSet", "", "", "set data in model object = " + svcModelInstance.toString());

                        // Stored under the fixed key "custom" rather than a name-derived vector.
                        // Message vectors in this method always contain "inv.", so they never use
                        // this key.
                        dataMap.put("custom", svcModelInstance);

                        // Returning here ends the scan, so names later in iteration order are
                        // never read. Message entries stored before this point stay in dataMap.
                        return true;
                    }
                    else
                    {
                        // Skipping rather than returning lets message-stats runs still collect
                        // message metrics that come after the timing name in iteration order.
                        continue;
                    }

                }  
                else if(nameOfProperty.contains("inv.messages")  || nameOfProperty.contains("inv.outputfile.linecount"))
                {
                    String originalName = "";
                    String metricName = nameOfProperty;
                    
                    //keep the metric name from the component marker onwards
                    int idx = metricName.indexOf("optimizer.inv");
                    // Example: "app.optimizer.inv.messages.in" becomes
                    // "optimizer.inv.messages.in", while "app.inv.messages.in" has no
                    // "optimizer.inv", so idx is -1 and the whole name is kept. When the marker is
                    // found, idx is below the length, so the substring branch is the one taken.
                    if(idx != -1)
                         metricName = (idx < metricName.length()) ? metricName.substring(idx, metricName.length()) : metricName;
                    
                    vectorName = metricName;
                    
                    // An entry already under this vector is reused rather than replaced.
                    // setMessagePerSec is the only setter called on it in this method, so when two
                    // names reduce to the same vector, the later name's reading is what remains.
                    if (dataMap.get(vectorName) == null)
                    {
                        // CamelMessageModel is assigned to an AsyncServeMessageModel variable, so
                        // it is a subtype of that class; only setMessagePerSec is called on it
                        // here.
                        asyncServeMessageModel = new CamelMessageModel();
                       
                    }
                    else
                    {
                        // The stored value is cast back to CamelMessageModel. In this method only
                        // CamelMessageModel instances are put under name-derived keys.
                        asyncServeMessageModel = (CamelMessageModel) dataMap.get(vectorName);
                    }
                    
                    // Stays 0.0 when the MBean has neither a Value nor a Count attribute, so such
                    // a metric is still stored, with zero.
                    double value = 0.0;
                    // getMBeanInfo lists the attribute names, letting the loop read whichever of
                    // Value and Count the MBean exposes instead of failing on a missing one.
                    MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objectName);
                    MBeanAttributeInfo[] mbeanAttributeInfoArr = mbeanInfo.getAttributes();
                    // Value and Count both assign the same variable, so if an MBean exposes both,
                    // the one later in the attribute array wins. Other attributes are ignored.
                    for (int attributeLength = 0; attributeLength < mbeanAttributeInfoArr.length; attributeLength++)
                    {
                        String attrName = mbeanAttributeInfoArr[attributeLength].getName();
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                         cmonLog.debugLog(className, "parseOneraMbeanDataSet", "", "", "Attribute Name = " + attrName); 
                           
                         if(attrName.equals("Value")) 
                              {
                                  value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));
                              }
                              else if(attrName.equals("Count"))
                              {
                                value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));
                              }
                    }
                    
                       // The stored number is one raw reading, not a rate computed here.
                       asyncServeMessageModel.setMessagePerSec(value);
                      
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, " parseInvMbeanDataSet ", "", "", "set data in model object = " + asyncServeMessageModel.toString());

                    // Re-putting a reused model changes nothing; the call matters for a newly
                    // created one.
                    dataMap.put(vectorName, asyncServeMessageModel);

                }
            }
            // Reached when no timing metric triggered the early return, either because none
            // matched or because message stats were requested.
            return true;

        }
        catch(Exception e)
        {
            // Any failed read ends the whole scan. Entries stored before the failure remain in
            // dataMap, and getAndSetData passes on the false.
            cmonLog.stackTraceLog(className, "parseInvMbeanDataSet", "", "", "Exception in getting data from Camel Mbean", e);
            return false;
        }
        
        
    }
    
    /**
     * Reads sms metrics. For any statsType other than SMS_MESSAGE_STATS, the first output-file
     * timing metric becomes the "custom" service model and ends the scan. Sms message and
     * line-count metrics become CamelMessageModel entries holding a raw Value or Count.
     */
    private boolean parseSmsMbeanDataSet(Set<ObjectName> MetricDataSet)
    {

        AsyncServeMessageModel asyncServeMessageModel;
        SparkServerServiceModel svcModelInstance;

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseSmsMbeanDataSet", "", "", "Method Called . MetricDataSet = " + MetricDataSet);

        try
        {

            // The iteration order of the queried set decides which names are visited before an
            // early return.
            Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
            String vectorName = "";
            //iterate through objectNames of Metric Mbean
            while (iter1.hasNext())
            {
                ObjectName objectName = (ObjectName) iter1.next();

                String nameOfProperty = objectName.getKeyProperty("name");
                //service timing metric: only read when service stats are asked
                if (nameOfProperty.endsWith("sms.outputfile.timeTaken"))
                {

                    // A statsType equal to SMS_MESSAGE_STATS, ignoring case, is the only case in
                    // which the timing metric is skipped.
                    if (!statsType.equalsIgnoreCase(cm_async_server_stats.SMS_MESSAGE_STATS))
                    {
                        svcModelInstance = new SparkServerServiceModel();

                        // The divide by 1000 happens before fmtDouble, so a raw reading of 1234
                        // enters fmtDouble as 1.234.
                        svcModelInstance.setProcessingTime50ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime75ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime95ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime98ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime99ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime999ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")) / 1000))));

                        svcModelInstance.setMeanProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")) / 1000))));
                        svcModelInstance.setStdDevProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")) / 1000))));
                        svcModelInstance.setMaxProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")) / 1000))));
                        svcModelInstance.setMinProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")) / 1000))));

                        // Rates and Count stay unscaled, unlike the timing figures above.
                        svcModelInstance.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                        svcModelInstance.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                        svcModelInstance.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                        svcModelInstance.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                        svcModelInstance.setMessagePerMinute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                         cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", "set data in model object = " + svcModelInstance.toString());

                        // Only one service model is kept: the fixed "custom" key plus the return
                        // below mean the first timing name in iteration order is the one recorded.
                        dataMap.put("custom", svcModelInstance);

                        return true;
                    }
                    else
                    {
                        // Continuing keeps the scan alive, so message metrics after this name are
                        // still collected.
                        continue;
                    }

                }  
                else  if(nameOfProperty.contains("sms.messages.") || nameOfProperty.contains("sms.outputfile.linecount"))
               {
                    // The message pattern requires a dot after "sms.messages", so a name ending
                    // exactly in "sms.messages" does not match; the line-count pattern has no such
                    // dot.
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", "nameOfProperty ="+ nameOfProperty);

                    String originalName = "";
                    String metricName = nameOfProperty;
                    
                    //keep the metric name from the component marker onwards
                    int idx = metricName.indexOf("sms");
                    // indexOf finds the first "sms" anywhere in the name, not just at a dot
                    // boundary. Both patterns that lead here contain "sms", so idx is never -1.
                    if(idx != -1)
                         metricName = (idx < metricName.length()) ? metricName.substring(idx, metricName.length()) : metricName;
                    
                    // Example: "prod.sms.messages.sent" becomes "sms.messages.sent", while
                    // "bulksms.sms.messages.sent" becomes "sms.sms.messages.sent", because the
                    // first "sms" sits at index 4 inside "bulksms".
                    vectorName = metricName;
                    
                    // Reuse means two names with the same vector share one model, and its
                    // messagePerSec ends up with the reading from the name visited last.
                    if (dataMap.get(vectorName) == null)
                    {
                        asyncServeMessageModel = new CamelMessageModel();
                       
                    }
                    else
                    {
                        asyncServeMessageModel = (CamelMessageModel) dataMap.get(vectorName);
                    }
                    
                    // Default used when the MBean exposes neither Value nor Count.
                    double value = 0.0;
                    MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objectName);
                    MBeanAttributeInfo[] mbeanAttributeInfoArr = mbeanInfo.getAttributes();
                    // A single pass over the declared attributes; the later of Value or Count in
                    // array order decides the value.
                    for (int attributeLength = 0; attributeLength < mbeanAttributeInfoArr.length; attributeLength++)
                    {
                        String attrName = mbeanAttributeInfoArr[attributeLength].getName();
                       if(cmonLog.debugLevel >= CmonLog.INFO)
                         cmonLog.debugLog(className, "parseOneraMbeanDataSet", "", "", "Attribute Name == "+ attrName); 
                           
                         if(attrName.equals("Value")) 
                              {
                                  // With INFO logging on, each matching attribute is fetched
                                  // twice, once for the log text and once for the assignment, so
                                  // the two can differ if the metric moves between calls.
                                  if(cmonLog.debugLevel >= CmonLog.INFO)  
                                  cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", "Value ="+Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
                                  value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));
                              }
                              else if(attrName.equals("Count"))
                              {
                                   if(cmonLog.debugLevel >= CmonLog.INFO)
                                  cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", " Count ="+Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
                                value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));

                           }
                    }
                    
                       // Stored as is, with no division or rate calculation.
                       asyncServeMessageModel.setMessagePerSec(value);
                      
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, " parseDeltaredMbeanDataSet ", "", "", "set data in model object = " + asyncServeMessageModel.toString());

                    dataMap.put(vectorName, asyncServeMessageModel);

                }
            }
            // Reached when the set held no timing name, or when message stats were requested and
            // the timing name was skipped.
            return true;

        }
        catch(Exception e)
        {
            // The first failing call ends the scan and the method returns false; entries already
            // put stay in dataMap.
            cmonLog.stackTraceLog(className, "parseSmsMbeanDataSet", "", "", "Exception in getting data from Camel Mbean", e);
            return false;
        }
    }
    /**
     * Unlike the other timing parsers, this one switches on statsType first. When it equals
     * DELTARED_SERVICE_STATS, ignoring case, only the two compaction timing metrics are read, and
     * each is stored under its own suffix with no early return. For any other statsType, the
     * deltared message, sku-store and delta metrics become CamelMessageModel entries holding a raw
     * Value or Count.
     */
    private boolean parseDeltaredMbeanDataSet(Set<ObjectName> MetricDataSet)
    {

        AsyncServeMessageModel asyncServeMessageModel;
        SparkServerServiceModel svcModelInstance;

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", "Method Called . MetricDataSet = " + MetricDataSet);

        try
        {

            Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
            String vectorName = "";
            //iterate through objectNames of Metric Mbean
            while (iter1.hasNext())
            {
                ObjectName objectName = (ObjectName) iter1.next();

                String nameOfProperty = objectName.getKeyProperty("name");
                //service stats: only the compaction timing metrics are read
                if (statsType.equalsIgnoreCase(cm_async_server_stats.DELTARED_SERVICE_STATS))
                {

                    // Any other name in a service-stats run is skipped, including message metrics,
                    // so a service run stores at most the two compaction entries.
                    if ((nameOfProperty.endsWith("deltared.availability.compaction.timeTaken") || nameOfProperty.endsWith("deltared.supdemd.compaction.timeTaken")))
                    {
                        String name = "";
                        // The key is the fixed suffix, not the full name, so any prefix is
                        // dropped: "prod.deltared.availability.compaction.timeTaken" is stored
                        // under "deltared.availability.compaction.timeTaken". Two names with
                        // different prefixes but the same suffix overwrite each other.
                        if (nameOfProperty.endsWith("deltared.availability.compaction.timeTaken"))
                        {
                            name = "deltared.availability.compaction.timeTaken";
                        }
                        else if (nameOfProperty.endsWith("deltared.supdemd.compaction.timeTaken"))
                        {
                            name = "deltared.supdemd.compaction.timeTaken";
                        }

                        if (cmonLog.debugLevel >= CmonLog.INFO)
                        {
                            cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", " Vector name according to stats type  = " + name);
                        }

                        // A new service model per compaction metric, so the two compaction timings
                        // never share an instance.
                        svcModelInstance = new SparkServerServiceModel();

                        // Percentiles are divided by 1000 and run through Utils.fmtDouble before
                        // being parsed back, as in the other output-file timing parsers; a raw
                        // 45000 enters fmtDouble as 45.0.
                        svcModelInstance.setProcessingTime50ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime75ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime95ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime98ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime99ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime999ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")) / 1000))));

                        svcModelInstance.setMeanProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")) / 1000))));
                        svcModelInstance.setStdDevProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")) / 1000))));
                        svcModelInstance.setMaxProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")) / 1000))));
                        svcModelInstance.setMinProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")) / 1000))));

                        // Count and the rates are stored raw.
                        svcModelInstance.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                        svcModelInstance.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                        svcModelInstance.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                        svcModelInstance.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                        svcModelInstance.setMessagePerMinute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
                        if (cmonLog.debugLevel >= CmonLog.INFO)
                        {
                            cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", "set data in model object = " + svcModelInstance.toString() + " Vector name = " + name);
                        }

                        // No return follows the put, so the loop goes on and can store the second
                        // compaction metric too.
                        dataMap.put(name, svcModelInstance);
                    }
                    else
                    {
                        // In a service-stats run, the message branch below is never reached.
                        continue;
                    }

                }   
                else  if(nameOfProperty.contains("deltared.messages") || nameOfProperty.contains("deltared.skustore")
                        || nameOfProperty.contains("availability.compacted.delta") || nameOfProperty.contains("availability.delta")
                        || nameOfProperty.contains("supdemd.delta") || nameOfProperty.contains("supdemd.compacted.delta"))
               {
                    // A match needs one of six substrings. The four delta patterns do not contain
                    // "deltared", so a name matched only by one of them keeps its full text as its
                    // vector.
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", "nameOfProperty ="+ nameOfProperty);

                    String originalName = "";
                    String metricName = nameOfProperty;
                    
                    //keep the metric name from the component marker onwards
                    int idx = metricName.indexOf("deltared");
                    // Example: "prod.deltared.skustore.size" becomes "deltared.skustore.size",
                    // while "prod.availability.delta.count" has no "deltared" and stays whole.
                    if(idx != -1)
                         metricName = (idx < metricName.length()) ? metricName.substring(idx, metricName.length()) : metricName;
                    
                    vectorName = metricName;
                    
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", "vectorName in case of mesage stats = " + vectorName);
                     
                    
                    // Names that reduce to the same vector share one model, and the last one
                    // visited sets its messagePerSec.
                    if (dataMap.get(vectorName) == null)
                    {
                        asyncServeMessageModel = new CamelMessageModel();
                       
                    }
                    else
                    {
                        asyncServeMessageModel = (CamelMessageModel) dataMap.get(vectorName);
                    }
                    
                    // Zero unless a Value or Count attribute is found.
                    double value = 0.0;
                    MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objectName);
                    MBeanAttributeInfo[] mbeanAttributeInfoArr = mbeanInfo.getAttributes();
                    // Value and Count both overwrite value, so the later of the two in the
                    // attribute array decides what is stored.
                    for (int attributeLength = 0; attributeLength < mbeanAttributeInfoArr.length; attributeLength++)
                    {
                        String attrName = mbeanAttributeInfoArr[attributeLength].getName();
                       if(cmonLog.debugLevel >= CmonLog.INFO)
                         cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", "Attribute Name == "+ attrName); 
                           
                         if(attrName.equals("Value")) 
                              {
                                   // The logged number comes from its own getAttribute call,
                                   // separate from the one that sets value.
                                   if(cmonLog.debugLevel >= CmonLog.INFO)
                                  cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", " ="+Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
                                  value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));
                         
                              }
                              else if(attrName.equals("Count"))
                              {
                                   if(cmonLog.debugLevel >= CmonLog.INFO)
                                  cmonLog.debugLog(className, "parseDeltaredMbeanDataSet", "", "", " ="+Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
                                value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));
                              }
                    }
                    
                       // A raw reading, not divided or turned into a rate here.
                       asyncServeMessageModel.setMessagePerSec(value);
                      
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, " parseDeltaredMbeanDataSet ", "", "", "set data in model object = " + asyncServeMessageModel.toString());

                    dataMap.put(vectorName, asyncServeMessageModel);

                }
            }
            // Returns true after a full scan, whichever branch ran, since no path in the loop
            // returns early.
            return true;

        }
        catch (Exception e)
        {
            // A failed read aborts the scan and returns false; whatever was put so far, possibly
            // one compaction entry, remains in dataMap.
            cmonLog.stackTraceLog(className, "parseDeltaredMbeanDataSet", "", "", "Exception in getting data from Camel Mbean", e);
            return false;
        }
    }
    /**
     * Reads onera metrics in the same way as the sms and inv parsers. Any statsType other than
     * ONERA_MESSAGE_STATS takes the first output-file timing metric as the "custom" service model
     * and returns. Onera message and line-count metrics become CamelMessageModel entries with one
     * raw Value or Count reading.
     */
    private boolean parseOneraMbeanDataSet(Set<ObjectName> MetricDataSet)
    {

        AsyncServeMessageModel asyncServeMessageModel;
        SparkServerServiceModel svcModelInstance;

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOneraMbeanDataSet", "", "", "Method Called . MetricDataSet = " + MetricDataSet);

        try
        {

            Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
            String vectorName = "";
            //iterate through objectNames of Metric Mbean
            while (iter1.hasNext())
            {
                ObjectName objectName = (ObjectName) iter1.next();

                // Everything below is decided from this dotted name alone.
                String nameOfProperty = objectName.getKeyProperty("name");
                //service timing metric: only read when service stats are asked
                if (nameOfProperty.endsWith("onera.outputfile.timeTaken"))
                {

                    // The timing name is skipped only for a statsType equal to
                    // ONERA_MESSAGE_STATS, ignoring case.
                    if (!statsType.equalsIgnoreCase(cm_async_server_stats.ONERA_MESSAGE_STATS))
                    {
                        svcModelInstance = new SparkServerServiceModel();

                        // Scaled by 1000 and sent through fmtDouble; for a raw 750, the number
                        // formatted is 0.75.
                        svcModelInstance.setProcessingTime50ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime75ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime95ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime98ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime99ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime999ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")) / 1000))));

                        svcModelInstance.setMeanProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")) / 1000))));
                        svcModelInstance.setStdDevProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")) / 1000))));
                        svcModelInstance.setMaxProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")) / 1000))));
                        svcModelInstance.setMinProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")) / 1000))));

                        // Count and the four rates are copied without scaling.
                        svcModelInstance.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                        svcModelInstance.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                        svcModelInstance.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                        svcModelInstance.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                        svcModelInstance.setMessagePerMinute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
                        if (cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "parseOneraMbeanDataSet", "", "", "set data in model object = " + svcModelInstance.toString());

                        // Written under "custom"; because of the return that follows, a second
                        // timing name is never seen.
                        dataMap.put("custom", svcModelInstance);

                        return true;
                    }
                    else
                    {
                        // Moving on rather than returning lets a message-stats run gather every
                        // onera message metric in the set.
                        continue;
                    }

                }
                else  if(nameOfProperty.contains("onera.messages") || nameOfProperty.contains("onera.outputfile.linecount"))
                {
                    String originalName = "";
                    String metricName = nameOfProperty;
                    
                    //keep the metric name from the component marker onwards
                    int idx = metricName.indexOf("onera");
                    // Both match patterns contain "onera", so idx is never -1 here;
                    // "svc.onera.messages.read" becomes "onera.messages.read".
                    if(idx != -1)
                         metricName = (idx < metricName.length()) ? metricName.substring(idx, metricName.length()) : metricName;
                    
                    vectorName = metricName;
                    
                    // Existing entries are reused, so a duplicated vector keeps one model, whose
                    // reading comes from the last name.
                    if (dataMap.get(vectorName) == null)
                    {
                        asyncServeMessageModel = new CamelMessageModel();
                       
                    }
                    else
                    {
                        asyncServeMessageModel = (CamelMessageModel) dataMap.get(vectorName);
                    }
                    
                    // Left at zero if the MBean exposes neither Value nor Count.
                    double value = 0.0;
                    MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objectName);
                    MBeanAttributeInfo[] mbeanAttributeInfoArr = mbeanInfo.getAttributes();
                    // Scans the declared attributes instead of reading fixed names, so a metric
                    // with only one of the two attributes is still read without an exception.
                    for (int attributeLength = 0; attributeLength < mbeanAttributeInfoArr.length; attributeLength++)
                    {
                        String attrName = mbeanAttributeInfoArr[attributeLength].getName();
                       if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "parseOneraMbeanDataSet", "", "", "Attribute Name == "+ attrName);  
                           
                         if(attrName.equals("Value")) 
                              {
                                  value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));
                              }
                              else if(attrName.equals("Count"))
                              {
                                value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));
                              }
                    }
                    
                       // Stored as the raw reading.
                       asyncServeMessageModel.setMessagePerSec(value);
                      
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, " parseOneraMbeanDataSet ", "", "", "set data in model object = " + asyncServeMessageModel.toString());

                    dataMap.put(vectorName, asyncServeMessageModel);

                }
            }
            // True after a full pass that either never met a timing name or skipped it for message
            // stats.
            return true;

        }
        catch(Exception e)
        {
            // One failed JMX call ends the pass with false, and earlier puts stay in dataMap.
            cmonLog.stackTraceLog(className, "parseOneraMbeanDataSet", "", "", "Exception in getting data from Camel Mbean", e);
            return false;
        }
    }
    
    /**
     * Reads optimizer tlog metrics. Any statsType other than OPTIMIZER_MESSAGE_STATS takes the
     * first tlog output-file timing metric as the "custom" service model and returns. Tlog message
     * and line-count metrics become CamelMessageModel entries, where a Value reading is divided by
     * 60 but a Count reading is not.
     */
    private boolean parseOptimizerMbeanDataSet(Set<ObjectName> MetricDataSet)
    {

        AsyncServeMessageModel asyncServeMessageModel;
        SparkServerServiceModel svcModelInstance;

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseOptimizerMbeanDataSet", "", "", "Method Called . MetricDataSet = " + MetricDataSet);

        try
        {

            Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
            String vectorName = "";
            //iterate through objectNames of Metric Mbean
            while (iter1.hasNext())
            {
                ObjectName objectName = (ObjectName) iter1.next();

                String nameOfProperty = objectName.getKeyProperty("name");
                //service timing metric: only read when service stats are asked
                if (nameOfProperty.endsWith("optimizer.tlog.outputfile.timeTaken"))
                {

                    // A statsType equal to OPTIMIZER_MESSAGE_STATS, ignoring case, is the one case
                    // that skips timing.
                    if (!statsType.equalsIgnoreCase(cm_async_server_stats.OPTIMIZER_MESSAGE_STATS))
                    {
                        svcModelInstance = new SparkServerServiceModel();

                        // Divided by 1000 before fmtDouble, like the other output-file timing
                        // parsers, so a raw 3000 is formatted as 3.0.
                        svcModelInstance.setProcessingTime50ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime75ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime95ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime98ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime99ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")) / 1000))));
                        svcModelInstance.setProcessingTime999ThPre(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")) / 1000))));

                        svcModelInstance.setMeanProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")) / 1000))));
                        svcModelInstance.setStdDevProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")) / 1000))));
                        svcModelInstance.setMaxProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")) / 1000))));
                        svcModelInstance.setMinProcessingTime(Double.parseDouble(Utils.fmtDouble((Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")) / 1000))));

                        // Count and the rates are stored unscaled.
                        svcModelInstance.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                        svcModelInstance.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                        svcModelInstance.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                        svcModelInstance.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                        svcModelInstance.setMessagePerMinute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
                        if (cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "parseOptimizerMbeanDataSet", "", "", "set data in model object = " + svcModelInstance.toString());

                        // Kept under "custom", where the return below leaves it as the only
                        // service entry.
                        dataMap.put("custom", svcModelInstance);

                        // Ends the loop, so names after this one in iteration order are never
                        // read.
                        return true;
                    }
                    else
                    {
                        // Skipped for message stats, and the scan continues.
                        continue;
                    }

                }
                else  if(nameOfProperty.contains("optimizer.tlog.messages") || nameOfProperty.contains("optimizer.tlog.outputfile.linecount"))
                {
                    String originalName = "";
                    String metricName = nameOfProperty;
                    
                    //keep the metric name from the component marker onwards
                    int idx = metricName.indexOf("optimizer");
                    // Both patterns contain "optimizer", so idx is found;
                    // "host.optimizer.tlog.messages.in" becomes "optimizer.tlog.messages.in".
                    if(idx != -1)
                         metricName = (idx < metricName.length()) ? metricName.substring(idx, metricName.length()) : metricName;
                    
                    vectorName = metricName;
                    
                    // Reusing an existing entry means the last name visited for a vector sets its
                    // messagePerSec.
                    if (dataMap.get(vectorName) == null)
                    {
                        asyncServeMessageModel = new CamelMessageModel();
                       
                    }
                    else
                    {
                        asyncServeMessageModel = (CamelMessageModel) dataMap.get(vectorName);
                    }
                    
                    // Zero when neither attribute exists.
                    double value = 0.0;
                    MBeanInfo mbeanInfo = mbServerConnection.getMBeanInfo(objectName);
                    MBeanAttributeInfo[] mbeanAttributeInfoArr = mbeanInfo.getAttributes();
                    for (int attributeLength = 0; attributeLength < mbeanAttributeInfoArr.length; attributeLength++)
                    {
                        String attrName = mbeanAttributeInfoArr[attributeLength].getName();
                        if(cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "parseOptimizerMbeanDataSet", "", "", "Attribute Name == "+ attrName); 
                            
                         // The two cases give different results: a Value of 120 stores 2.0, while
                         // a Count of 120 stores 120.0. If both attributes exist, the later one in
                         // the array decides which rule applies.
                         if(attrName.equals("Value")) 
                              {
                                //per-minute gauge converted to per-second
                                value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName)) / 60;
                              }
                              else if(attrName.equals("Count"))
                              {
                                 value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, attrName));
                              }
                    }
                    
                       // Whatever the loop settled on is stored, with no further scaling.
                       asyncServeMessageModel.setMessagePerSec(value);
                      
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, " parseOptimizerMbeanDataSet ", "", "", "set data in model object = " + asyncServeMessageModel.toString());

                    dataMap.put(vectorName, asyncServeMessageModel);

                }
            }
            // Returned after a full pass with no early timing return.
            return true;

        }
        catch(Exception e)
        {
            // Failure of any read returns false, with the entries stored so far left in dataMap.
            cmonLog.stackTraceLog(className, "parseOptimizerMbeanDataSet", "", "", "Exception in getting data from Camel Mbean", e);
            return false;
        }
    }
    
    
    
    /**
     * Reads Camel-side metrics. Any statsType other than CAMEL_MESSAGE_STATS takes the first name
     * ending in the message processing timing suffix as the "custom" service model and returns.
     * Every mqconsumer message metric becomes a CamelMessageModel holding its Count. Unlike the
     * output-file parsers, timing figures here are stored without division or formatting.
     */
    private boolean parseCamelMbeanDataSet(Set<ObjectName> MetricDataSet)
    {

        AsyncServeMessageModel asyncServeMessageModel;
        SparkServerServiceModel svcModelInstance;

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "parseCamelMbeanDataSet", "", "", "Method Called . MetricDataSet = " + MetricDataSet);

        try
        {

            Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
            String vectorName = "";
            //iterate through objectNames of Metric Mbean
            while (iter1.hasNext())
            {
                ObjectName objectName = (ObjectName) iter1.next();

                String nameOfProperty = objectName.getKeyProperty("name");
                //service timing metric: only read when service stats are asked
                if (nameOfProperty.endsWith(".messages.processing.timeTaken"))
                {

                    // A statsType equal to CAMEL_MESSAGE_STATS, ignoring case, is the only case
                    // that skips the timing name.
                    if (!statsType.equalsIgnoreCase(cm_async_server_stats.CAMEL_MESSAGE_STATS))
                    {
                        svcModelInstance = new SparkServerServiceModel();

                        // Percentiles are stored exactly as Utils.getDoubleValueFromObject returns
                        // them, with no divide by 1000.
                        svcModelInstance.setProcessingTime50ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")));
                        svcModelInstance.setProcessingTime75ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")));
                        svcModelInstance.setProcessingTime95ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")));
                        svcModelInstance.setProcessingTime98ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")));
                        svcModelInstance.setProcessingTime99ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")));
                        svcModelInstance.setProcessingTime999ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")));

                        // Mean, StdDev, Max and Min are likewise stored unscaled.
                        svcModelInstance.setMeanProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")));
                        svcModelInstance.setStdDevProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")));
                        svcModelInstance.setMaxProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")));
                        svcModelInstance.setMinProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")));

                        // Count lands in messagePerSec, and each rate goes to its own setter.
                        svcModelInstance.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                        svcModelInstance.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                        svcModelInstance.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                        svcModelInstance.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                        svcModelInstance.setMessagePerMinute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
                        if (cmonLog.debugLevel >= CmonLog.INFO)
                            cmonLog.debugLog(className, "parseCamelMbeanDataSet", "", "", "set data in model object = " + svcModelInstance.toString());

                        // Fixed "custom" key; the return below keeps it to one timing entry.
                        dataMap.put("custom", svcModelInstance);

                        // Stops scanning at the first timing name in iteration order.
                        return true;
                    }
                    else
                    {
                        // Message-stats runs skip the timing name and keep looking for mqconsumer
                        // metrics.
                        continue;
                    }

                }
                else  if(nameOfProperty.contains("com.mqconsumer.messages"))
                {
                    String originalName = "";
                    String metricName = nameOfProperty;
                    
                    //keep the metric name from the component marker onwards
                    int idx = metricName.indexOf("mqconsumer");
                    // The match test already requires "com.mqconsumer.messages", so the marker is
                    // always found: "com.mqconsumer.messages.received" becomes
                    // "mqconsumer.messages.received".
                    if(idx != -1)
                         metricName = (idx < metricName.length()) ? metricName.substring(idx, metricName.length()) : metricName;
                     
                    vectorName = metricName;
                    
                    // Same reuse rule as the other message parsers: one model per vector, and the
                    // last reading wins.
                    if (dataMap.get(vectorName) == null)
                    {
                        asyncServeMessageModel = new CamelMessageModel();
                       
                    }
                    else
                    {
                        asyncServeMessageModel = (CamelMessageModel) dataMap.get(vectorName);
                    }
                    
                       // Count is read directly, with no attribute scan, so a matching MBean
                       // without a Count attribute throws and ends the method with false.
                       asyncServeMessageModel.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                      
                    if (cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, " parseCamelMbeanDataSet ", "", "", "set data in model object = " + asyncServeMessageModel.toString());

                    dataMap.put(vectorName, asyncServeMessageModel);

                }
            }
            // True after a full pass that either found no timing name or skipped it.
            return true;

        }
        catch(Exception e)
        {
            // Any failure logs and returns false, and entries put earlier remain.
            cmonLog.stackTraceLog(className, "parseCamelMbeanDataSet", "", "", "Exception in getting data from Camel Mbean", e);
            return false;
        }
    }
    
    
    
    
    
    
    
    /**
     * Reads avlcalc metrics. When statsType equals SPARK_SERVICE_STATS, ignoring case, the first
     * name ending in the cassandra read timing suffix becomes the "custom" service model and ends
     * the scan. Every other avlcalc name without the read timing part becomes a
     * SparkServerMessageModel holding its Count as messages consumed. Timing figures are stored
     * unscaled.
     */
    private boolean parseSparkMbeanDataSet(Set<ObjectName> MetricDataSet)
    {
        
       SparkServerServiceModel svcModelInstance;
  
       if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "parseSparkMbeanDataSet", "", "", "Method Called . MetricDataSet = "+ MetricDataSet);
  
        try
        {           
            
           Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
           String vectorName = "";
           //iterate through objectNames of Metric Mbean
           while (iter1.hasNext())
           {
              ObjectName objectName = (ObjectName) iter1.next();

              String nameOfProperty = objectName.getKeyProperty("name");
              //check if SparkServiceStat is asked
              if(nameOfProperty.endsWith("avlcalc.cassandra.read.timeTaken") && statsType.equalsIgnoreCase(cm_async_server_stats.SPARK_SERVICE_STATS))
              {
                    // Built only for service stats. In other runs the timing name fails both
                    // tests, since it contains ".read.timeTaken", and is skipped.
                    svcModelInstance = new SparkServerServiceModel();

                     // Stored as read, without dividing by 1000.
                     svcModelInstance.setProcessingTime50ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")));
                     svcModelInstance.setProcessingTime75ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")));
                     svcModelInstance.setProcessingTime95ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")));
                     svcModelInstance.setProcessingTime98ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")));
                     svcModelInstance.setProcessingTime99ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")));
                     svcModelInstance.setProcessingTime999ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")));

                     svcModelInstance.setMeanProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")));
                     svcModelInstance.setStdDevProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")));
                     svcModelInstance.setMaxProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")));
                     svcModelInstance.setMinProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")));

                     // Count goes into messagePerSec and the rates into their own setters, all
                     // unscaled.
                     svcModelInstance.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                     svcModelInstance.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                     svcModelInstance.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                     svcModelInstance.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                     svcModelInstance.setMessagePerMinute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
                      if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "parseSparkMbeanDataSet", "", "", "set data in model object = "+ svcModelInstance.toString());
                      
                       // The timing model takes the fixed key "custom".
                       dataMap.put("custom", svcModelInstance);

                       // Returning leaves every name after this one unread, including any avlcalc
                       // message names still to come.
                       return true;
              }
              else
              if(nameOfProperty.contains(".avlcalc") && !nameOfProperty.contains(".read.timeTaken"))
              {
                    // This branch runs for both stats types, so a service run also stores message
                    // entries for avlcalc names visited before the timing name. The leading dot in
                    // ".avlcalc" means a name that starts with "avlcalc" does not match.
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                      cmonLog.debugLog(className, "parseSparkMbeanDataSet", "", "", "Matric name = "+nameOfProperty);
                  
                         String originalName = "";
                         String metricName = nameOfProperty;

                         //keep the metric name from the component marker onwards
                         int idx = metricName.indexOf("avlcalc");
                         // Example: "job.avlcalc.records.read" becomes "avlcalc.records.read". The
                         // match test guarantees that "avlcalc" is present, so idx is found.
                         if(idx != -1)
                              metricName = (idx < metricName.length()) ? metricName.substring(idx, metricName.length()) : metricName;

                         vectorName = metricName;
                     
                        // A new model per name with no lookup, so a later name with the same
                        // vector replaces the earlier entry outright.
                        SparkServerMessageModel sparkServerMessageModel = new SparkServerMessageModel();
                    
                        // Only Count is read; a matching MBean without it throws, and the method
                        // returns false.
                        sparkServerMessageModel.setMessageConsumed(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                       if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, "parseSparkMbeanDataSet", "", "", "set data in model object = "+ sparkServerMessageModel.toString());
                    
                        dataMap.put(vectorName, sparkServerMessageModel);
              }
           }
            // Reached when no service timing name caused an early return.
            return true;
        }
        catch(Exception e)
        {
            // Failure logs and returns false, and earlier entries remain in dataMap.
            cmonLog.stackTraceLog(className, "parseSparkMbeanDataSet", "", "", "Exception in parse Mbean Data = ", e);
            return false;
        }
    }
   

     /**
      * Reads every name from the oic.response_time query into an AsyncServerEndResponceModel, with
      * no name filtering and no statsType check. Each model holds Count, Min, Max, Mean, StdDev,
      * six percentiles and SnapshotSize, and is stored under a vector built from the name. Any
      * MBean lacking one of those attributes makes the method return false.
      */
     private boolean parseE2EMbeanDataSet(Set<ObjectName> MetricDataSet)
    {
        
       AsyncServerEndResponceModel asyncServerEndResponceModel;
  
       if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "parseE2EMbeanDataSet", "", "", "Method Called . MetricDataSet = "+ MetricDataSet);
  
        try
        {
            
            
           // Iteration order decides which of two names with the same vector is stored last and
           // kept.
           Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
           String vectorName = "";
           //iterate through objectNames of Metric Mbean
           while (iter1.hasNext())
           {
              ObjectName objectName = (ObjectName) iter1.next();
              
              String nameOfProperty = objectName.getKeyProperty("name");
              if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseE2EMbeanDataSet", "", "", "Object Name = "+ nameOfProperty);
              
              
              vectorName = "";
              //vector name is built from the first two dot separated tokens
              if(nameOfProperty.lastIndexOf(".") > -1)
              {
                  // split takes a regex, so the dot is escaped. Java's split also drops trailing
                  // empty tokens, so "orders." yields one token and keeps the whole name as its
                  // vector.
                  String[] tokens = nameOfProperty.split("\\.");
                  
                  if(cmonLog.debugLevel >= CmonLog.INFO)
                   cmonLog.debugLog(className, "parseE2EMbeanDataSet", "", "", "Name token length = "+ tokens.length);
                  
                  // Example with "_" as the separator: "orders.create.latency" gives
                  // "orders_create", and ".create" gives "_create" because the first token is
                  // empty. Later tokens are dropped, so "orders.create.p1" and "orders.create.p2"
                  // share one vector.
                  if(tokens.length > 1)
                  vectorName = tokens[0]+ strVectorSeparator + tokens[1];
                  else
                  vectorName = nameOfProperty;
              }
              else
                 vectorName =  nameOfProperty;
              
              if(cmonLog.debugLevel >= CmonLog.INFO)
                  cmonLog.debugLog(className, "parseE2EMbeanDataSet", "", "", "vectorName = "+ vectorName);
              
                // A fresh model per name with nothing reused, so a later name with the same vector
                // replaces the earlier model outright.
                asyncServerEndResponceModel = new AsyncServerEndResponceModel();
                
                // Count goes into messagePerSec, and the response-time figures are stored as read,
                // without scaling.
                asyncServerEndResponceModel.setMessagePerSec( Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                asyncServerEndResponceModel.setMinResponceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")));
                asyncServerEndResponceModel.setMaxRespnceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")));
                asyncServerEndResponceModel.setMeanResponceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")));
                asyncServerEndResponceModel.setStdDevResponceTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")));
                
                // Percentiles are also stored unscaled.
                asyncServerEndResponceModel.setResponceTime50ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")));
                asyncServerEndResponceModel.setResponceTime75ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")));
                asyncServerEndResponceModel.setResponceTime95ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")));
                asyncServerEndResponceModel.setResponceTime98ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")));
                asyncServerEndResponceModel.setResponceTime99ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")));
                asyncServerEndResponceModel.setResponceTime999ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")));
                // SnapshotSize is read only by this parser.
                asyncServerEndResponceModel.setSnapShortSize(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "SnapshotSize")));
         
                  
             if(cmonLog.debugLevel >= CmonLog.INFO)
             cmonLog.debugLog(className, "parseE2EMbeanDataSet", "", "", "Vector Name =  "+ vectorName +", Model: "+asyncServerEndResponceModel.toString() );
                
              // HashMap.put replaces any earlier model under the same vector.
              dataMap.put(vectorName, (Model)asyncServerEndResponceModel);
         }
            // True once every name has been read.
            return true;
        } 
        catch(Exception e)
        {
            // The first failing read ends the pass, and models stored before it remain in dataMap.
            cmonLog.stackTraceLog(className, "parseE2EMbeanDataSet", "", "", "Exception in parse Mbean Data = ", e);
            return false;
        }
    }
    
     
     
     /**
      * Default parser for any statsType not matched in getAndSetData, and the only public parser;
      * called directly, it does not clear dataMap first. For any statsType other than
      * MESSAGESTATS, the first name ending in the processing timing suffix becomes an
      * AsyncServerServiceModel under "custom" and ends the scan. Every other name that exposes a
      * OneMinuteRate attribute becomes an AsyncServeMessageModel holding Count and the four rates.
      */
     public boolean parseAsyncMbeanDataSet(Set<ObjectName> MetricDataSet)
    {
        
       AsyncServeMessageModel asyncServeMessageModel;
       AsyncServerServiceModel asyncServerServiceModel;
  
       if(cmonLog.debugLevel >= CmonLog.INFO)
       cmonLog.debugLog(className, "parseAsyncMbeanDataSet", "", "", "Method Called . MetricDataSet = "+ MetricDataSet);
  
        try
        {
            
            
           Iterator<ObjectName> iter1 = (Iterator<ObjectName>) MetricDataSet.iterator();
           String vectorName = "";
           //iterate through objectNames of Metric Mbean
           while (iter1.hasNext())
           {
              ObjectName objectName = (ObjectName) iter1.next();

              String nameOfProperty = objectName.getKeyProperty("name");
              //service timing metric: skipped when message stats are asked
              if(nameOfProperty.endsWith("messages.processing.timeTaken"))
              {
                           // Skipping here, for a statsType equal to MESSAGESTATS ignoring case,
                           // lets the scan reach the message metrics after the timing name.
                           if(statsType.equalsIgnoreCase(cm_async_server_stats.MESSAGESTATS))
                              continue;
                
                           // Uses AsyncServerServiceModel rather than the service model the other
                           // parsers build.
                           asyncServerServiceModel = new AsyncServerServiceModel();
                
                           // Timing values are stored unscaled.
                           asyncServerServiceModel.setProcessingTime50ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "50thPercentile")));
                           asyncServerServiceModel.setProcessingTime75ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "75thPercentile")));
                           asyncServerServiceModel.setProcessingTime95ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "95thPercentile")));
                           asyncServerServiceModel.setProcessingTime98ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "98thPercentile")));
                           asyncServerServiceModel.setProcessingTime99ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "99thPercentile")));
                           asyncServerServiceModel.setProcessingTime999ThPre(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "999thPercentile")));

                           asyncServerServiceModel.setMeanProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Mean")));
                           asyncServerServiceModel.setStdDevProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "StdDev")));
                           asyncServerServiceModel.setMaxProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Max")));
                           asyncServerServiceModel.setMinProcessingTime(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Min")));

                           // Count goes into messagePerSec, and the rates go into their own
                           // setters.
                           asyncServerServiceModel.setMessagePerSec(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                           asyncServerServiceModel.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                           asyncServerServiceModel.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                           asyncServerServiceModel.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                           asyncServerServiceModel.setMessagePerMInute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
                           if(cmonLog.debugLevel >= CmonLog.INFO)
                              cmonLog.debugLog(className, "parseAsyncMbeanDataSet", "", "", "set data in model object = "+ asyncServerServiceModel.toString());
                  
                           // Fixed "custom" key for the one service entry.
                           dataMap.put("custom", (Model)asyncServerServiceModel);
                         
                       // Ends the loop, so names later in iteration order are never read.
                       return true;
                
              }
              else
              {   vectorName = "";
                  // Inside this else branch the name never ends with the timing suffix, so this
                  // test always passes and vectorName is always set below.
                  if(!nameOfProperty.endsWith("messages.processing.timeTaken"))
                  {
                      
                      // Marker for the vector name; without it, the whole dotted name is the
                      // vector.
                      int index = nameOfProperty.indexOf("asyncsrv");
                      if(index != -1)
                      {
                      String nameOfMetrics = "";
                       String suffixMetricName;
                          // A found index is always below the length, so the substring branch runs
                          // whenever the marker exists.
                          if(index < nameOfProperty.length())
                               suffixMetricName = nameOfProperty.substring(index, nameOfProperty.length());
                          else
                               suffixMetricName = nameOfProperty;
                      // Example: "node1.asyncsrv.queue.in" gives "asyncsrv.queue.in", while
                      // "node1.queue.in" keeps its full text.
                      vectorName = suffixMetricName;
                      
                      if(cmonLog.debugLevel >= CmonLog.INFO) 
                        cmonLog.debugLog(className, "parseAsyncMbeanDataSet", "", "", "vectorName = "+ vectorName);
                      }
                      else
                          vectorName =  nameOfProperty;
                  }
                  
              
              
              
              
                // A fresh model per object name, so names that reduce to the same vector overwrite
                // one another. A metric without rate attributes, such as a counter or gauge, is
                // skipped.
                boolean hasRates = false;
                // An extra getMBeanInfo call per name decides whether the rate attributes can be
                // read. Without this check, a name lacking them would throw on the getAttribute
                // calls below and end the whole scan with false. Only OneMinuteRate is checked, so
                // a name that has it but lacks Count or another rate still throws.
                for (MBeanAttributeInfo attributeInfo : mbServerConnection.getMBeanInfo(objectName).getAttributes())
                    hasRates = hasRates || attributeInfo.getName().equals("OneMinuteRate");
                if(!hasRates)
                    continue;
                asyncServeMessageModel = new AsyncServeMessageModel();
                
                // Count is stored in messagePerSec as read, and the rates follow unscaled.
                asyncServeMessageModel.setMessagePerSec( Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "Count")));
                asyncServeMessageModel.setMessagePer15Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FifteenMinuteRate")));
                asyncServeMessageModel.setMessagePer5Min(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "FiveMinuteRate")));
                asyncServeMessageModel.setMessageMeanRate(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "MeanRate")));
                asyncServeMessageModel.setMessagePerMinute(Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(objectName, "OneMinuteRate")));
         
                    if(cmonLog.debugLevel >= CmonLog.INFO)
                       cmonLog.debugLog(className, "parseAsyncMbeanDataSet", "", "", "set data in model object = "+ asyncServeMessageModel.toString());
                  
                    // HashMap.put replaces any earlier model under the same vector.
                    dataMap.put(vectorName, (Model)asyncServeMessageModel);
           }
         }
            // True after a full pass with no early timing return.
            return true;
        } 
        catch(Exception e)
        {
            // A failed read logs and returns false, keeping the entries already stored.
            cmonLog.stackTraceLog(className, "parseAsyncMbeanDataSet", "", "", "Exception in parse Mbean Data = ", e);
            return false;
        }
    }

  /**
   * Returns the live map rather than a copy. Its contents reflect the last getAndSetData call and
   * are cleared by the next one, so a caller that keeps the reference sees it change.
   */
  public HashMap<String, Model> getDataMap() {
    return dataMap;
  }


}

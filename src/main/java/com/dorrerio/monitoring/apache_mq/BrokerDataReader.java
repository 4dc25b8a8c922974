/*
 * Polls ActiveMQ MBeans over a JMX connection and turns them into metric records held in a map.
 * The stats type given to the constructor selects one MBean query in getAndSetData: broker, topic
 * or queue, compared without regard to case. Broker MBeans become BrokerDataModel entries keyed by
 * broker name. Topic and queue MBeans share one parser that fills BrokerDestinationModel entries
 * keyed by broker, type and destination name. Each call empties the map first; callers check the
 * returned status byte, then read the map through getDataMap.
 */
package com.dorrerio.monitoring.apache_mq;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

public class BrokerDataReader 
{
  /**
   * Tag passed as the first argument of every log call in this class.
   */
  private String className  = "BrokerDataReader";

  /**
   * Must be non-null before getAndSetData runs, because that method's first log call sits outside
   * its try block.
   */
  private CmonLog cmonLog = null;
  /**
   * Any value other than broker, topic or queue makes getAndSetData return 0 without querying;
   * null yields -1, because equalsIgnoreCase throws inside the try.
   */
  private String statsType;
  /**
   * Joins broker name, destination type and destination name into destination keys; broker keys do
   * not use it.
   */
  private String strVectorSeparator;
  //return String (BrokerName) mapped with ApacheMQModel data (updated by query)
  private HashMap<String, ApacheMQModel> dataMap = new HashMap<String, ApacheMQModel>();

  /**
   * Returns the field itself, so its contents are cleared and refilled by the next getAndSetData
   * call.
   */
  public HashMap<String, ApacheMQModel> getDataMap()
  {
    return dataMap;
  }

  public BrokerDataReader(CmonLog cmonLog, String statsType, String strVectorSeparator) {
    this.cmonLog = cmonLog;
    this.statsType = statsType;
    this.strVectorSeparator = strVectorSeparator;
  }

  /**
   * Returns 1 when a parser finished, 0 for an unknown stats type or an empty query result, and -1
   * when the query or parsing threw. After a parser's -1 the map may still hold the entries stored
   * before the failure.
   */
  public byte getAndSetData(MBeanServerConnection conn)
  {
    cmonLog.debugLog(className, "getAndSetData", "", "", "Method called.");
    Set<ObjectName> setObjectName; //Used to store result of query
    try{
      cmonLog.debugLog(className, "getAndSetData", "", "", "StatsType Type is: " + statsType);
      // Cleared first so that no record from a previous poll survives; a lookup hit inside the
      // parsers can therefore only come from an earlier MBean in this same call.
      dataMap.clear();

      if(statsType.equalsIgnoreCase("broker"))
      {
        // The value wildcard matches any broker name, and with no trailing ',*' only MBeans
        // carrying exactly these two keys match, which leaves out the four-key destination MBeans.
        setObjectName = conn.queryNames(new ObjectName("org.apache.activemq:type=Broker,brokerName=*"), null);
        if (setObjectName.size() > 0) {
          // Get broker data by looping through Mbeans
          return parseBrokerMbeanDataSet(setObjectName, conn);
        } else {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = " + statsType);
          // An empty result is logged as an error, returns 0 and leaves the map empty.
          return 0;
        }
        
      }
      else if(statsType.equalsIgnoreCase("topic"))
      {
        setObjectName = conn.queryNames(new ObjectName("org.apache.activemq:type=Broker,brokerName=*,destinationType=Topic,destinationName=*"), null);
        if (setObjectName.size() > 0) {
          // Get topic data by looping through Mbeans
          return parseDestinationMbeanDataSet(setObjectName, conn);
        } else {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = " + statsType);
          return 0;
        }
      }
      else if(statsType.equalsIgnoreCase("queue"))
      {
        // Same as the topic branch except for the destinationType value, which later becomes the
        // middle part of the map key.
        setObjectName = conn.queryNames(new ObjectName("org.apache.activemq:type=Broker,brokerName=*,destinationType=Queue,destinationName=*"), null);
        if (setObjectName.size() > 0) {
          // Get queue data by looping through Mbeans
          return parseDestinationMbeanDataSet(setObjectName, conn);
        } else {
          cmonLog.errorLog(className, "getAndSetData", "", "", "No data is available for statsType = " + statsType);
          return 0;
        }
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "getAndSetData", "", "", "Exception in getting mbeans data for StatsType = " + statsType, e);
      // Catches failures outside the parsers' own try blocks, such as a failing queryNames call.
      return -1;
    }
    // Reached only when statsType matches none of the three branches.
    return 0;
  }
  
  /**
   * This function will parse the destination model i.e. queue(Queue, Tempoarary Queue) and topic(Topic, Temporary Topic)
   * there is no parent child entity in destination so parsing will be same for all but named provided.
   */
  private byte parseDestinationMbeanDataSet(Set<ObjectName> setObjectName,MBeanServerConnection conn)
  {
    cmonLog.debugLog(className, "parseDestinationMbeanDataSet", "", "", "Method Called.");
    ObjectName objQ = null;
    try {
      String name = null;
      String type = null;
      BrokerDestinationModel h = null;
      for (Iterator<ObjectName> mbeans = setObjectName.iterator(); mbeans.hasNext();)
      {
        objQ = (ObjectName) mbeans.next();
        // Both names come from ObjectName key properties rather than attributes, so reading them
        // needs no server call.
        name = objQ.getKeyProperty("destinationName");
        type = objQ.getKeyProperty("destinationType");

        //If Object with same destination name already exists then update it. Else create a new one.
        if (dataMap.get(name) != null) {
          h = (BrokerDestinationModel) dataMap.get(name);
        } else {
          h = new BrokerDestinationModel();
        }
        
        h.setBrokerName(objQ.getKeyProperty("brokerName"));
        // Each of the 21 attributes below takes its own getAttribute call and is parsed from its
        // toString form, so a value that is not a plain number string throws and ends the whole
        // loop.
        h.setQueueSize(Long.parseLong(conn.getAttribute(objQ, "QueueSize").toString()));
        h.setEnqueueCount(Long.parseLong(conn.getAttribute(objQ, "EnqueueCount").toString()));
        h.setDequeueCount(Long.parseLong(conn.getAttribute(objQ, "DequeueCount").toString()));
        h.setConsumerCount(Long.parseLong(conn.getAttribute(objQ, "ConsumerCount").toString()));
        h.setProducerCount(Long.parseLong(conn.getAttribute(objQ, "ProducerCount").toString()));
        h.setForwardCount(Long.parseLong(conn.getAttribute(objQ, "ForwardCount").toString()));
        // Parsed as a double and rounded to the nearest long, so 1536.6 is stored as 1537, which
        // getAvgMsgSize later divides by 1024 to about 1.501.
        h.setAvgMsgSize(Math.round(Double.parseDouble(conn.getAttribute(objQ, "AverageMessageSize").toString())));
        h.setMaxMsgSize(Long.parseLong(conn.getAttribute(objQ, "MaxMessageSize").toString()));
        h.setMinMsgSize(Long.parseLong(conn.getAttribute(objQ, "MinMessageSize").toString()));
        h.setBlockedSends(Long.parseLong(conn.getAttribute(objQ, "BlockedSends").toString()));
        h.setExpiredCount(Long.parseLong(conn.getAttribute(objQ, "ExpiredCount").toString()));
        h.setDispatchCount(Long.parseLong(conn.getAttribute(objQ, "DispatchCount").toString()));
        h.setInFlightCount(Long.parseLong(conn.getAttribute(objQ, "InFlightCount").toString()));
        // The two averages and the memory portion keep their fractions; the max, min and total
        // times must be whole numbers.
        h.setAvgEnqueueTime(Double.parseDouble(conn.getAttribute(objQ, "AverageEnqueueTime").toString()));
        h.setMaxEnqueueTime(Long.parseLong(conn.getAttribute(objQ, "MaxEnqueueTime").toString()));   
        h.setMinEnqueueTime(Long.parseLong(conn.getAttribute(objQ, "MinEnqueueTime").toString()));
        h.setAvgBlockedTime(Double.parseDouble(conn.getAttribute(objQ, "AverageBlockedTime").toString()));
        h.setTotalBlockedTime(Long.parseLong(conn.getAttribute(objQ, "TotalBlockedTime").toString()));
        h.setMemUsagePortion(Float.parseFloat(conn.getAttribute(objQ, "MemoryUsagePortion").toString()));
        h.setMemLimit(Long.parseLong(conn.getAttribute(objQ, "MemoryLimit").toString()));
        h.setMemUsagePCT(Integer.parseInt(conn.getAttribute(objQ, "MemoryPercentUsage").toString()));
        cmonLog.debugLog(className, "parseDestinationMbeanDataSet", "", "", "Metric Name = " + name + " Data = " + h.toString());
        
        //Stats key brokerName/destinationType/queueName
        String brokerName = h.getBrokerName()+strVectorSeparator+type;
        // With separator '/', broker b1 and queue orders give the key b1/Queue/orders, so equal
        // destination names on different brokers or of different types stay separate.
        brokerName = brokerName+strVectorSeparator+name;
        dataMap.put(brokerName, h);
      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseDestinationMbeanDataSet", "", "", "Error in getting and parsing data for statstype ["+statsType+"] - " + e.toString());
      // Entries stored before the failing MBean stay in the map; the record being filled when the
      // exception hit is not stored.
      return -1;
    }
    return 1;
  }
  
  /**
   * This function will parse the broker data 
   */
  private byte parseBrokerMbeanDataSet(Set<ObjectName> setObjectName,MBeanServerConnection conn)
  {
    cmonLog.debugLog(className, "parseBrokerMbeanDataSet", "", "", "Method Called.");
    ObjectName objQ = null;
    try {
      String brokerName = null;
      BrokerDataModel h = null;
      for (Iterator<ObjectName> mbeans = setObjectName.iterator(); mbeans.hasNext();)
      {
        objQ = (ObjectName) mbeans.next();
        brokerName = objQ.getKeyProperty("brokerName");
          
         //If Object with brokerName already exists then update it. Else create a new one
         if (dataMap.get(brokerName) != null) {
           // A reused record is found only when two MBeans in this result share a broker name, and
           // the later one then overwrites every field.
           h = (BrokerDataModel) dataMap.get(brokerName);
         } else {
           h = new BrokerDataModel();
         }
         //broker data
         h.setTotalConnection(Long.parseLong(conn.getAttribute(objQ, "TotalConnectionsCount").toString()));
         // Current connections and the percentages are parsed as int, the rest as long; the byte
         // limits and sizes are stored raw and scaled only by the model's getters.
         h.setCurrentConnection(Integer.parseInt(conn.getAttribute(objQ, "CurrentConnectionsCount").toString()));
         h.setEnqueueCount(Long.parseLong(conn.getAttribute(objQ, "TotalEnqueueCount").toString()));
         h.setDequeueCount(Long.parseLong(conn.getAttribute(objQ, "TotalDequeueCount").toString()));
         h.setConsumerCount(Long.parseLong(conn.getAttribute(objQ, "TotalConsumerCount").toString()));
         h.setProducerCount(Long.parseLong(conn.getAttribute(objQ, "TotalProducerCount").toString()));
         h.setMsgCount(Long.parseLong(conn.getAttribute(objQ, "TotalMessageCount").toString()));
         h.setStoreLimit(Long.parseLong(conn.getAttribute(objQ, "StoreLimit").toString()));
         h.setStorePCT(Integer.parseInt(conn.getAttribute(objQ, "StorePercentUsage").toString()));
         h.setTempLimit(Long.parseLong(conn.getAttribute(objQ, "TempLimit").toString()));
         h.setTempPCT(Integer.parseInt(conn.getAttribute(objQ, "TempPercentUsage").toString()));
         h.setMemLimit(Long.parseLong(conn.getAttribute(objQ, "MemoryLimit").toString()));
         h.setMemPCT(Integer.parseInt(conn.getAttribute(objQ, "MemoryPercentUsage").toString()));
         h.setJobSchedulerLimit(Long.parseLong(conn.getAttribute(objQ, "JobSchedulerStoreLimit").toString()));
         h.setJobSchedulerPCT(Integer.parseInt(conn.getAttribute(objQ, "JobSchedulerStorePercentUsage").toString()));
         // Parsed with Long.parseLong, unlike the destination parser, so a fractional value string
         // throws and the method returns -1.
         h.setAvgMsgSize(Long.parseLong(conn.getAttribute(objQ, "AverageMessageSize").toString()));
         h.setMaxMsgSize(Long.parseLong(conn.getAttribute(objQ, "MaxMessageSize").toString()));
         h.setMinMsgSize(Long.parseLong(conn.getAttribute(objQ, "MinMessageSize").toString()));
         
         cmonLog.debugLog(className, "parseBrokerMbeanDataSet", "", "", "Broker name = " + brokerName + " Model = " + h.toString());
         // Stored under the bare broker name, with no separator, unlike destination keys.
         dataMap.put(brokerName, h);
      }
    } catch (Exception e) {
      cmonLog.errorLog(className, "parseBrokerMbeanDataSet", "", "", "Error in getting and parsing the data for statstype ["+statsType+"] - " + e.toString());
      return -1;
    }
    return 1;
  }
}

/*
 * Collects one sample of Hadoop-family JMX metrics on each getMBeanData call and turns it into
 * text lines for the monitor. On the first call whose type is recognised, it picks a per-service
 * reader from the configured type and hands it currentResultMap. That reader fills the map on this
 * call and on every later call. Before each sample, the previous contents are copied to
 * previousResultMap and the shared map is cleared in place, so the reader keeps writing into the
 * same object. printResult then gives each vector name a numeric ID that stays stable across
 * samples, and printVector lists the names in the latest sample.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class HadoopDataReader 
{
  /**
   * Tag passed as the first argument of every log call in this class.
   */
  private static final String className = "HadoopDataReader";

  private CmonLog cmonLog = null;
  private CmonUtils cmonUtils = null;
  
  private MBeanServerConnection mbServerConnection = null;

  /**
   * Map that the chosen reader writes into. Its identity must not change once created, because the
   * reader keeps the reference it was given at construction.
   */
  private HashMap<String, Model> currentResultMap = null;
  /**
   * Copy of the sample before the latest one. It is null until the second call of getMBeanData,
   * and while it is null printResult returns null.
   */
  private HashMap<String, Model> previousResultMap = null;

  /**
   * Compared case-insensitively in getMBeanData to choose the reader.
   */
  private String mbeanType;

  /**
   * Built on the first call whose type is recognised and kept for the life of this object.
   */
  private MBeanDataReader mbeanDataReader = null;
  
  private String strVectorSeparator; 
  private String vecPrefix;
  /**
   * Passed only to the DataNode, Master, zookeeper and region readers.
   */
  private long interval;
 
  /**
   * Maps each vector name to its sequence ID and is kept across samples, so a vector is announced
   * with its name only once.
   */
  private HashMap<String,Integer> vecSeqIDMap = new HashMap<String,Integer>();
  /**
   * Next ID to hand out. It starts at 0 and grows by one for each new vector name.
   */
  private int vecSeqIDs;

  public HadoopDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, String mbeanType, String strVectorSeparator, String vecPrefix, long interval, CmonUtils cmonUtils) 
  {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.mbeanType = mbeanType;
    this.strVectorSeparator = strVectorSeparator;
    this.vecPrefix = vecPrefix;
    this.interval = interval;
    this.cmonUtils = cmonUtils;
  }

  /**
   * Rotates the result maps, then fills currentResultMap through the reader. Returns true once a
   * sample is read and false when the type is not recognised. In the false case the reader stays
   * null, so every later call tries again and logs the same error. Any exception is logged with
   * its stack trace and rethrown to the caller.
   */
  public boolean getMBeanData() throws Exception
  {
    cmonLog.debugLog(className, "getMBeanData", "", "", "Method Started");

    try 
    {
    
      // Copying before clearing keeps the old sample, and clearing rather than replacing keeps the
      // reader's reference valid.
      if(currentResultMap != null) 
      {
        previousResultMap = new HashMap<String, Model>(currentResultMap);
        currentResultMap.clear();
      }
      else 
      {
        // First call only. previousResultMap stays null here, so readers built on this call
        // receive null as their previous map.
        currentResultMap = new HashMap<String, Model>();
      }
      

      //The reader is created once and reused on later calls
      if(mbeanDataReader != null) 
      {
        // Only readers of the HadoopMBeanDataReader type receive the fresh copy of the previous
        // sample here.
        if (mbeanDataReader instanceof HadoopMBeanDataReader)
          ((HadoopMBeanDataReader) mbeanDataReader).setPreviousResultMap(previousResultMap);
        mbeanDataReader.getAndSetModelData();
        return true;
      }
      else
      {
        cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);

        // Each branch passes only the settings that reader takes: interval for the rate-based
        // readers, and vecPrefix or the separator for the vector-based ones. The queue, zookeeper
        // and history server readers get no previous map.
        if("NameNode".equalsIgnoreCase(mbeanType))
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType); 
          mbeanDataReader = new NameNodeDataReader(cmonLog,mbServerConnection, currentResultMap, previousResultMap);
        }
        else if ("DataNode".equalsIgnoreCase(mbeanType))
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType); 
          mbeanDataReader = new DataNodeDataReader(cmonLog,mbServerConnection, currentResultMap, previousResultMap, interval);
        }  
        else if ("NodeManager".equalsIgnoreCase(mbeanType))
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);    
          mbeanDataReader = new NodeManagerDataReader(cmonLog,mbServerConnection, currentResultMap, previousResultMap);
        }
        else if ("ResourceManager".equalsIgnoreCase(mbeanType))
        { 
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);    
          mbeanDataReader = new ResourceManagerDataReader(cmonLog,mbServerConnection, currentResultMap, previousResultMap);
        }
        else if ("ResourceManagerQueue".equalsIgnoreCase(mbeanType))
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);     
          mbeanDataReader = new ResourceManagerQueueDataReader(cmonLog,mbServerConnection, currentResultMap, vecPrefix, strVectorSeparator);
        }
        // HBase
        else if ("Master".equalsIgnoreCase(mbeanType))
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);    
          mbeanDataReader = new HbaseMasterDataReader(cmonLog,mbServerConnection, currentResultMap, previousResultMap, interval);
        }
        // Zookeeper
        else if ("zookeeper".equalsIgnoreCase(mbeanType))
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);     
          mbeanDataReader = new ZookepperDataReader(cmonLog,mbServerConnection, currentResultMap, vecPrefix, interval, strVectorSeparator);
        }
        // Hbase Regionserver
        else if ("region".equalsIgnoreCase(mbeanType))
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);    
          mbeanDataReader = new RegionServerDataReader(cmonLog,mbServerConnection, currentResultMap, previousResultMap, interval);
        }
        // History Server
        else if ("HistoryServerJvm".equalsIgnoreCase(mbeanType)) // for jvm
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);
          mbeanDataReader = new HistoryServerJvmDataReader(cmonLog,mbServerConnection, currentResultMap, strVectorSeparator);
        }
        // History Server
        else if ("HistoryServerUgi".equalsIgnoreCase(mbeanType)) // for ugi
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);
          mbeanDataReader = new HistoryServerUgiDataReader(cmonLog,mbServerConnection, currentResultMap, strVectorSeparator);
        }
        // History Server
        else if ("HistoryServerRpc".equalsIgnoreCase(mbeanType)) // for rpcDetailedMetrics
        {
          cmonLog.debugLog(className, "getMBeanData", "", "", "Mbean Type is: "+mbeanType);  
          mbeanDataReader = new HistoryServerRpcDataReader(cmonLog,mbServerConnection, currentResultMap, strVectorSeparator);
        }
        else
        {
          cmonLog.errorLog(className, "getMBeanData", "", "", "Stats : " + mbeanType + "is not supported");
          return false;
        }
          
      }  
      
      // Every recognised type assigned a reader above, so reaching this point means the first
      // sample is read now.
      if(mbeanDataReader != null)
      {
        //Now set all data to currentResultMap 
        mbeanDataReader.getAndSetModelData();
        return true;
      } 
      else
      {
        cmonLog.errorLog(className, "getMBeanData", "", "", "Stats : " + mbeanType + "is not supported"); 
        return false;
      }  
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getMBeanData", "", "", "Exception found ", e);
      throw e;
    }
  }
  
  //Message format of hadoop data is:
  //vectorID:vectorName|Data for a new vector
  //vectorID|Data for a known vector
  public ArrayList<String> printResult() 
  {
    // Builds one line per vector of the latest sample, in the format described above, and returns
    // null until two samples exist. Example: a first call with keys A and B gives "0:A|..." and
    // "1:B|...", in HashMap iteration order; later calls give "0|..." and "1|...".
    cmonLog.debugLog(className, "printResult", "", "", "Method Started");
    
    ArrayList<String> resultArrList = new ArrayList<String>();
   
    // Names present in this sample. They are handed to cmonUtils together with vecSeqIDMap to
    // build the delete-vector message.
    HashMap<String,String> vecListMap = new HashMap<String, String>();
    
    if(currentResultMap != null && previousResultMap != null) 
    {      
      Iterator<Map.Entry<String, Model>> mapIterator = currentResultMap.entrySet().iterator();
      
      while(mapIterator.hasNext()) 
      {
        Map.Entry<String, Model> entry = mapIterator.next();
        // A Custom_Monitor entry is written as a bare line with no ID or name, and the loop stops
        // there. Entries the iterator had not yet reached are not written on this call.
        if("Custom_Monitor".equals(entry.getKey()))
        {
          resultArrList.add(((Model)entry.getValue()).printResult()+'\n');
          break;        
        }  
        else
        {
          if(!vecListMap.containsKey(entry.getKey()))
            vecListMap.put(entry.getKey(), "");
          if(!vecSeqIDMap.containsKey(entry.getKey()))
          {
            // this is new vector, send vector to be created with sequence id  
            vecSeqIDMap.put(entry.getKey(), vecSeqIDs++);
            cmonLog.debugLog(className, "printResult", "", "", "result, vector id = " + vecSeqIDMap.get(entry.getKey()) + " vector Name = " + entry.getKey() + ", data = " + entry.getValue().printResult());
            resultArrList.add(vecSeqIDMap.get(entry.getKey()) + ":" + entry.getKey() + "|" + entry.getValue().printResult() + '\n');
          }
          else
          {
            cmonLog.debugLog(className, "printResult", "", "", "result, vector id = " + vecSeqIDMap.get(entry.getKey()) + ", data = " + entry.getValue().printResult());
            resultArrList.add(vecSeqIDMap.get(entry.getKey()) + "|" + entry.getValue().printResult() + '\n');
          }  
        }  
      }   
      
      String msg = cmonUtils.getDeleteVectorsFromSample(vecSeqIDMap, vecListMap); 
      // An empty string means there is nothing to delete; any other text is added as an extra
      // message.
      if(!msg.equals(""))
      {
        cmonLog.debugLogAlways(className, "printResult", "", "", "Sending delete vector messsage for " + msg);
        resultArrList.add(msg);
      }
      return resultArrList;
    }  
    else
      return null;
  }

  public String printVector() 
  {
    // Returns the names in the latest sample separated by spaces, with a trailing space and then a
    // newline; for example, a single key Custom_Monitor gives "Custom_Monitor " plus newline. An
    // empty map gives only the newline, and the result is null before the first call of
    // getMBeanData.
    cmonLog.debugLog(className, "printVector", "", "", "Method Started" + currentResultMap);

    StringBuffer vectorNames = new StringBuffer();

    if (currentResultMap != null) 
    {
      for(Map.Entry<String, Model> entry : currentResultMap.entrySet()) 
        vectorNames.append(entry.getKey()).append(" ");

      vectorNames.append('\n');

      cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" + currentResultMap.keySet());
      return vectorNames.toString();
    }
    else 
    {
      return null;
    }
  }
}

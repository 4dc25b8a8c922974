package com.dorrerio.monitoring.websphere_liberty;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * This class will be used to get MBean data and create result from it 
 *
 */
public class WebsphereLibertyDataReader
{
  /**
   * Logging tag passed to every CmonLog call from this class.
   */
  private static final String className = "WebsphereLibertyDataReader";
  
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private HashMap<String,Model> resultMap = null;
  private ArrayList<String> positiveFiltersList = null;
  private ArrayList<String> negativeFiltersList = null;
  private String vecPrefix;// server name, will be used in vector name as a prefix
  private String mbeanType;
  private String strVectorSeparator = "_";
  /**
   * Holds the vector name to vector ID mapping. It is set only through setVecIndexMap, and
   * printResult and printVector dereference it, so it must be set before either is called.
   */
  private HashMap<String,Integer> indexResultMap;
  private int vecSeqId;
  private CmonUtils cmonUtils = null;
  
  public WebsphereLibertyDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, ArrayList<String> positiveFiltersList, ArrayList<String> negativeFiltersList, String vecPrefix, String mbeanType, String strVectorSeparator,CmonUtils cmonUtils)
  {
    this.cmonLog = cmonLog; 
    this.mbServerConnection = mbServerConnection;
    this.positiveFiltersList = positiveFiltersList;
    this.negativeFiltersList = negativeFiltersList;
    this.vecPrefix = vecPrefix; 
    this.mbeanType = mbeanType;
    this.strVectorSeparator = strVectorSeparator;
    this.cmonUtils = cmonUtils;
  }
  
  /**
   * Fills resultMap with one Model per vector for the configured mbeanType. The type is matched
   * case-insensitively against Servlet, Session, JDBC and ThreadPool. Any other type is logged and returns
   * false. Exceptions are logged and rethrown.
   */
  public boolean getMBeanData() throws Exception
  {
    if (cmonLog.debugLevel > cmonLog.TRACE) cmonLog.debugLog(className, "getMBeanData", "", "", "Method Started or mbean type " + mbeanType);
 
    try
    {  
      MBeanDataReader mbeanDataReader = null;
      
      // The map is cleared rather than kept so that a vector missing from this sample is absent in
      // printResult and can be reported as deleted.
      if (resultMap == null)
        resultMap = new HashMap<String,Model>();
      else
        resultMap.clear();
      
      if ("Servlet".equalsIgnoreCase(mbeanType))
        mbeanDataReader = new WebsphereLibertyServletDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
      else if ("Session".equalsIgnoreCase(mbeanType))
        mbeanDataReader = new WebsphereLibertySessionDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
      else if ("JDBC".equalsIgnoreCase(mbeanType))
        mbeanDataReader = new WebsphereLibertyJDBCDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);     
      else if ("ThreadPool".equalsIgnoreCase(mbeanType))
        mbeanDataReader = new WebsphereLibertyThreadPoolDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
      
      if (mbeanDataReader != null)
         mbeanDataReader.getAndSetModelData();
      else
      {
        cmonLog.errorLog(className, "getMBeanData", "", "", "Stats : " + mbeanType + "is not supported");
        return false;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getMBeanData", "", "", "Exception found ", e);
      throw e;
    }
    
    return true; 
  }

  /**
   * Builds one output line per vector. A first-seen vector is written as "id:name|data" and a
   * known one as "id|data". For example, "srv_Pool1" gets "0:srv_Pool1|..." on its first sample
   * and "0|..." afterwards. Returns null if getMBeanData has not run yet.
   */
  public ArrayList<String> printResult()
  {
    if (cmonLog.debugLevel > cmonLog.TRACE) cmonLog.debugLog(className, "printResult", "", "", "Method Started");
    String key;
    
    ArrayList<String> resultList = new ArrayList<String>();
    if (resultMap != null)
    {
      HashMap<String, String> resultSet = new HashMap<String, String>();//For storing vector name, to check which vector is deleted
      Iterator<Map.Entry<String,Model>> mapItr = resultMap.entrySet().iterator();
      while(mapItr.hasNext())
      {
        Map.Entry<String,Model> mapEntry = mapItr.next(); 
        key = mapEntry.getKey();
        
        // The custom monitor entry is written without a vector ID, and the loop ends at it.
        if ("CUSTOM_MONITOR".equalsIgnoreCase(key))
        {
           resultList.add(((Model)(mapEntry.getValue())).printResult() + "\n");
           break;// stop after the custom monitor entry
        }
  
        // Filtered vectors get no ID here and are not recorded in resultSet.
        if (isPostiveAndNegativeFilter(key))// check positive and negative filter for this resultant key (key is the vector name)
          continue;
        
        /*Maintaining the vector vs vectorID and writing to client or monitor only after checking in the indexResultMap*/
        if (!resultSet.containsKey(key))
          resultSet.put(key, "");
        
        if (!indexResultMap.containsKey(key))
        {
          addVectorId(key);// creating vector id
          if(cmonLog.debugLevel > cmonLog.TRACE)cmonLog.debugLog(className, "printResult", "", "", "result, servlet Name = " + key +" ,data = "+((Model)(mapEntry.getValue())).printResult());
          resultList.add(indexResultMap.get(key) + ":" + key + "|" + ((Model)(mapEntry.getValue())).printResult() + "\n");
        }
        else
        {
          if(cmonLog.debugLevel > cmonLog.TRACE)cmonLog.debugLog(className, "printResult", "", "", "result, vector ID = " + indexResultMap.get(key) +" ,data = "+((Model)(mapEntry.getValue())).printResult());
          resultList.add(indexResultMap.get(key) + "|" + ((Model)(mapEntry.getValue())).printResult() + "\n");
        }
      }//end of while 
 
      //Below all the vectors which are not present in resultSet are send as delete vector message
      String deleteMessageString = cmonUtils.getDeleteVectorsFromSample(indexResultMap, resultSet);
      // An empty string means no known vector is missing from this sample.
      if (!deleteMessageString.equals(""))
      {
        if(cmonLog.debugLevel > cmonLog.TRACE)cmonLog.debugLog(className, "printResult", "", "", "Sending delete vector messsage for " + deleteMessageString);
        resultList.add(deleteMessageString);
      }

      return resultList;
    }//end of if
    return null;
  }
  
  /**
   * Returns "id:name" pairs separated by spaces and ending in a newline, such as "0:srv_A 1:srv_B
   * \n". A vector not yet known gets the next unused sequence number as its ID. Returns null if no data has
   * been read.
   */
  public String printVector()
  {
    if (cmonLog.debugLevel > cmonLog.TRACE) cmonLog.debugLog(className, "printVector", "", "", "Method Started" + resultMap);
    String key;
    StringBuffer vectorStr = new StringBuffer();
    
    if (resultMap != null)
    {
      Iterator<Map.Entry<String,Model>> mapItr = resultMap.entrySet().iterator();
      while(mapItr.hasNext())
      {
        Map.Entry<String,Model> mapEntry = mapItr.next(); 
        key = mapEntry.getKey();
        
        if (isPostiveAndNegativeFilter(key))// check positive and negative filter for this resultant key (key is the vector name)
          continue;
        
        // Building the string for vector ID and vector names
        if (!indexResultMap.containsKey(key))
          addVectorId(key);
        vectorStr.append(indexResultMap.get(key) + ":" + key).append(" ");
      }//end of while 
      vectorStr.append('\n');
      if(cmonLog.debugLevel > cmonLog.TRACE)cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" + resultMap.keySet());
      return vectorStr.toString();
    }//end of if
    return null;
  }  
     
  /**
   * Gives a new vector the next unused sequence number as its ID. vecSeqId starts at 0 and only
   * grows within this instance; it is first moved past the ids that the shared map already holds.
   */
  private void addVectorId(String key)
  {
    for (Integer usedId : indexResultMap.values())
    {
      if (usedId != null && usedId >= vecSeqId)
        vecSeqId = usedId + 1;
    }
    indexResultMap.put(key, vecSeqId++);
  }

  /**
   * This method is used to get and validate positive and negative filter, based on this filter vectors will be selected or rejected
   * @param key vector name
   * @return true if the vector is to be skipped
   */
  private boolean isPostiveAndNegativeFilter(String key)
  {
    if (cmonLog.debugLevel > cmonLog.TRACE) cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "Method started. vector Name "+key);

    // When any negative filter is configured, positive filters are ignored entirely. Matching is a
    // case-sensitive substring test.
    if (negativeFiltersList != null && negativeFiltersList.size() !=0)
    {
      boolean removeVector = false;
      for (int i = 0; i < negativeFiltersList.size(); i++)
      {
        if(key.contains(negativeFiltersList.get(i)))
        {
          if (cmonLog.debugLevel > cmonLog.TRACE) cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "found negative vector - " + key);
          removeVector = true;
          break;
        }
      }
     
      if (removeVector)
        return true;
      else
        return false;
    }
    else if (positiveFiltersList != null && positiveFiltersList.size() !=0)
    {
      boolean removeVector = false;
      for (int i = 0; i < positiveFiltersList.size(); i++)
      {
        // Both the key and the filter are trimmed here, which the negative check does not do. The
        // key is kept only if it contains some positive filter.
        if(key.trim().contains(positiveFiltersList.get(i).toString().trim()))
        {
          if (cmonLog.debugLevel > cmonLog.TRACE) cmonLog.debugLog(className, "check", "", "", "found positive vector - " + key);
          removeVector = true;
          break;
        }
      }
      
      if (removeVector)
        return false;
      else
        return true;
    }
    // With no filters of either kind, every vector is kept.
    return false;
  }
  
  /**
   * The map is held by reference, so the IDs assigned here are visible to the caller across
   * samples.
   */
  public void setVecIndexMap(HashMap<String, Integer> indexResultMap)
  {
    this.indexResultMap =  indexResultMap;
  }  

}

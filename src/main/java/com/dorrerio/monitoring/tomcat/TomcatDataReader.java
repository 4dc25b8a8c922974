package com.dorrerio.monitoring.tomcat;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Reads the MBeans of the stats type of cm_apache_tomcat_stats through the reader of that type and
 * builds the monitor's output: one line per vector with its id from indexResultMap, and the
 * vectors that are gone as a delete vector message.
 */
public class TomcatDataReader
{
  private static final String className = "TomcatDataReader";

  private CmonLog cmonLog = null;
  private String vecPrefix;
  private String mbeanType;
  private String strVectorSeparator;
  private MBeanServerConnection mbServerConnection = null;
  private HashMap<String, Model> resultMap = null;
  /** Vector name to vector id. It is the monitor's map, so the ids outlive this reader. */
  private HashMap<String, Integer> indexResultMap;
  private int vecSeqId = 0;
  private CmonUtils cmonUtils = null;

  public TomcatDataReader(CmonLog cmonLog, String vecPrefix, String mbeanType, String strVectorSeparator, MBeanServerConnection mbServerConnection, HashMap<String, Integer> indexResultMap, CmonUtils cmonUtils)
  {
    this.cmonLog = cmonLog;
    this.vecPrefix = vecPrefix;
    this.mbeanType = mbeanType;
    this.strVectorSeparator = strVectorSeparator;
    this.mbServerConnection = mbServerConnection;
    this.indexResultMap = indexResultMap;
    this.cmonUtils = cmonUtils;

    // A reader made after a reconnect goes on after the ids already given.
    for (Integer id : indexResultMap.values())
    {
      if (id >= vecSeqId)
        vecSeqId = id + 1;
    }
  }

  /**
   * Fills resultMap with one Model per vector of the stats type (threadpool or session, in any
   * case). Another type is logged and gives false. Exceptions are logged and rethrown.
   */
  public boolean getMBeanData() throws Exception
  {
    cmonLog.debugLog(className, "getMBeanData", "", "", "Method called for mbean type " + mbeanType);
    try
    {
      MBeanDataReader mbeanDataReader = null;

      if (resultMap == null)
        resultMap = new HashMap<String, Model>();
      else
        resultMap.clear();

      if ("threadpool".equalsIgnoreCase(mbeanType))
        mbeanDataReader = new TomcatThreadPoolDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
      else if ("session".equalsIgnoreCase(mbeanType))
        mbeanDataReader = new TomcatSessionManagerDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);

      if (mbeanDataReader == null)
      {
        cmonLog.errorLog(className, "getMBeanData", "", "", "Stats : " + mbeanType + " is not supported");
        return false;
      }
      mbeanDataReader.getAndSetModelData();
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "getMBeanData", "", "", "Exception found ", e);
      throw e;
    }
    return true;
  }

  /**
   * One line per vector: "id:name|data" the first time a vector is seen, "id|data" after, and the
   * delete vector message for known vectors missing from this sample. Null before getMBeanData.
   */
  public ArrayList<String> printResult()
  {
    cmonLog.debugLog(className, "printResult", "", "", "Method called");
    if (resultMap == null)
      return null;

    ArrayList<String> resultList = new ArrayList<String>();
    for (Map.Entry<String, Model> entry : resultMap.entrySet())
    {
      String key = entry.getKey();
      if (!indexResultMap.containsKey(key))
      {
        indexResultMap.put(key, vecSeqId++);
        resultList.add(indexResultMap.get(key) + ":" + key + "|" + entry.getValue().printResult() + "\n");
      }
      else
        resultList.add(indexResultMap.get(key) + "|" + entry.getValue().printResult() + "\n");
    }

    String deleteMessageString = cmonUtils.getDeleteVectorsFromSample(indexResultMap, resultMap);
    if (!deleteMessageString.equals(""))
    {
      cmonLog.debugLog(className, "printResult", "", "", "Sending delete vector messsage for " + deleteMessageString);
      resultList.add(deleteMessageString);
    }
    return resultList;
  }

  /**
   * "id:name" pairs separated by spaces and ended by a newline; a vector not known yet gets the next
   * id. Null before getMBeanData.
   */
  public String printVector()
  {
    cmonLog.debugLog(className, "printVector", "", "", "Method called");
    if (resultMap == null)
      return null;

    StringBuilder vectorStr = new StringBuilder();
    for (String key : resultMap.keySet())
    {
      if (!indexResultMap.containsKey(key))
        indexResultMap.put(key, vecSeqId++);
      vectorStr.append(indexResultMap.get(key)).append(":").append(key).append(" ");
    }
    vectorStr.append('\n');
    return vectorStr.toString();
  }
}

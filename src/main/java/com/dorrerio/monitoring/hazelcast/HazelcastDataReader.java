package com.dorrerio.monitoring.hazelcast;

import com.dorrerio.monitoring.common.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Reads the MBeans of one Hazelcast structure type (Map, MultiMap, ReplicatedMap, Queue, Topic,
 * Executor), of the JCache caches (Cache) or of the Codahale metrics reporter (Codahale), one vector
 * per MBean, and formats the vectors that pass the filters as indexed lines. A Hazelcast vector is
 * named instance and structure name, a cache by its cache name and a Codahale metric by its name.
 * An attribute an MBean does not have is sent as NaN, so every line of a type has the same columns.
 */
public class HazelcastDataReader
{
  private static final String className = "HazelcastDataReader";

  /* The MBean query and the attributes read, in the order they are sent, per stats type. */
  private static final Map<String, String> QUERIES = new HashMap<String, String>();
  private static final Map<String, String[]> ATTRIBUTES = new HashMap<String, String[]>();

  static
  {
    String[] mapAttributes = {"size", "localOwnedEntryCount", "localBackupEntryCount", "localOwnedEntryMemoryCost", "localHits",
        "localLockedEntryCount", "localDirtyEntryCount", "localPutOperationCount", "localGetOperationCount", "localRemoveOperationCount",
        "localTotalPutLatency", "localTotalGetLatency", "localTotalRemoveLatency", "localEventOperationCount", "localOtherOperationCount"};
    QUERIES.put("map", "com.hazelcast:type=IMap,*");
    ATTRIBUTES.put("map", mapAttributes);
    QUERIES.put("multimap", "com.hazelcast:type=MultiMap,*");
    ATTRIBUTES.put("multimap", new String[] {"size", "localOwnedEntryCount", "localBackupEntryCount", "localHits", "localLockedEntryCount",
        "localPutOperationCount", "localGetOperationCount", "localRemoveOperationCount", "localTotalPutLatency", "localTotalGetLatency",
        "localTotalRemoveLatency", "localEventOperationCount", "localOtherOperationCount"});
    QUERIES.put("replicatedmap", "com.hazelcast:type=ReplicatedMap,*");
    ATTRIBUTES.put("replicatedmap", new String[] {"size", "localOwnedEntryCount", "localHits", "localPutOperationCount",
        "localGetOperationCount", "localRemoveOperationCount", "localTotalPutLatency", "localTotalGetLatency", "localTotalRemoveLatency",
        "localEventOperationCount", "localOtherOperationCount"});
    QUERIES.put("queue", "com.hazelcast:type=IQueue,*");
    ATTRIBUTES.put("queue", new String[] {"localOwnedItemCount", "localBackupItemCount", "localMinAge", "localMaxAge", "localAverageAge",
        "localOfferOperationCount", "localRejectedOfferOperationCount", "localPollOperationCount", "localEmptyPollOperationCount",
        "localOtherOperationsCount", "localEventOperationCount"});
    QUERIES.put("topic", "com.hazelcast:type=ITopic,*");
    ATTRIBUTES.put("topic", new String[] {"localPublishOperationCount", "localReceiveOperationCount"});
    QUERIES.put("executor", "com.hazelcast:type=IExecutorService,*");
    ATTRIBUTES.put("executor", new String[] {"localPendingTaskCount", "localStartedTaskCount", "localCompletedTaskCount",
        "localCancelledTaskCount", "localTotalStartLatency", "localTotalExecutionTime"});
    QUERIES.put("cache", "javax.cache:type=CacheStatistics,*");
    ATTRIBUTES.put("cache", new String[] {"CacheGets", "CacheHits", "CacheMisses", "CacheHitPercentage", "CacheMissPercentage",
        "CachePuts", "CacheRemovals", "CacheEvictions", "AverageGetTime", "AveragePutTime", "AverageRemoveTime"});
    QUERIES.put("codahale", "metrics:*");
    ATTRIBUTES.put("codahale", new String[] {"Count", "Value", "Mean", "Min", "Max", "StdDev", "50thPercentile", "75thPercentile",
        "95thPercentile", "99thPercentile", "MeanRate", "OneMinuteRate", "FiveMinuteRate", "FifteenMinuteRate"});
  }

  private CmonLog cmonLog;
  private MBeanServerConnection mbServerConnection;
  private ArrayList<String> positiveFiltersList;
  private ArrayList<String> negativeFiltersList;
  private String vecPrefix;
  private String mbeanType;
  private String strVectorSeparator;
  private CmonUtils cmonUtils;
  private HashMap<String, Integer> indexResultMap;
  private int vecSeqId;

  /* vector name -> values of the last sample, in the order they were read */
  private LinkedHashMap<String, String> resultMap = new LinkedHashMap<String, String>();

  public HazelcastDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, ArrayList<String> positiveFiltersList,
                             ArrayList<String> negativeFiltersList, String vecPrefix, String mbeanType, String strVectorSeparator, CmonUtils cmonUtils)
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

  /* The monitor's vector indexes, kept across readers so a reconnect does not renumber vectors. */
  public void setVectorIndexHashMap(HashMap<String, Integer> indexResultMap)
  {
    this.indexResultMap = indexResultMap;
    for (Integer index : indexResultMap.values())
      if (index >= vecSeqId)
        vecSeqId = index + 1;
  }

  /**
   * Reads one sample. Returns false for a stats type that is not supported. A failure of the
   * connection is thrown to the monitor, which reconnects.
   */
  public boolean getMBeanData() throws Exception
  {
    cmonLog.debugLog(className, "getMBeanData", "", "", "Method Started. Mbean type = " + mbeanType);
    String type = mbeanType.toLowerCase();
    if (QUERIES.get(type) == null)
    {
      cmonLog.errorLog(className, "getMBeanData", "", "", "Stats : " + mbeanType + " is not supported");
      return false;
    }

    resultMap.clear();
    String[] attributes = ATTRIBUTES.get(type);
    Set<ObjectName> mbeans = mbServerConnection.queryNames(new ObjectName(QUERIES.get(type)), null);
    for (ObjectName name : mbeans)
    {
      String vectorName = getVectorName(type, name);
      if (vectorName == null)
        continue;

      StringBuilder values = new StringBuilder();
      for (int i = 0; i < attributes.length; i++)
      {
        if (i > 0)
          values.append(" ");
        values.append(getValue(name, attributes[i]));
      }
      resultMap.put(vectorName, values.toString());
    }
    cmonLog.debugLog(className, "getMBeanData", "", "", "Data of this sample = " + resultMap);
    return true;
  }

  private String getVectorName(String type, ObjectName name)
  {
    String vectorName;
    if (type.equals("cache"))
      vectorName = name.getKeyProperty("Cache");
    else if (type.equals("codahale"))
      vectorName = name.getKeyProperty("name");
    else
    {
      vectorName = name.getKeyProperty("name");
      if (vectorName != null && name.getKeyProperty("instance") != null)
        vectorName = name.getKeyProperty("instance") + strVectorSeparator + vectorName;
    }
    if (vectorName == null)
      return null;

    vectorName = vectorName.replace("\"", "").replace(" ", "_");
    if (vecPrefix != null && !vecPrefix.equals("") && !vecPrefix.equalsIgnoreCase("NOPREFIX"))
      vectorName = vecPrefix + strVectorSeparator + vectorName;
    return vectorName;
  }

  private String getValue(ObjectName name, String attribute) throws IOException
  {
    try
    {
      Object value = mbServerConnection.getAttribute(name, attribute);
      if (value instanceof Number)
        return Utils.fmtDouble(((Number) value).doubleValue());
    }
    catch (AttributeNotFoundException e)
    {
      cmonLog.debugLog(className, "getValue", "", "", "Attribute " + attribute + " not found for " + name);
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      cmonLog.debugLog(className, "getValue", "", "", "Attribute " + attribute + " of " + name + " not read: " + e);
    }
    return "NaN";
  }

  /**
   * One line per vector that passes the filters, "index:name|values" the first time and
   * "index|values" later, then the delete message of the vectors missing from this sample.
   */
  public ArrayList<String> printResult()
  {
    ArrayList<String> list = new ArrayList<String>();
    HashMap<String, String> vectorsMap = new HashMap<String, String>();
    for (Map.Entry<String, String> entry : resultMap.entrySet())
    {
      String vectorName = entry.getKey();
      if (isPostiveAndNegativeFilter(vectorName))
        continue;
      vectorsMap.put(vectorName, "");
      if (indexResultMap.get(vectorName) == null)
      {
        indexResultMap.put(vectorName, vecSeqId++);
        list.add(indexResultMap.get(vectorName) + ":" + vectorName + "|" + entry.getValue() + "\n");
      }
      else
        list.add(indexResultMap.get(vectorName) + "|" + entry.getValue() + "\n");
    }

    String deleteVecMsg = cmonUtils.getDeleteVectorsFromSample(indexResultMap, vectorsMap);
    if (!deleteVecMsg.equals(""))
    {
      cmonLog.debugLogAlways(className, "printResult", "", "", "Sending delete vector messsage for " + deleteVecMsg);
      list.add(deleteVecMsg);
    }
    return list;
  }

  /* True when the vector is dropped: it matches a negative filter, or positive filters are given and it matches none. */
  private boolean isPostiveAndNegativeFilter(String vectorName)
  {
    if (negativeFiltersList != null && negativeFiltersList.size() != 0)
    {
      for (String filter : negativeFiltersList)
        if (vectorName.contains(filter))
          return true;
    }
    if (positiveFiltersList != null && positiveFiltersList.size() != 0)
    {
      for (String filter : positiveFiltersList)
        if (vectorName.trim().contains(filter.trim()))
          return false;
      return true;
    }
    return false;
  }
}

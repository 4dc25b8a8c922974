/*
 * Collects WebSphere Liberty MBean statistics for one configured stat type and turns them into
 * text lines for output. getMBeanData picks a reader for Servlet, Session or JDBC, which fills
 * resultMap with one Model per vector name. printVector and printResult then walk that map, skip
 * names excluded by the filters, and use the caller's indexResultMap to give each name a stable
 * numeric id. printResult sends a name with its id only the first time it is seen, then just the
 * id, and adds a delete message for vectors absent from the sample. setVecIndexMap must be called
 * before either print method, since both read indexResultMap without a null check.
 */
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

public class WebsphereLibertyDataReader 
{
  private static final String className = "WebsphereLibertyDataReader";

  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  /**
   * Reused across samples and refilled by the chosen reader on each getMBeanData call.
   */
  private HashMap<String, Model> resultMap = null;
  private ArrayList<String> positiveFiltersList = null;
  private ArrayList<String> negativeFiltersList = null;
  private String vecPrefix;
  private String mbeanType;
  private String strVectorSeparator = "_";
  /**
   * Vector name to id mapping supplied by the caller, kept across samples so a name keeps its id.
   */
  private HashMap<String, Integer> indexResultMap;
  /**
   * Next id candidate for printResult; it only grows.
   */
  private int vecSeqId;
  private CmonUtils cmonUtils = null;

  public WebsphereLibertyDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, ArrayList<String> positiveFiltersList,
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

  public boolean getMBeanData() throws Exception
  {
    if (cmonLog.debugLevel > cmonLog.TRACE) 
    {
      cmonLog.debugLog(className, "getMBeanData", "", "", "Method Started or mbean type " + mbeanType);
    }
    try
    {
      MBeanDataReader mBeanDataReader = null;
      
      // Clearing drops names from the previous sample, so vectors that vanished no longer appear
      // and can be reported as deleted.
      if(resultMap == null)
        resultMap = new HashMap<String, Model>(); 
      else
       resultMap.clear();

      // Type matching ignores case; any other type leaves the reader null and the method returns
      // false.
      if("Servlet".equalsIgnoreCase(mbeanType))
      {
        mBeanDataReader = new WebsphereLibertyServletDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
      }
      else if("Session".equalsIgnoreCase(mbeanType))
      {
        mBeanDataReader = new WebsphereLibertySessionDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
      }
      else if("JDBC".equalsIgnoreCase(mbeanType))
      {
        mBeanDataReader = new WebsphereLibertyJDBCDataReader(cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
      }

      if(mBeanDataReader != null)
      {
        mBeanDataReader.getAndSetModelData();
      }
      else
      {
        cmonLog.errorLog(className, "getMBeanData", "", "", "Stats : " + mbeanType + "is not supported");
        return false;
      }
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "getMBeanData", "", "", "Exception found ", ex);
      // Rethrown after logging so the caller sees the failure.
      throw ex;
    }
    return true;
  }

  public ArrayList<String> printResult()
  {
    if(cmonLog.debugLevel > cmonLog.TRACE)
    {
      cmonLog.debugLog(className, "printResult", "", "", "Method Started");
    }
    ArrayList<String> arrResult = new ArrayList<String>();

    if (resultMap != null) 
    {
      HashMap<String, String> tempMap = new HashMap<String, String>();
      Iterator iterator = resultMap.entrySet().iterator();
      while (iterator.hasNext()) 
      {
        Map.Entry mapEntry = (Map.Entry) iterator.next();
        // A CUSTOM_MONITOR entry emits only its own result and stops the loop. HashMap order is
        // unspecified, so entries already visited stay in the output, later ones are skipped, and
        // the delete step still runs.
        if("CUSTOM_MONITOR".equalsIgnoreCase((String)mapEntry.getKey()))
        {
          arrResult.add(((Model) mapEntry.getValue()).printResult() + "\n");
          break;
        }
        
        // A true result means the name is filtered out and produces no output.
        if (!isPostiveAndNegativeFilter((String) mapEntry.getKey())) 
        {
          // tempMap collects the names present in this sample, which the delete step compares
          // against indexResultMap.
          if(!tempMap.containsKey(mapEntry.getKey()))
          {
            tempMap.put((String) mapEntry.getKey(), "");
          }
          
          if(!indexResultMap.containsKey(mapEntry.getKey()))
          {
            // Moves vecSeqId past the highest id in use so a new name never reuses an id,
            // including ids given by printVector. Example: ids {0,1,5} with vecSeqId 2 gives 6 for
            // the new name, and vecSeqId becomes 7.
            for (Integer usedId : indexResultMap.values())
            {
              if (usedId != null && usedId >= vecSeqId)
                vecSeqId = usedId + 1;
            }
            indexResultMap.put((String) mapEntry.getKey(), vecSeqId++);
            if (cmonLog.debugLevel > cmonLog.TRACE) 
            {
              cmonLog.debugLog(className, "printResult", "", "", "result, servlet Name = " + (String) mapEntry.getKey() + " ,data = " + ((Model) mapEntry.getValue()).printResult());
            }
            //Sending vectorId, vector Name and Html Result only on first sample
            arrResult.add(indexResultMap.get(mapEntry.getKey()) + ":" + (String) mapEntry.getKey() + "|" + ((Model) mapEntry.getValue()).printResult() + "\n");
          }
          else
          {
            if (cmonLog.debugLevel > cmonLog.TRACE) 
            {
              cmonLog.debugLog(className, "printResult", "", "", "result, vector ID = " + indexResultMap.get(mapEntry.getKey()) + " ,data = " + ((Model) mapEntry.getValue()).printResult());
            }
            //Sending vectorId and Html Result after first sample
            arrResult.add(indexResultMap.get(mapEntry.getKey()) + "|" + ((Model) mapEntry.getValue()).printResult() + "\n");
          }
        }
      }
      
      // An empty string means no vector needs deleting, so nothing is appended.
      String sendDeleteVector = cmonUtils.getDeleteVectorsFromSample(indexResultMap, tempMap);
      if(!sendDeleteVector.equals(""))
      {
        if (cmonLog.debugLevel > cmonLog.TRACE) 
        {
          cmonLog.debugLog(className, "printResult", "", "", "Sending delete vector messsage for " + sendDeleteVector);
        }
  
        arrResult.add(sendDeleteVector);
      }

    } 
    else 
    {
      return null;
    }
    return arrResult;
  }

  public String printVector()
  {
    if(cmonLog.debugLevel > cmonLog.TRACE)
    {
      cmonLog.debugLog(className, "printVector", "", "", "Method Started" + resultMap);
    }
    StringBuffer sb = new StringBuffer();

    if (resultMap != null) 
    {
      Iterator iterator = resultMap.entrySet().iterator();
      while (iterator.hasNext()) 
      {
        Map.Entry mapEntry = (Map.Entry) iterator.next();
        if (!isPostiveAndNegativeFilter((String) mapEntry.getKey())) 
        {
          if(!indexResultMap.containsKey(mapEntry.getKey()))
          {
            // A new name takes the current map size as its id; with three names holding 0 to 2,
            // the next gets 3.
            indexResultMap.put((String) mapEntry.getKey(), indexResultMap.size());
          }
          sb.append(indexResultMap.get(mapEntry.getKey())  + ":" + (String) mapEntry.getKey()).append(" ");
        }
      }
      // The output is a single line of space-separated id:name pairs.
      sb.append('\n');
      if(cmonLog.debugLevel > cmonLog.TRACE)
      {
        cmonLog.debugLog(className, "printVector", "", "", "Vectors are:" + resultMap.keySet());
      }
    } 
    else 
    {
      return null;
    }
    return sb.toString();
  }

  private boolean isPostiveAndNegativeFilter(String vectorName)
  {
    if(cmonLog.debugLevel > cmonLog.TRACE)
    {
      cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "Method started. vector Name " + vectorName);
    }

    // Negative filters take precedence; when any are set the positive list is ignored. Matching is
    // a case-sensitive substring test, so filter "admin" excludes "/admin/login".
    if ((negativeFiltersList != null) && (negativeFiltersList.size() != 0))
    {
      boolean is_check = false;
      for(int i = 0; i < negativeFiltersList.size(); i++)
      {
        if(vectorName.contains(negativeFiltersList.get(i))) 
        {
          is_check = true;
          if(cmonLog.debugLevel > cmonLog.TRACE)
          {
            cmonLog.debugLog(className, "isPostiveAndNegativeFilter", "", "", "found negative vector - " + vectorName);
          }
          break;
        }
      }

      if(is_check) 
      {
        return true;
      }
      else 
      {
        return false;
      }
    }
    else if((positiveFiltersList != null) && (positiveFiltersList.size() != 0)) 
    {
      boolean is_check = false;
      for(int i = 0; i < positiveFiltersList.size(); i++)
      {
        if(vectorName.trim().contains(positiveFiltersList.get(i).toString().trim()))
        {
          is_check = true;
          if(cmonLog.debugLevel > cmonLog.TRACE)
          {
            cmonLog.debugLog(className, "check", "", "", "found positive vector - " + vectorName);
          }
          break;
        }
      }

      if(is_check) 
      {
        return false;
      }
      else 
      {
        return true;
      }
    }
    // With no filters at all, every name is kept.
    return false;
  }
 
  /**
   * Keeps the caller's map reference, so ids added here are seen by the caller and persist between
   * samples.
   */
  public void setVecIndexMap(HashMap<String, Integer> indexResultMap)
  {
    this.indexResultMap = indexResultMap;
  }
}

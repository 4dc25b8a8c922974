/*
 * Collects JBoss and WildFly MBean statistics over a JMX connection and turns them into indexed
 * vector lines. The constructor reads the server's product name and version to choose the
 * subsystem name that the session and servlet readers use. On its first call, getMBeanData picks
 * one MBeanDataReader from jbossQuery and mbeanType and caches it. Every call clears and refills
 * the shared resultMap through that reader. printVector and printResult then walk that map, drop
 * vectors excluded by the filters and number the rest from vecSeqId into the map given to
 * setVectorIndexHashMap, which must be set before either of them runs.
 */
package com.dorrerio.monitoring.jboss.ga;

import com.dorrerio.monitoring.common.MBeanDataReader;
import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.jboss.eap.JBossEAPServletDataReader;
import com.dorrerio.monitoring.jboss.eap.JBossEAPSessionStatsDataReader;
import com.dorrerio.monitoring.jboss.eap.JBossEAPThreadPoolDataReader;
import com.dorrerio.monitoring.jboss.eap.JBossJdbcPoolDataReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class JBossDataReader {

  /**
   * Compared case-insensitively in getMBeanData to choose a domain branch; any other value leaves
   * no reader and ends in the "not supported" exception.
   */
  private String jbossQuery = ""; //jboss.web, jboss.system, jboss.jca or jboss.as
  private static final String className = "JBossDataReader";
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  /**
   * Created on the first getMBeanData call and later only cleared, never replaced, because the
   * cached reader keeps a reference to this same map; printResult and printVector return null
   * until it exists.
   */
  private HashMap<String, Model> resultMap = null;
  /**
   * Each entry is matched as a substring of the vector name, and it is consulted only when
   * negativeFiltersList is null or empty.
   */
  private ArrayList<String> positiveFiltersList = null;
  /**
   * When this list has any entries it alone decides filtering and the positive list is ignored.
   */
  private ArrayList<String> negativeFiltersList = null;
  
  private String vecPrefix;  
  private String mbeanType;  
  /**
   * The "_" default is always overwritten by the constructor argument, even when that argument is
   * null.
   */
  private String strVectorSeparator = "_";  //used to concatenate vector Name.
  
  /**
   * Built once and reused; after it is set, later changes to the filter options have no effect on
   * the data read.
   */
  private MBeanDataReader mbeanDataReader = null;
  
  //filters for ThreadStats
  private String threadPoolName;
  
  //filters for ServletStats
  private String appName;
  /**
   * These filter values reach a reader only at its construction, so setFilterOption has to run
   * before the first getMBeanData call.
   */
  private String servletName;

  /**
   * Maps each vector name to its numeric index and persists across samples; printResult and
   * printVector use it without a null check.
   */
  private Map<String, Integer> indexResultMap;
  /**
   * Starts at 0 for each instance and goes up by one each time a name not yet in indexResultMap is
   * seen, in either printVector or printResult.
   */
  private int vecSeqId;
  
  private CmonUtils cmonUtils = null;

  /**
   * Stays "undertow" when the version probe fails or returns nulls, so the newer naming is the
   * fallback.
   */
  private String subsystem = "undertow";

  /**
   * The constructor makes JMX calls through getVersion, so the connection must already be usable;
   * a failure there is only logged and the object is still built.
   */
  public JBossDataReader(CmonLog cmonLog, String jbossQuery, MBeanServerConnection mbServerConnection, ArrayList<String> positiveFiltersList,
      ArrayList<String> negativeFiltersList, String vecPrefix, String mbeanType, String strVectorSeparator, CmonUtils cmonUtils) {

    this.cmonLog = cmonLog;
    this.jbossQuery = jbossQuery;
    this.mbServerConnection = mbServerConnection;
    this.positiveFiltersList = positiveFiltersList;
    this.negativeFiltersList = negativeFiltersList;
    this.vecPrefix = vecPrefix;
    this.mbeanType = mbeanType;
    this.strVectorSeparator = strVectorSeparator;
    this.cmonUtils = cmonUtils;

    // Initialize version-specific subsystem naming via JMX
    getVersion();
  }

  /**
   * Reads productName and productVersion from the management-root MBean and sets subsystem to
   * "undertow" or "web"; it returns nothing and never throws.
   */
  private void getVersion()
  {
      try
      {
          // Query JBOSS version via JMX management-root
          ObjectName mgmtRow = new ObjectName("jboss.as:management-root=server");
          String productName    = (String) mbServerConnection.getAttribute(mgmtRow, "productName");
          String productVersion = (String) mbServerConnection.getAttribute(mgmtRow, "productVersion");

          // WildFly 8+ and EAP 7+ use the undertow subsystem, older versions use web
          if (productName != null && productVersion != null)
          {
              // Parse major version to decide subsystem style
              int majorVersion = Integer.parseInt(productVersion.split("\\.")[0]);

              // Only the text before the first dot is parsed. For example, "WildFly" with
              // "26.1.3.Final" gives 26 and "undertow", and "JBoss EAP" with "6.4.0.GA" gives 6
              // and "web". A product matching neither name, such as "JBoss AS" with "7.1.1", also
              // gets "web".
              if (productName.toLowerCase().contains("wildfly") && majorVersion >= 8)
                  subsystem = "undertow";
              else if (productName.toLowerCase().contains("eap") && majorVersion >= 7)
                  subsystem = "undertow";
              else
                  // older versions → legacy naming
                  subsystem = "web";

              cmonLog.debugLogAlways(className, "getVersion", "", "",
                  "Detected JBOSS Product: " + productName +
                  ", Version: " + productVersion +
                  ", using subsystem: " + subsystem);
          }
          else
          {
              cmonLog.debugLogAlways(className, "getVersion", "", "",
                  "Could not determine JBOSS Product or Version, defaulting to subsystem: " + subsystem);
          }
      }
      catch (Exception e)
      {
          // This also catches a missing MBean, a failed cast and a NumberFormatException from a
          // non-numeric major version, and subsystem then keeps its current value.
          cmonLog.errorLog(className, "getVersion", "", "",
              "Failed to read JBoss version via JMX: " + e.getMessage());
      }
  }
  
  /**
   * This only stores values; threadPoolName is used by the jboss.as ThreadPool reader, appName by
   * SessionStats and ServletStats, and servletName by ServletStats.
   */
  public void setFilterOption(String threadPoolName, String appName, String servletName)
  {
    this.threadPoolName = threadPoolName;
    
    this.appName = appName;
    this.servletName = servletName;
  }

  public void setVectorIndexHashMap (Map<String, Integer> indexResultMap)
  {
    this.indexResultMap = indexResultMap;
  }
  /**
   * Returns true on every successful path and reports failure only by throwing, so callers cannot
   * get false back.
   */
  public boolean getMBeanData() throws Exception
  {
    String methodName = "getMBeanData";
    if (cmonLog.debugLevel > CmonLog.TRACE)
      this.cmonLog.debugLog(className, methodName, "", "", "Method Started");

    try
    {
      //initiate result map
      if(resultMap != null)
        resultMap.clear();
      else
        resultMap = new HashMap<String, Model>();
      
      // Once a reader exists, every later call refreshes through it and skips the domain and type
      // selection.
      if(mbeanDataReader != null)
      {
        mbeanDataReader.getAndSetModelData();
        return true;
      }
      
      // Each branch builds the reader for one mbeanType. An unknown type throws inside the try, so
      // it is handled by the catch below as well.
      if ("jboss.web".equalsIgnoreCase(jbossQuery))
      {
        if ("Servlet".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new ServletDataReader(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("Cache".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new CacheDataReader(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("ThreadPool".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new JbossThreadPoolDataReader(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("Manager".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new JbossManagerDataReader(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("RequestProcessor".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new JbossRequestProcessor(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("GlobalRequestProcessor".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new JbossGlobalRequestProcessor(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else
        {
          cmonLog.errorLog(className, methodName, "", "", "Stats : " + mbeanType + " for " + jbossQuery + "is not supported");
          throw new Exception ("JBossDataReader getMBeanData Stats : " + mbeanType + " for " + jbossQuery + " is not supported" );
        }
      }
      else if ("jboss.system".equalsIgnoreCase(jbossQuery))
      {
        // Any mbeanType other than ServerInfo leaves mbeanDataReader null here and reaches the
        // exception in the final else.
        if ("ServerInfo".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new ServerInfoDataReader(this.cmonLog, mbServerConnection, resultMap);
        }
      }
      else if ("jboss.jca".equalsIgnoreCase(jbossQuery))
      {
        if ("ManagedConnectionPool".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new ManagedConnectionPoolReader(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("CachedConnectionManager".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new CachedConnectonManagerDataReader(this.cmonLog, mbServerConnection, resultMap);
        }
        else if ("RARDeployment".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader =  new RARDeploymentReader(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("WorkManagerThreadPool".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new WorkManagerThreadPoolDataReader(this.cmonLog, mbServerConnection, resultMap);
        }
        else
        {
          cmonLog.errorLog(className, methodName, "", "", "Stats : " + mbeanType + " for " + jbossQuery + " is not supported");
          throw new Exception ("JBossDataReader getMBeanData Stats : , " + mbeanType + " for " + jbossQuery + " is not supported" );
        }
      }
      else if ("jboss.as".equalsIgnoreCase(jbossQuery))
      {
        if ("JdbcPool".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new JBossJdbcPoolDataReader(this.cmonLog, mbServerConnection, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("ThreadPool".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          // This is the only reader given threadPoolName.
          mbeanDataReader = new JBossEAPThreadPoolDataReader(this.cmonLog, mbServerConnection, threadPoolName, resultMap, vecPrefix, strVectorSeparator);
        }
        else if ("SessionStats".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          // The session and servlet readers receive the subsystem chosen by getVersion.
          mbeanDataReader = new JBossEAPSessionStatsDataReader(this.cmonLog, mbServerConnection, appName, resultMap, vecPrefix, strVectorSeparator, subsystem);
        }
        else if ("ServletStats".equalsIgnoreCase(mbeanType))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Mbean Type is: " + mbeanType + " and Jboss Domain is: " + jbossQuery);
          mbeanDataReader = new JBossEAPServletDataReader(this.cmonLog, mbServerConnection, appName, servletName, resultMap, vecPrefix, strVectorSeparator, subsystem);
        }
        else
        {
          cmonLog.errorLog(className, methodName, "", "", "Stats : " + mbeanType + " for " + jbossQuery + "is not supported");
          throw new Exception ("JBossDataReader getMBeanData Stats : " + mbeanType + " for " + jbossQuery + " is not supported" );
        }
      }
      
      // Null here means the domain matched none of the four branches, or jboss.system was paired
      // with a type other than ServerInfo.
      if(mbeanDataReader != null)
        mbeanDataReader.getAndSetModelData(); 
      else
      {
        cmonLog.errorLog(className, methodName, "", "", "Stats : " + mbeanType + " for " + jbossQuery + "is not supported");
        throw new Exception ("JBossDataReader getMBeanData Stats : " + mbeanType + " for " + jbossQuery + " is not supported" );
      }  
    }
    catch (Exception e)
    {
      // addUpdateErrorTime decides whether to log a stack trace, a short message or nothing for
      // this error text. The exception is rethrown in every case, so an unsupported type can be
      // logged twice: once before the throw and once here.
      int ret = cmonLog.addUpdateErrorTime(e.toString());
      if (ret == CmonLog.PRINT_EXCEPTION)
        cmonLog.stackTraceLog(className, methodName, "", "", "Exception found ", e);
      else if (ret == CmonLog.PRINT_ERROR_MESSAGE)
        cmonLog.errorLog(className, methodName, "", "", "Stats : " + mbeanType + " for " + jbossQuery + " is not supported");

      throw e;
    }
    return true;
  }

  /**
   * Each kept vector gives one line. A name seen for the first time is written as
   * "index:name|data" and a known name as "index|data"; a delete-vector message may be appended at
   * the end.
   */
  public ArrayList<String> printResult()
  {
    String methodName = "printResult";
    if (cmonLog.debugLevel > CmonLog.TRACE)
      this.cmonLog.debugLog(className, methodName, "", "", "Method Started");
    ArrayList<String> list = new ArrayList<String>();    
    
    if(resultMap != null)
    {
      HashMap <String, String> vectorsMap = new HashMap<String, String>();//vectors present in this sample

      for (Map.Entry<String, Model> entry : resultMap.entrySet()) 
      {
        String strVectorName = entry.getKey();

        // Adds only this entry's output and stops the loop. Entries the HashMap iterated earlier
        // are already in the list, and later ones are skipped, but the delete check below still
        // runs.
        if ("Custom_Monitor".equals(strVectorName))
        {
          list.add(entry.getValue().printResult() + '\n');
          break;
        }
        //vectors removed by the filters get no index, so they are not sent
        if (!isPostiveAndNegativeFilter(strVectorName))
        {
          // Records the vectors present in this sample, and only unfiltered ones, so that
          // getDeleteVectorsFromSample can find names that disappeared.
          if(vectorsMap.get(strVectorName) == null)
              vectorsMap.put(strVectorName, "");

          // For example, the first time "app1_servletA" is seen it gets index 0 and the line
          // "0:app1_servletA|data"; on the next sample the line is just "0|data".
          if (indexResultMap.get(strVectorName) == null)
          {
            indexResultMap.put(strVectorName, vecSeqId++);
            if (cmonLog.debugLevel > CmonLog.TRACE)
              this.cmonLog.debugLog(className, methodName, "", "", "result, Index = " + indexResultMap.get(strVectorName) + " ,vector Name = " + strVectorName + " ,data = " + entry.getValue().printResult());

            list.add(indexResultMap.get(strVectorName) + ":" + strVectorName + "|" + entry.getValue().printResult() + '\n');
          }
          else
          {
            if (cmonLog.debugLevel > CmonLog.TRACE)
              this.cmonLog.debugLog(className, methodName, "", "", "result, Index = " + indexResultMap.get(strVectorName) + " ,data = " + entry.getValue().printResult());

            list.add(indexResultMap.get(strVectorName) + "|" + entry.getValue().printResult() + '\n');
          }
        }
      }
      
      //check for delete vectors and send message to ns
      String deleteVecMsg = cmonUtils.getDeleteVectorsFromSample(indexResultMap, vectorsMap);
      // An empty string means no vector was removed, so nothing extra is sent.
      if(!deleteVecMsg.equals(""))
      {
        if (cmonLog.debugLevel > CmonLog.TRACE)
          this.cmonLog.debugLog(className, methodName, "", "", "Sending delete vector messsage for " + deleteVecMsg);
        list.add(deleteVecMsg);
      }
     
      return list;
    }
    return null;
  }

  /**
   * Returns one space-separated line of "index:name" pairs followed by a newline. Names numbered
   * here are already known to indexResultMap, so printResult later writes them in the short
   * "index|data" form.
   */
  public String printVector()
  {
    String methodName = "printVector";
    if (cmonLog.debugLevel > CmonLog.TRACE)
      this.cmonLog.debugLog(className, methodName, "", "", "Method Started" + resultMap);
    StringBuffer value = new StringBuffer();
    if(resultMap != null)
    {
      for (Map.Entry<String, Model> entry : resultMap.entrySet()) 
      {
        if (!isPostiveAndNegativeFilter(entry.getKey()))
        {
          // Here a new name gets the next vecSeqId as its index, the same sequence printResult
          // uses.
          if (!indexResultMap.containsKey(entry.getKey()))
            indexResultMap.put(entry.getKey(), vecSeqId++);

          // The trailing space after each pair is kept; with an empty map the result is just "\n".
          value.append(indexResultMap.get(entry.getKey())).append(":").append(entry.getKey()).append(" ");
        }
      }
      value.append('\n');
      // This logs every key in resultMap, including the ones the filters excluded.
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, methodName, "", "", "Vectors are:" + resultMap.keySet());
      return value.toString();
    }
    return null;
  }
  
  //Return true if the vector is to be removed by the negative or positive filters, false to keep it
  private boolean isPostiveAndNegativeFilter(String vectorName)
  {
    int i = 0;
    boolean flag = false;

    String methodName = "isPostiveAndNegativeFilter";
    if (cmonLog.debugLevel > CmonLog.TRACE)
      this.cmonLog.debugLog(className, methodName, "", "", "Method started. vector Name " + vectorName);

    // For example, with negatives ["Temp"] the name "app_Temp_1" is removed, and every name that
    // matches no entry is kept regardless of the positive list.
    if((negativeFiltersList != null) && (negativeFiltersList.size() != 0))
    {
      for (i = 0;i < negativeFiltersList.size() ;i++)
      {
        if (vectorName.contains(negativeFiltersList.get(i)))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            this.cmonLog.debugLog(className, methodName, "", "", "found negative vector - " + vectorName);
      
          flag = true;
          break;
        }
      }

      if (flag == true)
        return true;// true means remove it.
      else
        return false;
    }
    else if ((positiveFiltersList != null) && (positiveFiltersList.size() != 0))
    {
      for (i = 0;i < positiveFiltersList.size() ;i++)
      {
        // Both sides are trimmed before the substring test. For example, with positives ["web"]
        // the name "app_ws" matches nothing and the method returns true, so it is removed.
        if (vectorName.trim().contains(positiveFiltersList.get(i).toString().trim()))
        {
          if (cmonLog.debugLevel > CmonLog.TRACE)
            this.cmonLog.debugLog(className, "check", "", "", "found positive vector - " + vectorName);
          
          flag = true;
          break;
        }
      }

      if (flag == true)
        return false;// false keep this vector.

    return true;
    }
    
    // When both lists are null or empty, every vector is kept.
    return false;
  }

}

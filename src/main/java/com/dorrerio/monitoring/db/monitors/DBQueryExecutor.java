/*
 * Runs monitoring SQL against a database over JDBC and turns each result row into a DBDataModel,
 * stored either by vector key or in a list. A subclass implements setAndExecuteQuery and chains
 * the pieces supplied here: initialize stores the shared settings, queryToExecute picks the
 * version-specific query and fills in time parameters, executeQuery opens or reuses the single
 * connection and binds paramList, setDataInMap and the operationsInValue methods transform each
 * column, and addUpdateFetchedData files the row. Execute-once queries run first and write the
 * server version, server name or database list into configProp, and later version matching depends
 * on those values. The connection, the driver class loader and the chosen version index persist
 * across calls until closeConnection or closeResources.
 */
package com.dorrerio.monitoring.db.monitors;

import com.dorrerio.monitoring.agent.MonParameters;
import com.dorrerio.monitoring.common.Utils;
import dorrerio.utils.gcp.GCPTokenGenerator;
import dorrerio.utils.gcp.TokenDto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds one JDBC connection, the query selection state and the rows of the current cycle. Almost
 * every method dereferences cmonLog and configProp, so initialize must run before anything else.
 */
public abstract class DBQueryExecutor
{
  private String className = "DBQueryExecutor";
  protected CmonLog cmonLog = null;
  private CmonUtils cmonUtils;
  protected DBMonProperty configProp = null;

  protected DBConfiguration dbConfig = null;

  protected cm_db_monitor_stats dbMonObj;

  /**
   * Joins column values into a vector key in genVector. This default is replaced by whatever
   * initialize receives.
   */
  protected String vectorSeperater = ">";

  /**
   * Index of the version entry chosen by queryToExecute. A value of -1 means no entry has matched
   * yet; once set, the index is reused on every later call without comparing versions again.
   */
  protected int queryExecuteIndex = -1;

  /**
   * Single connection reused across cycles. createConnection reopens it only when it is null or
   * closed, and closeConnection resets it to null.
   */
  private Connection conn = null;

  /**
   * Created on the first driver load from the URLs given then and returned for every later load,
   * so jar URLs passed afterwards are not added.
   */
  private URLClassLoader driverLoader = null;

  /**
   * Rows of the current cycle keyed by vector, filled by addUpdateFetchedData when rows are keyed;
   * otherwise currVecList holds them.
   */
  protected HashMap<String, DBDataModel> currVecMap = null;
  protected HashMap<String, DBDataModel> prevVecMap = null;
  protected List<DBDataModel> currVecList = null;

  protected String realTimeQueryOutput = null;
  protected boolean isRealTime = false;
  protected boolean isFirstTime = true;

  protected String errMsg = "";
  protected int deriveDataCount = 0;

  /**
   * Static, so one script engine instance is shared by every executor in the JVM.
   */
  protected static ScriptEngineManager mgr = new ScriptEngineManager();
  protected static ScriptEngine engine = mgr.getEngineByName("JavaScript");

  /**
   * Reused for every token generation: GCPTokenGenerator fills it and generateToken reads the
   * token back from it.
   */
  private TokenDto TokenDTOObj = new TokenDto();

  /**
   * Bind values appended by getParametrizedQuery in the order their markers are found, and bound
   * by executeQuery as parameters 1, 2 and so on when isRepParam is true.
   */
  protected ArrayList<Object> paramList = new ArrayList<Object>();

  private MonParameters monParam = null;
  protected DBVersionInfo verionWiseQueryInfo = null;

  protected ArrayList<DBMetricInfo> metricInfoArrList = null;

  protected ArrayList<DBVersionInfo> versionInfoArr = null;

  protected ExecutorService executorService;

  protected ConcurrentHashMap < String, Exception > dbWiseErrFromDb = new ConcurrentHashMap<String, Exception>();

  /**
   * Receives the monitor object passed to initialize and is the target of every logEvent and
   * updateSeqIDMap call in this class.
   */
  protected cm_db_monitor_stats cm_db_monitor_stats = null;

  public DBQueryExecutor()
  {

  }

  /**
   * Only stores collaborators and settings; it opens no connection and runs no query. The monitor
   * object is kept in the cm_db_monitor_stats field.
   */
  public void initialize(CmonLog cmonLog, DBMonProperty configProp, boolean isFirstTime, DBConfiguration dbConfig, String vectorSeperater, boolean isRealTime, CmonUtils cmonUtils, MonParameters monParam, cm_db_monitor_stats monObj)
  {
    this.cmonLog = cmonLog;
    this.configProp = configProp;
    this.dbConfig = dbConfig;
    this.vectorSeperater = vectorSeperater;
    this.isRealTime = isRealTime;
    this.cmonUtils = cmonUtils;
    this.monParam = monParam;
    this.cm_db_monitor_stats = monObj;
  }

  //delegates to the full initialize method with monParam as null
  public void initialize(CmonLog cmonLog, DBMonProperty configProp, boolean isFirstTime, DBConfiguration dbConfig, String vectorSeperater, boolean isRealTime, CmonUtils cmonUtils, cm_db_monitor_stats monObj)
  {
    initialize(cmonLog, configProp, isFirstTime, dbConfig, vectorSeperater, isRealTime, cmonUtils, null, monObj);
  }
  
  /**
   * shutdownNow interrupts running tasks and drops queued ones. The field is then nulled so a
   * second call does nothing.
   */
  public void shutDownExecutorService()
  {
    if(executorService != null)
      executorService.shutdownNow();
    executorService = null;
  }  

  public String getRealTimeQueryOutput()
  {
    return realTimeQueryOutput;
  }

  public void setRealTimeQueryOutput(String realTimeQueryOutput)
  {
    this.realTimeQueryOutput = realTimeQueryOutput;
  }

  public HashMap<String, DBDataModel> getCurrVecMap()
  {
    return currVecMap;
  }

  public void setCurrVecMap(HashMap<String, DBDataModel> currVecMap)
  {
    this.currVecMap = currVecMap;
  }

  public HashMap<String, DBDataModel> getPrevVecMap()
  {
    return prevVecMap;
  }

  public void setPrevVecMap(HashMap<String, DBDataModel> prevVecMap)
  {
    this.prevVecMap = prevVecMap;
  }

  /**
   * Keeps a running total that is multiplied by 10000 at each dot: "10.5.23" gives 10, then
   * 100005, then 1000050023, and one padding step for the absent fourth part makes 10000500230000.
   * Parsing stops at the first '-' or '/', so "14.2-beta" is read as 14.2. A part that is empty or
   * not numeric, as in "1..2" or "x.1", makes Long.parseLong throw. The method then logs a
   * Critical event and returns -123456789, the value queryToExecute treats as an unknown version.
   */
  protected long fmtVersion(String version)
  {
    String methodName = "fmtVersion";
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called. Version - " + version);
    try
    {
      StringBuilder result = new StringBuilder();
      char[] vari = version.toCharArray();
      int i = 0;
      int count = 0;
      // Each dot-separated part takes four decimal places and missing parts count as 0, so that
      // versions compare part by part (13 is above 9.6, 10.5.23 above 10.2).
      long formatted = 0;
      for(; i < vari.length; i++)
      {
        if(vari[i] == '-' || vari[i] == '/')
        {
          break;
        }
        else
        {
          if(vari[i] == '.')
          {
            // Each dot closes a part: the total shifts four decimal places and the finished part
            // is added.
            formatted = formatted * 10000 + Long.parseLong(result.toString());
            result.setLength(0);
            count++;
          }
          else
          {
            result.append(vari[i]);
            if(count == 3)
              break;
          }
        }
      }
      // Adds the final part, which has no dot after it.
      formatted = formatted * 10000 + Long.parseLong(result.toString());
      // Pads to four parts so versions with fewer parts still line up. "13" becomes 13000000000000
      // and "9.6" becomes 9000600000000, so 13 compares higher.
      for(; count < 3; count++)
        formatted = formatted * 10000;
      return formatted;
    }
    catch(Exception e)
    {
      cm_db_monitor_stats.logEvent("Critical", "Exception in setting version - " + e.toString());
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception - " + e.toString());
      return -123456789L;
    }
  }

  /**
   * Empties the current-cycle map and list in place rather than replacing them, so any other
   * reference to these collections also sees them emptied.
   */
  public void clearCurVecMap()
  {
    String methodName = "clearCurVecMap";
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called for statstype [" + configProp.getStatsType() + "].");
    try
    {
      if(currVecMap != null)
        currVecMap.clear();
      if(currVecList != null)
        currVecList.clear();
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error in clear map - " + e.getMessage());
    }
  }

  abstract public boolean setAndExecuteQuery() throws Exception;

  /**
   * Walks each query configuration's version entries. Execute-once entries run immediately through
   * executeQueryOnce to learn the version, server or database list. The first execute-every-time
   * entry whose version range fits configProp.getVersion() is remembered in queryExecuteIndex. The
   * metricQuery argument is overwritten whenever a version entry exists. Returns the chosen SQL
   * with time markers turned into bind placeholders and interval tokens filled. It returns null
   * when an execute-once query finds no data, and "0" when a cumulative query needs a previous
   * time that does not exist yet.
   */
  protected String queryToExecute(ArrayList<DBQueryConfiguration> dbQueryConfig, String metricQuery) throws Exception
  {
    String methodName = "queryToExecute";
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called.");
    try
    {
      for(int i = 0; i < dbQueryConfig.size(); i++)
      {
        // Stored in fields rather than locals, so after the loop they hold the last configuration
        // examined.
        versionInfoArr = dbQueryConfig.get(i).getVersionInfoArr();
        metricInfoArrList = dbQueryConfig.get(i).getMetricInfo();

        for(int j = 0; j < versionInfoArr.size(); j++)
        {
          verionWiseQueryInfo = versionInfoArr.get(j);
          // The first-time query is used only while isFirstTime is true and the entry has one. The
          // SQL is decoded before the branches below, so when one of them breaks out, metricQuery
          // already holds the matched entry's query.
          if(verionWiseQueryInfo.getFirstTimeQuery() != null && verionWiseQueryInfo.getFirstTimeQuery().length() > 0 &&  isFirstTime)
          {
            metricQuery = URLDecoder.decode(verionWiseQueryInfo.getFirstTimeQuery(), "UTF-8");
          }
          else
            metricQuery = URLDecoder.decode(verionWiseQueryInfo.getQuery(), "UTF-8");

          if(verionWiseQueryInfo.isExecuteOnce())
          {
            boolean isSuccess = executeQueryOnce(metricQuery, metricInfoArrList, verionWiseQueryInfo.isDatabaseQuery());
            // The flag is cleared before the result is checked, so a failed execute-once query is
            // not retried on later calls.
            verionWiseQueryInfo.setExecuteOnce(false);//It should be excecuted once only
            if(!isSuccess)
            {
              cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Unable to get data for query - " + metricQuery);
              return null;
            }
            // Nulled so the setup SQL is never returned as the metric query when no every-time
            // entry follows it.
            metricQuery = null;
          }
          else if(queryExecuteIndex != -1 && verionWiseQueryInfo.isExecuteEveryTime())
          {
            if(j == queryExecuteIndex)
              break;
          }
          else if(verionWiseQueryInfo.isExecuteEveryTime())
          {
            // A version of 0, which is also what an empty fetched version turns into, sets the
            // index to 0 and stops at the current entry without range checks.
            if(configProp.getVersion() == 0)
            {
              queryExecuteIndex = 0;
              break;
            }
            else if(configProp.getVersion() != -123456789L)
            {
              // A maximum that formats to 0, such as "0", means no upper bound. For example,
              // version 12 (12000000000000) against minimum "10" (10000000000000) selects this
              // entry.
              if(fmtVersion(verionWiseQueryInfo.getMaxVer()) == 0)
              {
                if(configProp.getVersion() >= fmtVersion(verionWiseQueryInfo.getMinVer()))
                {
                  queryExecuteIndex = j;
                  break;
                }
              }
              else if(configProp.getVersion() >= fmtVersion(verionWiseQueryInfo.getMinVer()) && configProp.getVersion() <= fmtVersion(verionWiseQueryInfo.getMaxVer()))
              {
                queryExecuteIndex = j;
                break;
              }
            } 
          }
        }

        // Uses the entry the inner loop stopped on. If nothing matched, the index is still -1 and
        // the last decoded query is returned without parameter handling.
        if(queryExecuteIndex != -1 && verionWiseQueryInfo.isExecuteEveryTime())
        {
          // On the first cycle of a cumulative monitor there is no previous time yet. A query
          // needing $PREV_TIME or $PREV_TIMESTAMP is therefore not prepared, and "0" is returned
          // instead.
          if(dbConfig.isCumulative() && configProp.getPrevTime() <= 0 && (metricQuery.indexOf("$PREV_TIME") > -1 || metricQuery.indexOf("$PREV_TIMESTAMP") > -1))
            return "0";

          // Runs before the interval tokens are filled; it replaces the time markers with ? and
          // appends their values to paramList.
          metricQuery = getParametrizedQuery(metricQuery);
          if(verionWiseQueryInfo.getReplaceBy() != null && verionWiseQueryInfo.getReplaceBy().length() > 0)
          {
            String repByDecoded = URLDecoder.decode(verionWiseQueryInfo.getReplaceBy(), "UTF-8");
            // IntervalInSec is tested before Interval because the shorter name is contained in the
            // longer one, and replacing @Interval first would corrupt @IntervalInSec.
            if(repByDecoded.indexOf("IntervalInSec") > -1)
            {
              // Example: an interval of 60 s with a 5 s delay gives 55; a cumulative monitor with
              // a further 10 s query delay gives 45.
              long intvlToSet = configProp.getIntervalInSec();

              //subtracting delayInterval from monitor interval
              if(configProp.getDelayInterval() > 0)
              {
                if(dbConfig.isCumulative())
                  intvlToSet = intvlToSet - configProp.getDelayInterval() - configProp.getQueryDelayInSec();
                else
                  intvlToSet = intvlToSet - configProp.getDelayInterval();
              }
              metricQuery = metricQuery.replace("@IntervalInSec", String.valueOf(intvlToSet));
            }
            else if(repByDecoded.indexOf("Interval") > -1)
            {
              // Millisecond variant: interval 60000 with a delay of 5 gives 60000 - 5000 = 55000
              // for a non-cumulative monitor, because the delay is scaled by 1000 there.
              long intvlToSet = configProp.getInterval();
              if(configProp.getDelayInterval() > 0)
              {
                if(dbConfig.isCumulative())
                  intvlToSet = intvlToSet - configProp.getDelayInterval() - configProp.getQueryDelayInMS();
                else
                  intvlToSet = intvlToSet - configProp.getDelayInterval() * 1000L;
              }
              // @Threshold is filled only in this branch, so a query using it needs a replaceBy
              // value that mentions Interval but not IntervalInSec.
              metricQuery = metricQuery.replace("@Interval", String.valueOf(intvlToSet)).replace("@Threshold", String.valueOf(configProp.getThreshold()));
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception in query to execute - " + e.toString());
      // Rethrown after logging so the caller sees the failure instead of a null query.
      throw e;
    }
    return metricQuery;
  }  

  /**
   * Reuses the open connection; otherwise it sets the URL, token, driver and properties and then
   * connects. Any failure, including a non-numeric authentication type, closes the connection and
   * rethrows, so conn is null after a failed attempt.
   */
  public void createConnection() throws Exception
  {
    String methodName = "createConnection";
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called.");
    long startTime = -1;
    try
    {
      if(conn == null || conn.isClosed())
      {
        startTime = System.currentTimeMillis();
        // Cleared first so a failure below does not leave the stale closed connection in the
        // field.
        conn = null; //setting to null

        // The connection settings are chosen by authentication type, which must parse as an
        // integer key of the URL map.
        DBConnectionConfig dbConnectionConfig = (DBConnectionConfig) dbConfig.getConnUrlMap().get(Integer.parseInt(configProp.getAuthenticationType()));
        configProp.setDatabaseUrl(dbConnectionConfig.getConnUrl());

        //generate token from service account json if given, else read token from token file
        if(configProp.getSAJsonFilePath() != null && !configProp.getSAJsonFilePath().equals(""))
          generateToken();
        else if(configProp.getSATokenFilePath() != null && !configProp.getSATokenFilePath().equals("")) 
          readTokenFromFile();

        Driver driver = null;
        String driverName = null;
        boolean isDriverChanged = false;

        // Driver jars from monParam take priority over the single configured jar path. When
        // neither applies, the driver is found through DriverManager.
        if(Utils.getJavaVersion() >= 8 && monParam != null && monParam.getJarUrlArr().length > 0)
        {
          //Load driver classes from the configured jar URLs.
          URLClassLoader loader = getDriverLoader(monParam.getJarUrlArr());
          driverName = dbConnectionConfig.getDriver();
          //Load the driver via the driver name and loader.
          driver = (Driver) loader.loadClass(driverName).newInstance();
          // Marks that the connection must come from this driver instance, because it was loaded
          // through the jar loader rather than looked up through DriverManager.
          isDriverChanged = true;
        }
        else if(Utils.getJavaVersion()>= 8 && !configProp.getJarPath().equals(""))
        {
          File jar = new File(configProp.getJarPath());

          URLClassLoader loader = getDriverLoader(new URL[] {jar.toURI().toURL()});

          driverName = dbConnectionConfig.getDriver();

          driver = (Driver) loader.loadClass(driverName).newInstance();
          isDriverChanged = true;
        }

        Properties props = new Properties();
        String pass = null;
        // The decrypted password is sent to the driver, but the presence test below checks the
        // stored value.
        if(configProp.isPasswordEncrypted())
          pass = cmonUtils.decryptText(configProp.getPassword());
        else
          pass = configProp.getPassword();

        // User and password properties are set only when both are non-empty.
        if((configProp.getUserName() != null && !configProp.getUserName().equals("")) && configProp.getPassword() != null && !configProp.getPassword().equals(""))
        {
          props.setProperty("user", configProp.getUserName());
          props.setProperty("password", pass);
        }
        //for enabling SSL
        if((configProp.getTrustStore() != null && !configProp.getTrustStore().equals(""))  && (configProp.getTrustStorePassword() != null && !configProp.getTrustStorePassword().equals("")))
        {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "connect", configProp.getMonType(), configProp.getStatsType(), "Setting username = " + configProp.getUserName() + " and SSL type= " + configProp.getSslType());

          // The same SSL type is used for both the trust store type and the key store type.
          props.setProperty("javax.net.ssl.trustStoreType", configProp.getSslType()); 
  
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
             cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Truststore and truststore password is not null so setting truststore = " + configProp.getTrustStore());
          props.setProperty("javax.net.ssl.trustStore", configProp.getTrustStore());
  
          if(configProp.isPasswordEncrypted())
            props.setProperty("javax.net.ssl.trustStorePassword", cmonUtils.decryptText(configProp.getTrustStorePassword()));
          else
            props.setProperty("javax.net.ssl.trustStorePassword", configProp.getTrustStorePassword());
  
          // Nested inside the trust store branch, so a key store is applied only when a trust
          // store and its password are also configured.
          if((configProp.getKeystore() != null && !configProp.getKeystore().equals(""))  && (configProp.getKeystorePassword() != null && !configProp.getKeystorePassword().equals("")))
          {
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "keystore and keystore password is not null so setting keystore = " + configProp.getKeystore());

            props.setProperty("javax.net.ssl.keyStoreType", configProp.getSslType());
            props.setProperty("javax.net.ssl.keyStore", configProp.getKeystore());
            
            if(configProp.isPasswordEncrypted())
              props.setProperty("javax.net.ssl.keyStorePassword", cmonUtils.decryptText(configProp.getKeystorePassword()));
            else
              props.setProperty("javax.net.ssl.keyStorePassword", configProp.getKeystorePassword());
          }
        }

        // Timeout settings for this monitor type come from CmonUtils, and the returned Properties
        // object replaces props.
        props = CmonUtils.dbTimeoutProperties(props, configProp.getMonType(), configProp.getConnectTimeout(), configProp.getReadTimeout());

        // Read only after setDatabaseUrl and the token step above have updated configProp.
        String connStr = configProp.getDatabaseURL(cmonLog);

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Going to establish connection, Connection String - " + connStr + ", username - " + configProp.getUserName());

        try
        {
          if(isDriverChanged)
              conn = driver.connect(connStr, props);// connect to Database
          else
              conn = DriverManager.getConnection(connStr, props);
        }
        catch(Exception e)
        {
          cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception in connecting db - " + e.toString() + ", in time = " + (System.currentTimeMillis() - startTime));
          throw e;
        }

        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Connection established, Connection String - " + connStr + " & in time = " + (System.currentTimeMillis() - startTime));
      }
      else if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Connection is already established.");
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception while making connection, Exception - " + e.toString() + ", in time = " + (System.currentTimeMillis() - startTime));
      // Closing here leaves conn null, so the next call starts a fresh attempt.
      closeConnection();
      throw e;
    }
  }

  /**
   * Only the first URL array is ever used; later calls return the cached loader even if their URLs
   * differ. The system class loader is the parent, so classes visible to it are found there first.
   */
  private URLClassLoader getDriverLoader(URL[] urls)
  {
    if(driverLoader == null)
      driverLoader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
    return driverLoader;
  }

  /**
   * Runs a setup query on the shared connection. With isDatabaseQuery, it rewrites configProp's
   * database list from the first column of every row and returns true even when no rows come back.
   * Otherwise it reads only the first row, takes the version from the first metric that has a
   * column and the server name from the later ones, and returns false when there is no row.
   */
  protected boolean executeQueryOnce(String sqlQuery, ArrayList<DBMetricInfo> metricInfoArr, boolean isDatabaseQuery) throws Exception
  {
    String methodName = "executeQueryOnce";

    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called. MetricInfo - " + metricInfoArr);

    PreparedStatement statement = null;
    ResultSet reader = null;
    boolean isDataFetched = false;
    long startTime = -1;
    try
    {
      startTime = System.currentTimeMillis();
      createConnection();

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Going to execute query once - " + sqlQuery);

      // Prepared and run with no bound parameters, so the setup query must not contain ?
      // placeholders.
      statement = conn.prepareStatement(sqlQuery);
      reader = statement.executeQuery();

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "ExecuteOnce Query executed successfully in time - " + (System.currentTimeMillis() - startTime));
      if(reader != null)
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Reader to get data is not null ");

        int columnNum = 1; 
        String metricValueLoc = null;

        if(isDatabaseQuery)
        {
          List<String> validDb = new ArrayList<>();
          List<String> existingDb = new ArrayList<>();
          while(reader.next())
          {
            // Names are lowercased, with nulls kept, so the configured list can be matched without
            // regard to case.
            existingDb.add(reader.getString(1) != null ? reader.getString(1).toLowerCase() : null);
          }

          if(configProp.isDatabaseFlag())
          {
            // Configured names keep their own case in the filtered list. Names missing from the
            // server are logged and dropped, so the list can end up empty.
            for(String db:configProp.getDatabaseList()) 
            {
              if(existingDb.contains(db.toLowerCase()))
              { 
                validDb.add(db);
                continue;
              }else
              {
                cm_db_monitor_stats.logEvent("Info","Database - " + db + " not exist in DB for statsType - " + configProp.getStatsType());
              }
            }
            configProp.setDatabaseList(validDb);
          } 
          else
          {
            // Without the flag, every database the server reports is monitored, stored in
            // lowercase.
            configProp.setDatabaseList(existingDb);
          }

          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "executeQueryOnce", configProp.getMonType(), configProp.getStatsType(), "List of database name fetched - " + configProp.getDatabaseList());         

          return true;
        }
        else
        {
          if(reader.next())//only first row should be read
          {
            isDataFetched = true;

            for(DBMetricInfo dbMetricInfo : metricInfoArr)
            {
              // Metrics without a column (-1) are skipped and do not advance columnNum, so the
              // first metric that has a column is always treated as the version.
              int columnId = dbMetricInfo.getColumnID();
              if(columnId != -1)
              {
                if(columnNum == 1) //version
                {
                  metricValueLoc = reader.getString(columnId);
                  // A null or empty version becomes "0". fmtVersion formats that as 0, and
                  // queryToExecute then picks the first entry.
                  if(dbMetricInfo == null || metricValueLoc == null || metricValueLoc.length() <= 0)
                  {
                    metricValueLoc = "0";
                  }
                  else
                  {
                    // Digest patterns are URL-decoded regular expressions applied in order, so
                    // surrounding text can be replaced before fmtVersion parses the number.
                    if(dbMetricInfo.getDigestArr() != null && dbMetricInfo.getDigestArr().size() > 0 && dbMetricInfo.getReplDigestChar() != null)
                    {
                      if(cmonLog.debugLevel >= CmonLog.INFO)
                        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Version fetched - " + metricValueLoc);
                      for(String digest : dbMetricInfo.getDigestArr())
                      {
                        metricValueLoc = metricValueLoc.replaceAll(URLDecoder.decode(digest, "UTF-8"), dbMetricInfo.getReplDigestChar());
                      }
                    }
                  }
                  long versionValueFmt = -1;
                  if(metricValueLoc != null)
                    versionValueFmt = fmtVersion(metricValueLoc);
                  if(versionValueFmt != -1)
                    configProp.setVersion(versionValueFmt);
                }
                else //servername
                {
                  metricValueLoc = reader.getString(dbMetricInfo.getColumnID());
                  if(metricValueLoc != null)
                  {
                    ArrayList<String> replaceByArr = dbMetricInfo.getReplaceBy();
                    if(replaceByArr != null && replaceByArr.size() > 0)
                    {
                      for(String replaceBy : replaceByArr)
                      {
                        // Each entry is a URL-decoded "from:to" pair applied as a literal
                        // replacement. An entry that does not split into exactly two parts is
                        // ignored; for example, "-prod:" splits into one part because the empty
                        // tail is dropped.
                        String[] replaceByValArr = URLDecoder.decode(replaceBy, "UTF-8").split(":");
                        if(replaceByValArr != null && replaceByValArr.length == 2)
                        {
                          metricValueLoc = metricValueLoc.replace(replaceByValArr[0], replaceByValArr[1]);
                        }
                      }
                    }
                    // Each later metric overwrites the server name and destination id, so the last
                    // one with a non-null value wins.
                    configProp.setServer(metricValueLoc);
                    configProp.setServerDestinationId(dbMetricInfo.getDestID()); //set the destId for server name
                  }
                }
                columnNum++;
              }
            }

            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Version = " + configProp.getVersion() + ", Server = " + configProp.getServer());
          }
        }
      }

      if(isDataFetched)
        return true;
      else
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Unable to fetched data for ServernameVersion query.");
        cm_db_monitor_stats.logEvent("Info","Unable to fetched data for ServernameVersion query for statsType - " + configProp.getStatsType());
        return false;
      }
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception while executing query - " + e.toString() + ", in time = " + (System.currentTimeMillis() - startTime));
      throw e;
    }
    finally
    {
      // The reader and statement are closed even on success, so all data must be read before
      // returning. closeReader already closes the statement, and closing it again has no effect
      // under JDBC.
      closeReader(reader);
      closePreparedStmt(statement);
    }
  }

  /**
   * Returns the open ResultSet, which the caller owns and must pass to closeReader; that also
   * closes the statement. The reader and statement arguments act only as locals here, because Java
   * passes references by value and the caller's variables are not updated.
   */
  protected ResultSet executeQuery(String sqlQuery, boolean isRepParam, String repParamStr, ResultSet reader, PreparedStatement statement) throws Exception
  {
    String methodName = "executeQuery";
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called.");

    long startTime = -1;
    try
    {
      startTime = System.currentTimeMillis();
      createConnection();
      
      // $(Instance) is replaced as text before preparing, so its value becomes part of the SQL
      // rather than a bind parameter.
      if(repParamStr != null) //if required, replace $(Instance) with required value
        sqlQuery = sqlQuery.replace("$(Instance)",repParamStr);
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Going to execute query - " + sqlQuery);

      statement = conn.prepareStatement(sqlQuery);
      // Parameters are bound by position from paramList, so the list order must match the order of
      // the ? marks in the SQL.
      if(isRepParam && paramList != null && paramList.size() > 0)// This code parameterized the query.
      {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "paramList - " + paramList.size());
        int count = 0;
        for(count = 0; count < paramList.size(); count++)
        {
          statement.setObject(count+1,paramList.get(count));
        }
      }

      reader = statement.executeQuery();

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Query successfully executed in time - " + (System.currentTimeMillis() - startTime));

      return reader;
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "executeQuery", configProp.getMonType(), configProp.getStatsType(), "Exception in executing query - " + e.toString() + ", in time = " + (System.currentTimeMillis() - startTime));
      // The partly opened objects are closed here because the caller never receives them.
      closeReader(reader);
      closePreparedStmt(statement);
      throw e;
    }
  }

  /**
   * Sets configProp's maximum statement count from column 2 of the configured query; with several
   * rows, the last one wins. Example: 5000 with an increase of 20 gives 5000*20/100 + 5000 = 6000.
   * Failures are logged and reported as events but not thrown.
   */
  public void fetchPrevMapLimit()
  {
    String methodName = "fetchPrevMapLimit";
    ResultSet reader = null;
    PreparedStatement statement = null;

    try
    {
      if(configProp.getQuery() != null && configProp.getQuery().length() > 0)
      {
        reader = executeQuery(URLDecoder.decode(configProp.getQuery(), "UTF-8"), false, null, reader, statement);

        boolean isValueFetched = false;
        if (reader != null)
        {
           while(reader.next())
           {
             isValueFetched = true;

             int dataFromTable = reader.getInt(2);
             //increase the limit by the configured percentage
             if(configProp.getPrevMapDataInc() > 0)        
             {
               long incValue = (dataFromTable * (configProp.getPrevMapDataInc())/100) + dataFromTable;
               configProp.setMaxStatmts(incValue);
             }
             else
               configProp.setMaxStatmts(dataFromTable);
           }
        }

        if(!isValueFetched)
        {
          cm_db_monitor_stats.logEvent("Critical", "Unable to get pg_statements max limit, Hence setting default value as 5000.");
        }

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Maximum number of statements in  prev map = " + configProp.getMaxStatmts());
      }
    }   
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error in getting pg_statements max limit - " + e);
      cm_db_monitor_stats.logEvent("Critical","Exception in getting pg_statements max limit, Hence setting default value as 5000.");
    }finally
    { 
      closeReader(reader);
      closePreparedStmt(statement);
    }
  }

  /**
   * Closing errors are logged, not thrown, so cleanup in finally blocks never replaces the
   * exception that is already propagating.
   */
  public void closeReader(ResultSet reader)
  {
    if (reader != null)
    {
      try
      {
        // executeQuery hands back only the result set, so the statement it prepared is closed here
        Statement statement = reader.getStatement();
        reader.close();
        if (statement != null)
          statement.close();
      }
      catch (Exception ex)
      {
        cmonLog.errorLog(className, "closeResultSet", configProp.getMonType(), configProp.getStatsType(), "Error in closing resultset for statstype [" + configProp.getStatsType() + "] - " + ex.getMessage());
      }
    }
    reader = null;
  }

  /**
   * Logs instead of throwing, for the same reason as closeReader.
   */
  public void closePreparedStmt(PreparedStatement stmt)
  {
    if (stmt != null)
    {
      try
      {
        stmt.close();
      } catch (Exception ex)
      {
        cmonLog.errorLog(className, "closePreparedStmt", configProp.getMonType(), configProp.getStatsType(), "Error in closing Prepared Statement [" + configProp.getStatsType() + "] - " + ex.getMessage())  ;
      }
    }
    stmt = null;
  }

  /**
   * conn is nulled even when close fails, so the next createConnection opens a new connection.
   */
  public void closeConnection()
  {
    if (conn != null)
    {
      try
      {
        conn.close();      
      }
      catch (Exception e)
      {
        cmonLog.errorLog(className, "closeConnection", configProp.getMonType(), configProp.getStatsType(), "Error in closing connection [" + configProp.getStatsType() + "] - " + e.getMessage())  ;
      }
    }
    conn = null;
  }

  /**
   * Closes only the connection; the driver loader and the collected rows are kept.
   */
  public void closeResources()
  {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "closeResources", configProp.getMonType(), configProp.getStatsType(), "Going to close db resources");
    closeConnection();
  }

  /**
   * The pattern is URL-decoded and compiled as a regular expression, and the replacement follows
   * Matcher.replaceAll rules, so $ and \ in it are special. For example, "%5Cd%2B" decodes to \d+,
   * and with "?" it turns "id=42" into "id=?". An invalid pattern is logged and reported, and the
   * value is returned unchanged.
   */
  protected String createDigestStr(String pattern, String replacement, String value)
  {
    String methodName = "createDigestStr";
    try
    {
      pattern = URLDecoder.decode(pattern, "UTF-8");
      Pattern p = Pattern.compile(pattern);
      Matcher m = p.matcher(value);
      value = m.replaceAll(replacement);
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error in creating digest [Pattern - " + pattern + ", replace with - " + replacement + ", Data - " + value + "] - " + e);
      cm_db_monitor_stats.logEvent("Critical", "Error in creating digest [Pattern - " + pattern + ", replace with - " + replacement + ", Data - " + value + "] - " + e.toString());
    }
    return value;
  }

  /**
   * Fills the shared TokenDto from the service-account JSON and copies the token into configProp.
   * A null or empty token raises an exception, so no connection is attempted without one.
   */
  private void generateToken() throws Exception
  {
    String methodName = "generateToken";
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called. Generating Access Token For = " + configProp.getSAJsonFilePath());
    try
    { 
      GCPTokenGenerator.getToken(configProp.getSAJsonFilePath(), false, TokenDTOObj);
      if(TokenDTOObj.getGcpToken() == null || TokenDTOObj.getGcpToken().equalsIgnoreCase("")) //return error when we are not getting Token from file
      {
        cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error in getting Token from file = " + configProp.getSAJsonFilePath());
        throw new Exception("Not getting Token from file - " + configProp.getSAJsonFilePath());
      }
      configProp.setSAToken(TokenDTOObj.getGcpToken());

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Generating Access Token For = " + configProp.getSAJsonFilePath() + ", Token generated from SA Json file.");
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception in generating Token - " + e);
      throw e;
    }
  }

  /**
   * Reads the file one byte at a time while available() reports more, turning each byte into one
   * char. Every '\n' is dropped, so a file ending in a newline yields the bare token, but '\r' is
   * kept.
   */
  private void readTokenFromFile() throws Exception
  {
    String methodName = "readTokenFromFile";
    if(cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called.");
    try
    {
      StringBuffer serviceAccountTokenSb = new StringBuffer();
      File file = new File(configProp.getSATokenFilePath());
      InputStream in = new FileInputStream(file);
      try 
      {
        while(in.available() > 0)
        {
          char chr = (char) in.read();
          if(chr == '\n')
          {
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "New line found in token, hence skipping this line.");
            continue;
          }
          serviceAccountTokenSb.append(chr);
        }
      }
      catch(Exception e)
      {
        cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Caught exception in read token from file - " + e);
        throw e;
      }
      finally
      {
        // Closed in finally so the file handle is released even when reading fails.
        in.close();
      }
      configProp.setSAToken(serviceAccountTokenSb.toString());

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Token readed from file = " + configProp.getSATokenFilePath());
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Caught exception in getting kube token- " + e);
      throw e;
    }
  }

  /**
   * Turns time markers into ? placeholders and appends one value to paramList for each marker
   * found. Markers are checked in a fixed order: CURR_TIMESTAMP, PREV_TIMESTAMP, CURR_TIME,
   * PREV_TIME. String.replace rewrites every occurrence but only one value is added, so a query
   * should use each marker at most once and in that order. The TIMESTAMP forms go first because
   * $CURR_TIME is a prefix of $CURR_TIMESTAMP. Errors are logged, and the query is returned as far
   * as it was rewritten.
   */
  protected String getParametrizedQuery(String sqQuery)
  {
    String sqlQuery = sqQuery;
    String methodName = "getParametrizedQuery";

    //This code parameterized the query.
    try
    {
      Timestamp dateStr = null;
      long startTimeStamp = 0;
      long endTimeStamp = 0;
      int replaceParamCounter = 1;
      if(sqlQuery.indexOf("$CURR_TIMESTAMP") > -1)
      {
        // Example: current time 1,000,000 ms, an epoch difference of 100 s and a delay of 5 give
        // 1,000,000 - 100,000 - 5 = 899,995.
        startTimeStamp = configProp.getCurrTime() - configProp.getCavEpocDiff() * 1000L - configProp.getDelayInterval();
        paramList.add(startTimeStamp);
        sqlQuery = sqlQuery.replace("$CURR_TIMESTAMP","?");
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Setting current timestamp parameter at index = " + replaceParamCounter + ", Start TimeStamp for query = " + startTimeStamp + ", Epoch time = " + configProp.getCavEpocDiff() * 1000L + ", Current Time = " + configProp.getCurrTime() + ", Delay interval = " + configProp.getDelayInterval());
      }

      if(sqlQuery.indexOf("$PREV_TIMESTAMP") > -1)
      {
        // The previous-time value also subtracts the query delay in milliseconds.
        endTimeStamp = configProp.getPrevTime() - configProp.getCavEpocDiff() * 1000L - configProp.getDelayInterval() - configProp.getQueryDelayInMS();
        paramList.add(endTimeStamp);
        sqlQuery = sqlQuery.replace("$PREV_TIMESTAMP", "?");
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Setting prev timestamp parameter at index = " + replaceParamCounter + ", End Timestamp = " + endTimeStamp + ", Epoch time = " + configProp.getCavEpocDiff() * 1000L + ", Previous Time = " + configProp.getPrevTime() + ", Delay interval = " + configProp.getDelayInterval());
      }

      if(sqlQuery.indexOf("$CURR_TIME") > -1)
      {
        startTimeStamp = configProp.getCurrTime() - configProp.getCavEpocDiff() * 1000L - configProp.getDelayInterval();

        // The Timestamp is built only for the debug log; the bound value is the same long as for
        // the TIMESTAMP markers.
        dateStr = new Timestamp(startTimeStamp);
        paramList.add(startTimeStamp);
        sqlQuery = sqlQuery.replace("$CURR_TIME","?");
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Setting current time parameter at index = " + replaceParamCounter + ", Start Time  for query = " + startTimeStamp + ", Epoch time = " + configProp.getCavEpocDiff() * 1000L + ", Current Time = " + configProp.getCurrTime() +  ", TimeStamp = " + dateStr + ", Delay interval = " + configProp.getDelayInterval());
      }

      if(sqlQuery.indexOf("$PREV_TIME") > -1)
      {
        startTimeStamp = configProp.getPrevTime() - configProp.getCavEpocDiff() * 1000L - configProp.getDelayInterval() - configProp.getQueryDelayInMS();
        dateStr = new Timestamp(startTimeStamp);
        paramList.add(startTimeStamp);
        sqlQuery = sqlQuery.replace("$PREV_TIME","?");
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Setting prev time parameter at index = " + replaceParamCounter + ", Prev Time  for query = " + startTimeStamp + ", Epoch time = " + configProp.getCavEpocDiff() * 1000L + ", Prev Time = " + configProp.getPrevTime() +  ", TimeStamp = " + dateStr + ", Delay interval = " + configProp.getDelayInterval());
      }
    }
    catch(Exception e)
    {
      cm_db_monitor_stats.logEvent("Critical", "Exception while parameterized the query - " + e.toString());
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception while parameterized the query - " + e.toString());
    }
    return sqlQuery;
  }
 
  /**
   * CLOB and BLOB columns are read only up to the metric's maxSize; a reported length that is
   * negative or larger is cut to that size. For example, a 12000-character CLOB with maxSize 4096
   * yields its first 4096 characters. Other types come from getString, so SQL NULL returns null.
   */
  protected String getValueFromDB(DBMetricInfo dbMetricInfo, ResultSet reader) throws Exception
  {
     String value = null;

     try
     {
       int columnType = reader.getMetaData().getColumnType(dbMetricInfo.getColumnID());

       if(columnType == Types.CLOB)
       {
         Clob clob = (Clob)reader.getObject(dbMetricInfo.getColumnID());
         int clobLength = (int) clob.length();

         if(clobLength < 0 || clobLength > dbMetricInfo.getMaxSize())
           clobLength = dbMetricInfo.getMaxSize();

         value = clob.getSubString(1, clobLength);
         // free releases the LOB's resources once its text has been copied.
         clob.free();
       }
       else if(columnType == Types.BLOB) 
       {
         // BLOB bytes are turned into text with the platform default charset.
         Blob blob = (Blob)reader.getObject(dbMetricInfo.getColumnID());
         int blobLength = (int) blob.length();

         if(blobLength < 0 || blobLength > dbMetricInfo.getMaxSize())
           blobLength = dbMetricInfo.getMaxSize();

         //Blob positions start at 1
         value = new String(blob.getBytes(1, blobLength));
         blob.free();
       }
       else   
         value = reader.getString(dbMetricInfo.getColumnID());
     }
     catch(Exception e)
     {  
       cmonLog.errorLog(className, "getValueFromDB", configProp.getMonType(), configProp.getStatsType(), "Exception occured while perform operation for column - " + dbMetricInfo.getDescription() + ", value - " + value + ",Excp - " + e.toString());
       throw e;
     }

     return value;
  }

  /**
   * Applies each URL-decoded "from:to" entry in order. The keywords space, multispace, newline,
   * carriagereturn and newlinecarriagereturn, paired with nospace, delete those characters. Any
   * other text paired with nospace is deleted literally, and every other pair is a literal
   * replacement, so "ms:millis" turns "5 ms" into "5 millis". An entry without a colon has no
   * second part and throws ArrayIndexOutOfBoundsException to the caller.
   */
  protected String replaceByOperation(ArrayList<String> replaceByArr, String value) throws Exception
  {
    if(replaceByArr.size() > 0)
    {
      for (int i = 0; i < replaceByArr.size(); i++)
      {
        String[] replaceByValArr = URLDecoder.decode(replaceByArr.get(i), "UTF-8").split(":");
      
        //replacing space by no space
        if(replaceByValArr[0].equalsIgnoreCase("space") && replaceByValArr[1].equalsIgnoreCase("nospace"))
        {
          value = value.replace(" ","");
        }
        //replacing multiple space by no space
        else if(replaceByValArr[0].equalsIgnoreCase("multispace") && replaceByValArr[1].equalsIgnoreCase("nospace"))
        {
          // \s matches every whitespace character, including tabs and line breaks, not only
          // spaces.
          value = value.replaceAll("\\s","");
        }
        //replacing new line by no space
        else if(replaceByValArr[0].equalsIgnoreCase("newline") && replaceByValArr[1].equalsIgnoreCase("nospace"))
        {
          value = value.replace("\n","");
        }
        //replacing carriage return by no space
        else if(replaceByValArr[0].equalsIgnoreCase("carriagereturn") && replaceByValArr[1].equalsIgnoreCase("nospace"))
        {
          value = value.replace("\r","");
        }
        //replacing new line carriage return by no space
        else if(replaceByValArr[0].equalsIgnoreCase("newlinecarriagereturn") && replaceByValArr[1].equalsIgnoreCase("nospace"))
        {
          value = value.replace("\n\r","");
        }
        else if(replaceByValArr[1].equalsIgnoreCase("nospace"))
          value = value.replace(replaceByValArr[0], "");
        else//other replacements
          value = value.replace(replaceByValArr[0], replaceByValArr[1]);  
      }
    }
    return value;
  }

  /**
   * A configured server other than the ${SERVER} placeholder is used as is. Otherwise the name is
   * built from the vector prefix: prefix PG, host db1 and port 5432 give PG(db1) or PG(db1_5432),
   * depending on the format. The incoming value is not used, and an exception, such as a null
   * format, returns null.
   */
  protected String settingServerName(DBMonProperty configProp, String value)
  {
    String serverName = null;
    try
    {
      if(configProp.getServer() != null && !configProp.getServer().equalsIgnoreCase("${SERVER}") && configProp.getServer().length() > 0)
        serverName = configProp.getServer();
      else
      {
        if(configProp.getServerNameFormat().equalsIgnoreCase("vectorPrefixHost"))
        {
          serverName = configProp.getVectorPrefix() + "(" + configProp.getHost() + ")"; 
        }
        else if(configProp.getServerNameFormat().equalsIgnoreCase("vectorPrefixHostPort"))
        {
          serverName = configProp.getVectorPrefix() + "(" + configProp.getHost() + "_" + configProp.getPort() + ")";
        }
        else
          serverName = configProp.getVectorPrefix();
      }
    } catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "settingServerName", configProp.getMonType(), configProp.getStatsType(), "Exception in setting servername", e);
      cm_db_monitor_stats.logEvent("Critical", "Exception in setting servername" + e.toString());
      return null;
    }   
    return serverName;
  }
 
  /**
   * Mapping applies only when the map has more than one entry; a null or single-entry map leaves
   * the value unchanged. With {"1":"Up","0":"Down"}, "1" becomes "Up", while "7", an empty value
   * or a key mapped to an empty string becomes alternateVal.
   */
  protected String mappingMapOperation(HashMap<String, String> mappingMap, String value, String alternateVal)
  {
    if(mappingMap != null && mappingMap.size() > 1)
    {
      if(value != null && value.length() > 0 && mappingMap.get(value) != null)
      {
        String mappedValue = mappingMap.get(value);
        if(mappedValue != null && mappedValue.length() > 0 )
          value = mappedValue;
        else
          value = alternateVal;
      }
      else
        value = alternateVal;
    }
    return value;
  }

  /**
   * Patterns are applied in list order, each to the output of the previous one.
   */
  protected String convertDigestOperation(ArrayList<String> digestArr, String replDigestChar, String value)
  {
    if(digestArr != null && digestArr.size() > 0)
    {
      for(String pattern : digestArr)
      {
        value = createDigestStr(pattern, replDigestChar, value);
      }
    }
    return value;
  }

  /**
   * Strips line breaks and outer spaces so the same text with different line endings hashes alike.
   * The result is String.hashCode in decimal and may be negative.
   */
  protected String convertToHashCodeOperation(String value)
  {   
    value = value.replace("\n","").replace("\r","").replace("\r\n","").trim();
    return String.valueOf(value.hashCode());
  }

  /**
   * Uses the same normalisation as the hash-code variant, then takes MD5 over the UTF-8 bytes and
   * writes it as 32 uppercase hex digits; %02x prints each byte, negative ones included, as two
   * digits.
   */
  protected String convertToMd5Operation(String value) throws Exception
  {
    value = value.replace("\n","").replace("\r","").replace("\r\n","").trim();
    MessageDigest md = MessageDigest.getInstance("MD5");
    byte[] digestedBytes = md.digest(value.getBytes(StandardCharsets.UTF_8));
    StringBuilder sb = new StringBuilder();
    for(byte b : digestedBytes)
    {
      sb.append(String.format("%02x", b));
    }
    return sb.toString().toUpperCase();
  }

 
  /**
   * Transforms a value read from the database in a fixed order: trim, HTML unescape, replaceBy,
   * mapping, digest, size limit, query-plan masking, URL encoding, hash, MD5, prefix. The size
   * limit counts characters before encoding, the hash or MD5 is taken over the encoded text, and
   * the prefix is added after hashing. Any failure is logged, reported and rethrown, so
   * setDataInMap stores null for this metric.
   */
  protected String operationsInValue(DBMetricInfo dbMetricInfo, String valueIn) throws Exception
  {
    String value = valueIn;
    try
    {
      // Trimming first means leading and trailing spaces never reach the mapping lookup.
      value = value.trim();

      //htmlDecode : Decode the data
      if(dbMetricInfo.isHtmlDecode())
      {
        value = StringEscapeUtils.unescapeHtml(value);
      }

      //replace By(to replace character(s))
      value = replaceByOperation(dbMetricInfo.getReplaceBy(),value); 

      //Mapping map
      value = mappingMapOperation(dbMetricInfo.getMappingMap(), value, dbMetricInfo.getAlternateVal());

      //digest and replaceDigestChar : Replace pattern with given string.
      if(dbMetricInfo.isConvertDigest())
      {
        value = convertDigestOperation(dbMetricInfo.getDigestArr(),dbMetricInfo.getReplDigestChar(),value);
      }

      // When both sizes are positive, the configured data size overwrites the metric's maxSize,
      // which also changes how much of a CLOB or BLOB getValueFromDB reads later. Example: a size
      // of 10 and a 15-character value give its first 10 characters plus "....Partial Data".
      if(dbMetricInfo.getMaxSize() > 0 && configProp.getDataSize() > 0)
      {
        dbMetricInfo.setMaxSize(configProp.getDataSize());
        if(value.length() > dbMetricInfo.getMaxSize())
          value = value.substring(0, dbMetricInfo.getMaxSize()) + "....Partial Data";
      }
      
      // Query plans are replaced by "-" when plan collection is off; this happens after the size
      // limit.
      if(dbMetricInfo.getDescription().equalsIgnoreCase("queryPlan") && !configProp.isQueryPlanEnable())
        value = "-";

      if(dbMetricInfo.isEncode())
        value = URLEncoder.encode(value, "UTF-8");

      //hashcode : convert to integer format.
      if(dbMetricInfo.isConvertToHashCode())
      { 
        value = convertToHashCodeOperation(value);
      }

      if(dbMetricInfo.isConvertToMD5())
      {
        value = convertToMd5Operation(value);
      }

      if(dbMetricInfo.getPrefixAppend() != null && dbMetricInfo.getPrefixAppend().length() > 0)
        value = dbMetricInfo.getPrefixAppend() + value; 
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "operationInValue", configProp.getMonType(), configProp.getStatsType(), "Exception occured while perform operation for column - " + dbMetricInfo.getDescription() + ", value - " + value + ",Excp - " + e.toString()); 
      cm_db_monitor_stats.logEvent("Critical", "Exception occured while perform operation for column - " + dbMetricInfo.getDescription() + ", value - " + value + " & Excp- " + e.toString());
      throw e;
    }
    return value;
  }

  /**
   * Concatenates the selected columns, with null columns skipped, each followed by the separator,
   * then cuts the last separator: "db1" and "public" with ">" give "db1>public". The tier server,
   * when set, is prepended as is with no separator added. If the result contains no separator,
   * lastIndexOf returns -1 and substring throws; "" is then returned after an event is logged.
   */
  protected String genVector(DBDataModel currDataModel, ArrayList<Integer> vectorColID)
  {
    String methodName = "genVector";
    String vector = "";
    if(configProp.getTierServer() != null && configProp.getTierServer().length() > 0)
      vector = configProp.getTierServer();
      
    try 
    {
      for (Integer id : vectorColID)
      {
        String value = currDataModel.getDataByIndex(id);
        if(value != null)
        {
          // Spaces become underscores inside each value, but the separator itself is not escaped,
          // so a value containing it adds an extra level to the key.
          value = value.replace(" ", "_");
          vector = vector + value + vectorSeperater;
        }
      }
      vector = vector.substring(0, vector.lastIndexOf(vectorSeperater));
    }
    catch(Exception e)
    {
      cm_db_monitor_stats.logEvent("Critical", "Exception in generating subject - " + e.toString());
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error in forming vector - " + e.toString());
      return "";
    }

    return vector;
  }

  /**
   * Produces values for metrics that have no column of their own. Hash and MD5 read another column
   * from the row model being filled, so they see only values set by metrics earlier in
   * setDataInMap's list. That text is decoded, lowercased, cleaned and digested before hashing.
   * When both flags are set, the MD5 overwrites the hash.
   */
  protected String operationsInValue(DBMetricInfo dbMetricInfo, DBDataModel currDataModel, String valueIn) throws Exception
  {
    String value = valueIn;
    try
    {
      //hashcode is generated from the data of another column
      if(dbMetricInfo.isConvertToHashCode())
      {
        value = currDataModel.getDataByIndex(dbMetricInfo.getHashCodeIndex());
        if(value != null && !value.isEmpty())
        {
          if(dbMetricInfo.isDecode())
            value = URLDecoder.decode(value,"UTF-8");
          if(dbMetricInfo.isHtmlDecode())
            value = StringEscapeUtils.unescapeHtml(value);

          // Lowercasing before hashing makes "SELECT 1" and "select 1" produce the same hash.
          value = value.toLowerCase();

          value = replaceByOperation(dbMetricInfo.getReplaceBy(),value);
          value = value.trim();

          if(dbMetricInfo.isConvertDigest())
          {
            value = convertDigestOperation(dbMetricInfo.getDigestArr(),dbMetricInfo.getReplDigestChar(),value);
          }
          value = String.valueOf(value.hashCode()).toUpperCase();
        }
      }
      if(dbMetricInfo.isConvertToMD5())
      {
        value = currDataModel.getDataByIndex(dbMetricInfo.getConvertToMD5Id());
        if(value != null && !value.isEmpty())
        {
          if(dbMetricInfo.isDecode())
            value = URLDecoder.decode(value,"UTF-8");
          if(dbMetricInfo.isHtmlDecode())
            value = StringEscapeUtils.unescapeHtml(value);

          value = value.toLowerCase();

          value = replaceByOperation(dbMetricInfo.getReplaceBy(),value);
          value = value.trim();

          if(dbMetricInfo.isConvertDigest())
          {
            value = convertDigestOperation(dbMetricInfo.getDigestArr(),dbMetricInfo.getReplDigestChar(),value);
          }
          value = convertToMd5Operation(value);
        }
      }
        // Fixed descriptions override the value: servername comes from settingServerName,
        // MonitorInterval from the monitor's own interval, and TSEpochTimeDiff from configProp.
        if(dbMetricInfo.getDescription().equalsIgnoreCase("servername"))
        {
          value = settingServerName(configProp, value);
        }
        //setting MonitorInterval from cmon not from db.
        if(dbMetricInfo.getDescription().equalsIgnoreCase("MonitorInterval"))
          value = String.valueOf(configProp.getInterval());
        
        if(dbMetricInfo.getDescription().equalsIgnoreCase("TSEpochTimeDiff"))
        {
          value = String.valueOf(configProp.getTsSinceEpochTime());
        }
        //Mapping map
        value = mappingMapOperation(dbMetricInfo.getMappingMap(),value, dbMetricInfo.getAlternateVal());

        if(dbMetricInfo.getPrefixAppend() != null && dbMetricInfo.getPrefixAppend().length() > 0)
          value = dbMetricInfo.getPrefixAppend() + value;
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, "operationInValue", configProp.getMonType(), configProp.getStatsType(), "Exception occured while perform operation for column - " + dbMetricInfo.getDescription() + ", value - " + value + ", Excp - " + e.toString());
      throw e;
    }

    return value;
  }

  /**
   * Fills one row model from the reader's current row, metric by metric, from one of three
   * sources: a colKey lookup in the given string map, a database column, or a derived value. A
   * failure on one metric stores null with its alternate value and the loop continues, so one bad
   * column does not lose the row. The prevVecMap parameter hides the field of the same name.
   */
  public DBDataModel setDataInMap(ArrayList<DBMetricInfo> metricInfoArr, ResultSet reader, DBDataModel dbDataModel, HashMap<String, String> prevVecMap) throws Exception
  {
    String methodName = "setDataInMap";
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Method Called.");

    for(DBMetricInfo dbMetricInfo : metricInfoArr)
    {
      String value = null;
      String alternateVal = dbMetricInfo.getAlternateVal();
      try
      {
        if(cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Metric name - " + dbMetricInfo.getDescription() + ", Column - " + dbMetricInfo.getColumnID() + ", Destination id - " + dbMetricInfo.getDestID());

        if(dbMetricInfo.getColKey() != null && dbMetricInfo.getColKey().length() > 0)
        {
          if(prevVecMap.get(dbMetricInfo.getColKey().trim()) != null)
          {
            value = prevVecMap.get(dbMetricInfo.getColKey().trim());
            // Values listed in skipVal are treated as missing and replaced by the alternate value
            // before mapping.
            ArrayList<String> skipValArr = dbMetricInfo.getSkipVal();
            if(value != null && skipValArr != null && skipValArr.size() > 0)
            {
              for(String skipVal : skipValArr)
              {
                if(skipVal.equals(value))
                {
                  value = alternateVal;
                  break;
                }
              }
            }

            value = mappingMapOperation(dbMetricInfo.getMappingMap(),value,alternateVal);
          }
          else
          { 
            value = alternateVal;
          }
        }
        else if(dbMetricInfo.getColumnID() != -1)
        {
          value = getValueFromDB(dbMetricInfo, reader);
          // A null or empty column skips all transformations and takes the alternate value.
          if(value != null && value.length() > 0)
          {
            value = operationsInValue(dbMetricInfo, value);
          }
          else
          { 
            value = alternateVal;
          }
        }
        else
        {
          // Metrics with neither a key nor a column start from null and are computed by the
          // derived-value overload.
          value = operationsInValue(dbMetricInfo, dbDataModel, value);
        }
        dbDataModel.setData(dbMetricInfo.getDestID(), value, alternateVal);
      }
      catch(Exception e)
      {
        cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Error in parsing data for - " + dbMetricInfo.getDescription() + " & value - " + value + ", Excp - " + e.toString()); 
        cm_db_monitor_stats.logEvent("Critical","Exception in parsing data for - " + dbMetricInfo.getDescription() + " & value - " + value + ", Excp - " + e.toString());
        dbDataModel.setData(dbMetricInfo.getDestID(), null, alternateVal);
      }
    }
    return dbDataModel;
  } 
  
  /**
   * Rows are keyed by vector only for non-CSV monitors whose data separator is a single space. A
   * row with the same vector replaces the earlier one, and a row whose vector is empty is not
   * stored. Every other monitor appends each row to currVecList.
   */
  protected void addUpdateFetchedData(DBDataModel dbDataModel)
  {
    if(!cm_db_monitor_stats.isCSVBasedMonitor && dbConfig.getDataSeperator().equals(" "))
    {
      String vector = genVector(dbDataModel, dbConfig.getVecColID());
      if(vector != null && vector.length() > 0)
      {
        currVecMap.put(vector.toString(), dbDataModel);
        cm_db_monitor_stats.updateSeqIDMap(vector);
      }

      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "addUpdateFetchedData", configProp.getMonType(), configProp.getStatsType(), "Vector - " + vector + ", Data - " + dbDataModel.printResult());
    }
    else
    {
      currVecList.add(dbDataModel);
      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, "addUpdateFetchedData", configProp.getMonType(), configProp.getStatsType(), "Data - " + dbDataModel.printResult());
    }
  }

  /**
   * An exception from isClosed is logged and reported as false, the same answer as for an open
   * connection.
   */
  public boolean isConnClosed()
  {
    String methodName = "isConnClosed";
    try
    {
      if(conn == null || conn.isClosed())
        return true;
      else
        return false;
    }
    catch(Exception e)
    {
      cmonLog.errorLog(className, methodName, configProp.getMonType(), configProp.getStatsType(), "Exception in getting connection active status - " + e);
      return false;
    }
  }
}

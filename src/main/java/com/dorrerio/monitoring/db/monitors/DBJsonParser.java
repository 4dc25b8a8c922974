/*
 * Builds a DBConfiguration for one database monitor from JSON, taken either from a text passed to
 * the second constructor (monConfigJsonParser) or from DBConfiguration.json under the work path's
 * bin folder, sectioned by the monitor and stats types given to the first constructor
 * (configJsonParser). Both parsers write into the same per-instance config object: connection URLs
 * and drivers, timeout settings, row-handling flags, and one DBQueryConfiguration per query that
 * has metrics, each carrying version-specific SQL and per-column metric rules. Every SQL text
 * passes through checkAndReplacePSQuery, which swaps placeholder tokens for values held by
 * confProp. Parse and lookup failures are logged, reported through Utils.logErrorMsg with the
 * superclass's outToClient and executor, and make the parser return null.
 */
package com.dorrerio.monitoring.db.monitors;

import com.dorrerio.monitoring.common.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Set;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Inherits outToClient and executor from cm_db_monitor_stats; every error report in this class
 * passes both to Utils.logErrorMsg.
 */
public class DBJsonParser extends cm_db_monitor_stats{

  /**
   * Fixed tag passed as the class name to every log and error call.
   */
  private String className = "DBJsonParser";
  /**
   * Output object, created once per instance by either constructor and filled in place by
   * whichever parser runs; that parser then returns this same reference.
   */
  private DBConfiguration config = null;
  private CmonConfig cmonConfig = null;
  private DBMonProperty confProp = null;
  /**
   * Upper-cased by the first constructor and used as the exact top-level key in
   * DBConfiguration.json, so a monitor type abc is looked up as ABC; the second constructor leaves
   * it null.
   */
  private String monType = null;
  /**
   * Upper-cased like monType and used as the key of the section inside the monitor's entry; the
   * second constructor leaves it null.
   */
  private String statsType;
  /**
   * Raw JSON text, set only by the second constructor and read only by monConfigJsonParser.
   */
  private String monConfigJson;
  private CmonLog cmonLog = null;

  /**
   * Prepares an instance for configJsonParser; confProp must return non-null monitor and stats
   * types here, or toUpperCase throws before the object exists.
   */
  public DBJsonParser(DBMonProperty confProp, CmonConfig cmonConfig, CmonLog cmonLog) {
    this.cmonLog = cmonLog; 
    this.confProp = confProp;
    this.cmonConfig = cmonConfig;
    statsType = confProp.getStatsType().toUpperCase();
    monType = confProp.getMonType().toUpperCase();
    config = new DBConfiguration();
  }
  
  /**
   * Prepares an instance for monConfigJsonParser; monType and statsType stay null, so
   * configJsonParser needs an instance made by the other constructor.
   */
  public DBJsonParser(String monConfigJson, CmonLog cmonLog, DBMonProperty confProp) {
    this.monConfigJson = monConfigJson;
    this.confProp = confProp;
    this.cmonLog = cmonLog;
    config = new DBConfiguration();
  }
  
  // This method will parser monConfig json for DB getting from NS   
  public DBConfiguration monConfigJsonParser()throws Exception {
   
    // Parses monConfigJson once and copies each recognised key into config; absent keys leave
    // config untouched. Returns config, or null after an error report when the text is the JSON
    // literal null, the authentication index is out of range, or anything inside throws, since the
    // catch below takes every Exception and nothing reaches the caller through the throws clause.
    String methodName = "monConfigJsonParser";
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Method Called. "
          + "monConfigJson = " + monConfigJson);
    
    try {
      JSONParser parser = new JSONParser();
      // Malformed text makes parse throw a ParseException and a top-level array fails the cast,
      // both handled by the catch; only the literal null reaches the check below.
      JSONObject monConfigObj = (JSONObject) parser.parse(monConfigJson);
      if (monConfigObj == null) {
        Utils.logErrorMsg(className, outToClient, "ERR_E378", "Monitor configuration json is not in JSON format", executor, cmonLog);
        return null;
      }
      // The three timeout keys are read only inside this branch, so they are ignored when the text
      // has no CMON_CONNECTION_URL array.
      if(monConfigObj.get("CMON_CONNECTION_URL")!=null){
        JSONArray connArr = (JSONArray)monConfigObj.get("CMON_CONNECTION_URL");
        // The authentication type is a zero-based index into the array and must be below its size:
        // with type 1, a one-element array fails (1 <= 1) and a two-element array passes. A
        // non-numeric type throws NumberFormatException and ends in the generic catch.
        if(connArr.size() <= Integer.parseInt(confProp.getAuthenticationType())){
          Utils.logErrorMsg(className, outToClient, "ERR_E381", "Connection information object for authentication type - " + confProp.getAuthenticationType() + " is null.", executor, cmonLog);
          return null;
        }else{
          // Every non-null entry is stored, not only the one for the chosen authentication type.
          // Entry i holds its URL under the key equal to its own index, so element 2 is read as
          // {"2": url, "Driver": ...}; a missing key or Driver throws NullPointerException and the
          // whole parse returns null. Null entries are skipped, leaving that index unmapped.
          for(int i=0 ; i<connArr.size(); i++){
            if(connArr.get(i) != null){
              JSONObject authObj = (JSONObject)connArr.get(i);
              DBConnectionConfig connConfig = new DBConnectionConfig();
              connConfig.setConnUrl(authObj.get(String.valueOf(i)).toString());
              connConfig.setDriver(authObj.get("Driver").toString());
              config.setConnUrlMap(i, connConfig);
            }
          }//end loop
          // Integer.valueOf works on the value's text, so a JSON decimal such as 5.0 is rejected
          // and aborts the whole call.
          if(monConfigObj.get("QueryTimeOutIntervalDiff")!=null)
            config.setQueryTimeoutIntervalDiff(Integer.valueOf(monConfigObj.get("QueryTimeOutIntervalDiff").toString()));
          if(monConfigObj.get("LockTimeOutIntervalDiff")!=null)
            config.setLockTimeoutIntervalDiff(Integer.valueOf(monConfigObj.get("LockTimeOutIntervalDiff").toString()));
          if(monConfigObj.get("LockTimeOutKey")!=null)
            config.setLockTimeout(monConfigObj.get("LockTimeOutKey").toString());
        }
      }
      // Read before any metric, because the NaN counting in the metrics loop compares against this
      // separator.
      if(monConfigObj.get("DataSeperator") != null)
        config.setDataSeperator(monConfigObj.get("DataSeperator").toString());
    
      // Boolean.parseBoolean, like Boolean.valueOf below, gives true only for the text true in any
      // letter case; any other value gives false.
      if(monConfigObj.get("PrevMap") != null)
        config.setCreatePrevMap(Boolean.parseBoolean(monConfigObj.get("PrevMap").toString()));
  
      if(monConfigObj.get("Cumulative") != null)
        config.setCumulative(Boolean.parseBoolean(monConfigObj.get("Cumulative").toString()));
  
      if(monConfigObj.get("FetchRowWiseData") != null)
        config.setFetchRowWiseData(Boolean.parseBoolean(monConfigObj.get("FetchRowWiseData").toString()));
  
      // Each array element is passed to setKeyColumn separately, in array order, and must be an
      // integer literal.
      if(monConfigObj.get("KeyColumn") != null){
        JSONArray keycolArr = (JSONArray)monConfigObj.get("KeyColumn");
        for(int i=0; i<keycolArr.size(); i++){
          config.setKeyColumn(Integer.parseInt(keycolArr.get(i).toString()));
        }
      }
      if(monConfigObj.get("ValidateColumn") != null)
        config.setValidateColumnl(Integer.parseInt(monConfigObj.get("ValidateColumn").toString()));
      
      if(monConfigObj.get("Compare") != null)
        config.setCompare(monConfigObj.get("Compare").toString());
      
      if(monConfigObj.get("IsFirstTime") != null)
        config.setFirstTime(Boolean.valueOf(monConfigObj.get("IsFirstTime").toString()));
      
      if(monConfigObj.get("ExecuteMultipleQuery") != null)
        config.setExecuteMultipleQuery(Boolean.valueOf(monConfigObj.get("ExecuteMultipleQuery").toString()));
    
      if(monConfigObj.get("VectorColumnID") != null){
        JSONArray vecColArr = (JSONArray)monConfigObj.get("VectorColumnID");
        for(int i=0; i<vecColArr.size(); i++){
          config.setVecColID(Integer.parseInt(vecColArr.get(i).toString()));
        }
      }  
      // One DBQueryConfiguration is built per array element, but it is handed to config only
      // inside the Metrics branch, so the version info of an element without Metrics is built and
      // then dropped.
      if(monConfigObj.get("Queries")!=null){
        JSONArray queryArr = (JSONArray)monConfigObj.get("Queries");
        for(int i=0; i<queryArr.size() ; i++){
           DBQueryConfiguration queryConfig = new DBQueryConfiguration(); 
           JSONObject queryObj = (JSONObject)queryArr.get(i);
           if(queryObj.get("Query") != null){
             JSONObject query = (JSONObject)queryObj.get("Query");
             // QueryExecIndex is written to config itself, not to the per-query object, once for
             // each query that has it.
             if(query.get("QueryExecIndex") != null)
               config.setQueryExecIdx(Integer.parseInt(query.get("QueryExecIndex").toString()));
             if(query.get("Version") != null){
               JSONArray versionArr = (JSONArray)query.get("Version");
               // Each version entry becomes its own DBVersionInfo appended through
               // setVersionInfoArr; Min and Max stay unset on that object when absent.
               for(int j=0 ; j<versionArr.size() ; j++){
                 DBVersionInfo dbVersionInfo = new DBVersionInfo();
                 JSONObject versionObj = (JSONObject)versionArr.get(j);
                 if(versionObj.get("Min") != null)
                   dbVersionInfo.setMinVer(versionObj.get("Min").toString());
                 if(versionObj.get("Max") != null)
                   dbVersionInfo.setMaxVer(versionObj.get("Max").toString());  
                 if(versionObj.get("Query") != null){
                   //decode the query, replace its tokens with values and encode it again
                   dbVersionInfo.setQuery(URLEncoder.encode(checkAndReplacePSQuery(URLDecoder.decode(versionObj.get("Query").toString(), "UTF-8")), "UTF-8"));
                 }
                 // Gets the same decode, token replacement and re-encode as Query. URLEncoder
                 // writes spaces as +, so the stored text is form-encoded even when the input used
                 // %20 for spaces.
                 if(versionObj.get("FirstTimeQuery") != null)
                   dbVersionInfo.setFirstTimeQuery(URLEncoder.encode(checkAndReplacePSQuery(URLDecoder.decode(versionObj.get("FirstTimeQuery").toString(), "UTF-8")), "UTF-8"));
                 if(versionObj.get("ReplaceBy") != null)
                   dbVersionInfo.setReplaceBy(versionObj.get("ReplaceBy").toString());
                 if(versionObj.get("ExecuteOnce") != null)
                   dbVersionInfo.setExecuteOnce(Boolean.parseBoolean(versionObj.get("ExecuteOnce").toString()));
                 if(versionObj.get("DatabaseQuery") != null)
                   dbVersionInfo.setDatabaseQuery(Boolean.parseBoolean(versionObj.get("DatabaseQuery").toString()));
                 if(versionObj.get("ExecuteEveryTime") != null)
                   dbVersionInfo.setExecuteEveryTime(Boolean.parseBoolean(versionObj.get("ExecuteEveryTime").toString()));
                 queryConfig.setVersionInfoArr(dbVersionInfo);
               }
             }
           }
           // Reset for each query, so the count covers only that query's metrics.
           int nanCount = 0;  
           if(queryObj.get("Metrics")!=null){
             JSONArray metricsArr = (JSONArray)queryObj.get("Metrics");
             for(int j=0; j<metricsArr.size() ; j++){
               // -1 marks an absent ColumnID or DestinationID when building DBMetricInfo; a
               // present value must be an integer literal, since Integer.parseInt rejects text
               // such as 3.0.
               int colId = -1 , desId = -1;
               JSONObject metricsObj = (JSONObject)metricsArr.get(j);
               if(metricsObj.get("ColumnID")!=null)
                 colId = Integer.parseInt(metricsObj.get("ColumnID").toString());
               if(metricsObj.get("DestinationID")!= null)
                 desId = Integer.parseInt(metricsObj.get("DestinationID").toString());
               DBMetricInfo metricInfo = new DBMetricInfo(colId, desId);
               if(metricsObj.get("DataType")!=null)
                 metricInfo.setDataType(metricsObj.get("DataType").toString());
               if(metricsObj.get("ColumnKey")!=null) 
                 metricInfo.setColKey((String)metricsObj.get("ColumnKey").toString());
               if(metricsObj.get("AlternateValue")!=null) 
                 metricInfo.setAlternateVal(metricsObj.get("AlternateValue").toString());
               // ReplaceBy, SkipVal and DigestList arrays are each fed one element at a time, in
               // order, to their setter.
               if(metricsObj.get("ReplaceBy")!=null){
                 JSONArray replByArr = (JSONArray)metricsObj.get("ReplaceBy");
                 for(int k=0 ; k<replByArr.size(); k++){
                   metricInfo.setReplaceBy(replByArr.get(k).toString());
                 }
               }
               if(metricsObj.get("SkipVal")!=null){
                 JSONArray replByArr = (JSONArray)metricsObj.get("SkipVal");
                 for(int k=0 ; k<replByArr.size(); k++){
                   metricInfo.setSkipVal(replByArr.get(k).toString());
                 }
               }
               if(metricsObj.get("DigestList")!=null){
                 JSONArray replByArr = (JSONArray)metricsObj.get("DigestList");
                 for(int k=0 ; k<replByArr.size(); k++){
                   metricInfo.setDigestArr(replByArr.get(k).toString());
                 }
               }
               if(metricsObj.get("ConvertDigest")!=null)
                 metricInfo.setConvertDigest(Boolean.parseBoolean(metricsObj.get("ConvertDigest").toString()));
               if(metricsObj.get("ReplacePattern")!=null)
                 metricInfo.setReplDigestChar(metricsObj.get("ReplacePattern").toString());
               if(metricsObj.get("Decode")!=null)
                 metricInfo.setDecode(Boolean.parseBoolean(metricsObj.get("Decode").toString()));
               if(metricsObj.get("HtmlDecode")!=null)
                 metricInfo.setHtmlDecode(Boolean.parseBoolean(metricsObj.get("HtmlDecode").toString()));
               // Every key of the object is copied with its value as text; a JSON null value makes
               // toString throw NullPointerException and fails the whole parse.
               if(metricsObj.get("MapplingList")!=null){
                 JSONObject map = (JSONObject)metricsObj.get("MapplingList");
                 for(String key : (Set<String>) map.keySet()){
                   metricInfo.setMappingMap(key, map.get(key).toString());
                 }
               }
               if(metricsObj.get("Description")!=null)
                 metricInfo.setDescription(metricsObj.get("Description").toString());  
               // The four arithmetic factors go through Double.parseDouble, so integer and decimal
               // JSON numbers are both accepted.
               if(metricsObj.get("DivideBy")!=null)
                 metricInfo.setDivideBy(Double.parseDouble(metricsObj.get("DivideBy").toString()));
               if(metricsObj.get("MultiplyBy")!=null) 
                 metricInfo.setMultiplyBy(Double.parseDouble(metricsObj.get("MultiplyBy").toString()));
               if(metricsObj.get("AddBy")!=null)
                 metricInfo.setAddBy(Double.parseDouble(metricsObj.get("AddBy").toString()));
               if(metricsObj.get("SubtractBy")!=null)
                 metricInfo.setSubtractBy(Double.parseDouble(metricsObj.get("SubtractBy").toString()));
               if(metricsObj.get("MaxSize")!=null)
                 metricInfo.setMaxSize(Integer.parseInt(metricsObj.get("MaxSize").toString()));
               if(metricsObj.get("ConvertTo")!=null)
                 metricInfo.setConvertTo(metricsObj.get("ConvertTo").toString());
               if(metricsObj.get("PublishMetric")!=null)
                 metricInfo.setPublishMetric(Boolean.parseBoolean(metricsObj.get("PublishMetric").toString()));
               if(metricsObj.get("Encode") != null)
                 metricInfo.setEncode(Boolean.parseBoolean(metricsObj.get("Encode").toString()));
               if(metricsObj.get("ConvertToHasCode")!=null)
                 metricInfo.setConvertToHashCode(Boolean.parseBoolean(metricsObj.get("ConvertToHasCode").toString()));
               if(metricsObj.get("HashcodeID")!=null)
                 metricInfo.setHashCodeIndex(Integer.parseInt(metricsObj.get("HashcodeID").toString()));
               if(metricsObj.get("ConvertToMD5")!=null)
                 metricInfo.setConvertToMD5(Boolean.parseBoolean(metricsObj.get("ConvertToMD5").toString()));
               if(metricsObj.get("ConvertToMD5ID")!=null)
                 metricInfo.setConvertToMD5Id(Integer.parseInt(metricsObj.get("ConvertToMD5ID").toString()));
               if(metricsObj.get("GraphType")!=null)
                 metricInfo.setGraphType(metricsObj.get("GraphType").toString());
               if(metricsObj.get("Formula")!=null)
                 metricInfo.setFormula(metricsObj.get("Formula").toString());
               if(metricsObj.get("DerivedMetricID")!=null){
                 JSONArray metricArr = (JSONArray)metricsObj.get("DerivedMetricID");
                 for(int k=0 ; k<metricArr.size() ; k++){
                   metricInfo.setDerivedMetricID(Integer.parseInt(metricArr.get(k).toString()));
                 }
               }
               if(metricsObj.get("PrefixAppend")!=null)
                 metricInfo.setPrefixAppend(metricsObj.get("PrefixAppend").toString());
               
               // getDataSeperator() is called without a null check, so config must hold a
               // separator by this point. Example: with separator " " and three metrics of which
               // two have PublishMetric true, nanCount ends at 2.
               if(config.getDataSeperator().equals(" ")){ //if column seperator equals " " count nan values
                 if(metricInfo.isPublishMetric()) //Count nan for only one's whose publish metric is true
                   nanCount++;
               }
               
                 
               if (cmonLog.debugLevel >= CmonLog.INFO)
                 cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Metric Info - " + metricInfo.toString() + "\n");
               
               // Appends the finished metric to this query's configuration in array order.
               queryConfig.setMetricInfo(metricInfo);
             }
             
             if (cmonLog.debugLevel >= CmonLog.INFO)
               cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "queryConfiguration - " + queryConfig.toString());
             // Called once per query that has Metrics, so after the loop config holds the count
             // from the last such query.
             config.setNanValueCount(nanCount);
             config.setQueryConfig(queryConfig);
           }
        }
      }
    }catch(Exception e){
      // Any failure lands here, including token replacement errors rethrown by
      // checkAndReplacePSQuery; the report uses e.toString(), which keeps the exception class name
      // alongside its message.
      cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception in parsing monConfigJson  - " + monConfigJson + " ", e);
      Utils.logErrorMsg(className, outToClient, "ERR_E110", e.toString(), executor, cmonLog);
      return null;
    }
  
    // Also reached when the text holds none of the known keys, in which case config carries
    // nothing set by this call.
    return config;
  }
  
  
  // This method will parser DB Configuration json reside at Agent    
  public DBConfiguration configJsonParser( ){
    // Reads DBConfiguration.json from disk, takes the object under monType and inside it the
    // object under statsType, and copies the same keys as monConfigJsonParser into config.
    // Connection keys sit at the monitor level under CONNECTION_URL, while the row and query keys
    // sit one level deeper under the stats type. Returns config, or null after logging and
    // reporting an error.
    String methodName = "configJsonParser";
    
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Method Called.");
    
    StringBuilder configFile = new StringBuilder();
    // With work path W and separator /, the result is W/bin/DBConfiguration.json; getCmonWorkPath
    // is called on the class, so the cmonConfig field plays no part in locating the file.
    configFile .append(CmonConfig.getCmonWorkPath()).append(File.separator).append("bin")
               .append(File.separator).append("DBConfiguration.json");
    String configFilePath = configFile.toString();
    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Configuration File Path = " + configFilePath);
      
    JSONParser parser = new JSONParser();
    // Try-with-resources closes the reader on every exit, including the early null returns inside
    // the block.
    try(FileReader configReader = new FileReader(configFilePath)){
      JSONObject configObj = (JSONObject) parser.parse(configReader);
     
      if (configObj == null) {
        cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "DB Configuration file at " + configFilePath + " is not in JSON format");
        Utils.logErrorMsg(className, outToClient, "ERR_E378", "DB Configuration file at " + configFilePath + " is not in JSON format", executor, cmonLog);
        return null;
      }
      
      // Read before the monitor lookup, so these names are already in config even when the method
      // then returns null for a missing monitor entry.
      if(configObj.get("SERVERNAME_LIST")!=null){
        JSONArray servernameLst = (JSONArray)configObj.get("SERVERNAME_LIST");
        for(int i=0 ; i<servernameLst.size() ; i++){
          config.setServernameList(servernameLst.get(i).toString());
        }
      }
      
      // The lookup is exact and case-sensitive on the upper-cased monType, so the file's top-level
      // keys must be upper case to match.
      if(configObj.get(this.monType) == null){
        cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Entry for monitor - " + this.monType + " is missing in json.");
        Utils.logErrorMsg(className, outToClient, "ERR_E380", "Entry for monitor - " + this.monType + " is missing in json.", executor, cmonLog);
        return null;  
      }else{
        
        JSONObject monObj  = (JSONObject)configObj.get(monType);
        if(monObj.get("CONNECTION_URL")!=null){
          JSONArray connArr = (JSONArray)monObj.get("CONNECTION_URL");
          // Same index rule as in monConfigJsonParser: the authentication type must be below the
          // array size, and a non-numeric type ends in the generic catch.
          if(connArr.size() <= Integer.parseInt(confProp.getAuthenticationType())){
            Utils.logErrorMsg(className, outToClient, "ERR_E381", "Connection information object for authentication type - " + confProp.getAuthenticationType() + " is null in configuration json reside at Agent.", executor, cmonLog);
            return null;
          }else{
            // Entry i again keeps its URL under the key String.valueOf(i) and its driver under
            // Driver; null entries are skipped.
            for(int i=0 ; i<connArr.size(); i++){
              if(connArr.get(i) != null){
                JSONObject authObj = (JSONObject)connArr.get(i);
                DBConnectionConfig connConfig = new DBConnectionConfig();
                connConfig.setConnUrl(authObj.get(String.valueOf(i)).toString());
                connConfig.setDriver(authObj.get("Driver").toString());
                config.setConnUrlMap(i, connConfig);
              }
            }//end loop
            if(monObj.get("QueryTimeOutIntervalDiff")!=null)
              config.setQueryTimeoutIntervalDiff(Integer.valueOf(monObj.get("QueryTimeOutIntervalDiff").toString()));
            if(monObj.get("LockTimeOutIntervalDiff")!=null)
              config.setLockTimeoutIntervalDiff(Integer.valueOf(monObj.get("LockTimeOutIntervalDiff").toString()));
            if(monObj.get("LockTimeOutKey")!=null)
              config.setLockTimeout(monObj.get("LockTimeOutKey").toString());
           }
        }
        
        // When the stats section is absent, only the stats type QUERY continues without error;
        // config is then returned carrying the server names and connection data alone.
        if(monObj.get(this.statsType)!=null){
          JSONObject statsTypeObj = (JSONObject)monObj.get(statsType);
          if(statsTypeObj.get("DataSeperator") != null)
            config.setDataSeperator(statsTypeObj.get("DataSeperator").toString());
        
          if(statsTypeObj.get("PrevMap") != null)
            config.setCreatePrevMap(Boolean.parseBoolean(statsTypeObj.get("PrevMap").toString()));
      
          if(statsTypeObj.get("Cumulative") != null)
            config.setCumulative(Boolean.parseBoolean(statsTypeObj.get("Cumulative").toString()));
      
          if(statsTypeObj.get("FetchRowWiseData") != null)
            config.setFetchRowWiseData(Boolean.parseBoolean(statsTypeObj.get("FetchRowWiseData").toString()));
      
          if(statsTypeObj.get("KeyColumn") != null){
            JSONArray keycolArr = (JSONArray)statsTypeObj.get("KeyColumn");
            for(int i=0; i<keycolArr.size(); i++){
              config.setKeyColumn(Integer.parseInt(keycolArr.get(i).toString()));
            }
          }
          if(statsTypeObj.get("ValidateColumn") != null)
            config.setValidateColumnl(Integer.parseInt(statsTypeObj.get("ValidateColumn").toString()));
          
          if(statsTypeObj.get("Compare") != null)
            config.setCompare(statsTypeObj.get("Compare").toString());
          
          if(statsTypeObj.get("IsFirstTime") != null)
            config.setFirstTime(Boolean.valueOf(statsTypeObj.get("IsFirstTime").toString()));
          
          if(statsTypeObj.get("ExecuteMultipleQuery") != null)
            config.setExecuteMultipleQuery(Boolean.valueOf(statsTypeObj.get("ExecuteMultipleQuery").toString()));
        
          if(statsTypeObj.get("VectorColumnID") != null){
            JSONArray vecColArr = (JSONArray)statsTypeObj.get("VectorColumnID");
            for(int i=0; i<vecColArr.size(); i++){
              config.setVecColID(Integer.parseInt(vecColArr.get(i).toString()));
            }
          }  
          // Same per-query rules as in monConfigJsonParser: a query is handed to config only when
          // it has a Metrics array.
          if(statsTypeObj.get("Queries")!=null){
            JSONArray queryArr = (JSONArray)statsTypeObj.get("Queries");
            for(int i=0; i<queryArr.size() ; i++){
               DBQueryConfiguration queryConfig = new DBQueryConfiguration(); 
               JSONObject queryObj = (JSONObject)queryArr.get(i);
               if(queryObj.get("Query") != null){
                 JSONObject query = (JSONObject)queryObj.get("Query");
                 if(query.get("QueryExecIndex") != null)
                   config.setQueryExecIdx(Integer.parseInt(query.get("QueryExecIndex").toString()));
                 if(query.get("Version") != null){
                   JSONArray versionArr = (JSONArray)query.get("Version");
                   for(int j=0 ; j<versionArr.size() ; j++){
                     DBVersionInfo dbVersionInfo = new DBVersionInfo();
                     JSONObject versionObj = (JSONObject)versionArr.get(j);
                     if(versionObj.get("Min") != null)
                       dbVersionInfo.setMinVer(versionObj.get("Min").toString());
                     if(versionObj.get("Max") != null)
                       dbVersionInfo.setMaxVer(versionObj.get("Max").toString());  
                     if(versionObj.get("Query") != null){
                       //decode the query, replace its tokens with values and encode it again
                       dbVersionInfo.setQuery(URLEncoder.encode(checkAndReplacePSQuery(URLDecoder.decode(versionObj.get("Query").toString(), "UTF-8")), "UTF-8"));
                     }
                     if(versionObj.get("FirstTimeQuery") != null)
                       dbVersionInfo.setFirstTimeQuery(URLEncoder.encode(checkAndReplacePSQuery(URLDecoder.decode(versionObj.get("FirstTimeQuery").toString(), "UTF-8")), "UTF-8"));
                     if(versionObj.get("ReplaceBy") != null)
                       dbVersionInfo.setReplaceBy(versionObj.get("ReplaceBy").toString());
                     if(versionObj.get("ExecuteOnce") != null)
                       dbVersionInfo.setExecuteOnce(Boolean.parseBoolean(versionObj.get("ExecuteOnce").toString()));
                     if(versionObj.get("DatabaseQuery") != null)
                       dbVersionInfo.setDatabaseQuery(Boolean.parseBoolean(versionObj.get("DatabaseQuery").toString()));
                     if(versionObj.get("ExecuteEveryTime") != null)
                       dbVersionInfo.setExecuteEveryTime(Boolean.parseBoolean(versionObj.get("ExecuteEveryTime").toString()));
                     queryConfig.setVersionInfoArr(dbVersionInfo);
                   }
                 }
               }
               // Reset for each query, so each query counts its own published metrics.
               int nanCount = 0;  
               if(queryObj.get("Metrics")!=null){
                 JSONArray metricsArr = (JSONArray)queryObj.get("Metrics");
                 for(int j=0; j<metricsArr.size() ; j++){
                   int colId = -1 , desId = -1;
                   JSONObject metricsObj = (JSONObject)metricsArr.get(j);
                   if(metricsObj.get("ColumnID")!=null)
                     colId = Integer.parseInt(metricsObj.get("ColumnID").toString());
                   if(metricsObj.get("DestinationID")!= null)
                     desId = Integer.parseInt(metricsObj.get("DestinationID").toString());
                   DBMetricInfo metricInfo = new DBMetricInfo(colId, desId);
                   if(metricsObj.get("DataType")!=null)
                     metricInfo.setDataType(metricsObj.get("DataType").toString());
                   if(metricsObj.get("ColumnKey")!=null) 
                     metricInfo.setColKey((String)metricsObj.get("ColumnKey").toString());
                   if(metricsObj.get("AlternateValue")!=null) 
                     metricInfo.setAlternateVal(metricsObj.get("AlternateValue").toString());
                   if(metricsObj.get("ReplaceBy")!=null){
                     JSONArray replByArr = (JSONArray)metricsObj.get("ReplaceBy");
                     for(int k=0 ; k<replByArr.size(); k++){
                       metricInfo.setReplaceBy(replByArr.get(k).toString());
                     }
                   }
                   if(metricsObj.get("SkipVal")!=null){
                     JSONArray replByArr = (JSONArray)metricsObj.get("SkipVal");
                     for(int k=0 ; k<replByArr.size(); k++){
                       metricInfo.setSkipVal(replByArr.get(k).toString());
                     }
                   }
                   if(metricsObj.get("DigestList")!=null){
                     JSONArray replByArr = (JSONArray)metricsObj.get("DigestList");
                     for(int k=0 ; k<replByArr.size(); k++){
                       metricInfo.setDigestArr(replByArr.get(k).toString());
                     }
                   }
                   if(metricsObj.get("ConvertDigest")!=null)
                     metricInfo.setConvertDigest(Boolean.parseBoolean(metricsObj.get("ConvertDigest").toString()));
                   if(metricsObj.get("ReplacePattern")!=null)
                     metricInfo.setReplDigestChar(metricsObj.get("ReplacePattern").toString());
                   if(metricsObj.get("Decode")!=null)
                     metricInfo.setDecode(Boolean.parseBoolean(metricsObj.get("Decode").toString()));
                   if(metricsObj.get("HtmlDecode")!=null)
                     metricInfo.setHtmlDecode(Boolean.parseBoolean(metricsObj.get("HtmlDecode").toString()));
                   if(metricsObj.get("MapplingList")!=null){
                     JSONObject map = (JSONObject)metricsObj.get("MapplingList");
                     for(String key : (Set<String>) map.keySet()){
                       metricInfo.setMappingMap(key, map.get(key).toString());
                     }
                   }
                   if(metricsObj.get("Description")!=null)
                     metricInfo.setDescription(metricsObj.get("Description").toString());  
                   if(metricsObj.get("DivideBy")!=null)
                     metricInfo.setDivideBy(Double.parseDouble(metricsObj.get("DivideBy").toString()));
                   if(metricsObj.get("MultiplyBy")!=null) 
                     metricInfo.setMultiplyBy(Double.parseDouble(metricsObj.get("MultiplyBy").toString()));
                   if(metricsObj.get("AddBy")!=null)
                     metricInfo.setAddBy(Double.parseDouble(metricsObj.get("AddBy").toString()));
                   if(metricsObj.get("SubtractBy")!=null)
                     metricInfo.setSubtractBy(Double.parseDouble(metricsObj.get("SubtractBy").toString()));
                   if(metricsObj.get("MaxSize")!=null)
                     metricInfo.setMaxSize(Integer.parseInt(metricsObj.get("MaxSize").toString()));
                   if(metricsObj.get("ConvertTo")!=null)
                     metricInfo.setConvertTo(metricsObj.get("ConvertTo").toString());
                   if(metricsObj.get("PublishMetric")!=null)
                     metricInfo.setPublishMetric(Boolean.parseBoolean(metricsObj.get("PublishMetric").toString()));
                   if(metricsObj.get("Encode") != null)
                     metricInfo.setEncode(Boolean.parseBoolean(metricsObj.get("Encode").toString()));
                   if(metricsObj.get("ConvertToHasCode")!=null)
                     metricInfo.setConvertToHashCode(Boolean.parseBoolean(metricsObj.get("ConvertToHasCode").toString()));
                   if(metricsObj.get("HashcodeID")!=null)
                     metricInfo.setHashCodeIndex(Integer.parseInt(metricsObj.get("HashcodeID").toString()));
                   if(metricsObj.get("ConvertToMD5")!=null)
                     metricInfo.setConvertToMD5(Boolean.parseBoolean(metricsObj.get("ConvertToMD5").toString()));
                   if(metricsObj.get("ConvertToMD5ID")!=null)
                     metricInfo.setConvertToMD5Id(Integer.parseInt(metricsObj.get("ConvertToMD5ID").toString()));
                   if(metricsObj.get("GraphType")!=null)
                     metricInfo.setGraphType(metricsObj.get("GraphType").toString());
                   if(metricsObj.get("Formula")!=null)
                     metricInfo.setFormula(metricsObj.get("Formula").toString());
                   if(metricsObj.get("DerivedMetricID")!=null){
                     JSONArray metricArr = (JSONArray)metricsObj.get("DerivedMetricID");
                     for(int k=0 ; k<metricArr.size() ; k++){
                       metricInfo.setDerivedMetricID(Integer.parseInt(metricArr.get(k).toString()));
                     }
                   }
                   if(metricsObj.get("PrefixAppend")!=null)
                     metricInfo.setPrefixAppend(metricsObj.get("PrefixAppend").toString());
                   
                   // Same rule as above: only a single-space separator and PublishMetric true add
                   // to the count.
                   if(config.getDataSeperator().equals(" ")){ //if column seperator equals " " count nan values
                     if(metricInfo.isPublishMetric()) //Count nan for only one's whose publish metric is true
                       nanCount++;
                   }
                   // Uses > rather than >=, so metric details are logged here only above INFO,
                   // while monConfigJsonParser logs them at INFO as well.
                   if (cmonLog.debugLevel > CmonLog.INFO)
                     cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Metric Info - " + metricInfo.toString() + "\n");
                     
                     queryConfig.setMetricInfo(metricInfo);
                 }
                 // As in monConfigJsonParser, the last query with Metrics sets the value left in
                 // config.
                 config.setNanValueCount(nanCount);
                 config.setQueryConfig(queryConfig);
               }
            }
          }
        }else{
          //Do not throw message if statstype is query
          if(!statsType.equalsIgnoreCase("Query")){
            cmonLog.errorLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Entry for StatsType - " + this.statsType + " is missing in json.");
            Utils.logErrorMsg(className, outToClient, "ERR_E379", "Entry for StatsType - " + this.statsType + " is missing in json.", executor, cmonLog);
            return null;
          }
        }
      }
    }catch(FileNotFoundException fex){
      // Must come before the generic handler; FileReader throws it both for a missing file and for
      // a path that cannot be opened for reading, such as a directory.
      cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "File " + configFilePath + " not exist on agent side.", fex);
      Utils.logErrorMsg(className, outToClient, "ERR_E110",  "File " + configFilePath + " not exist on agent side.", executor, cmonLog);
      return null;
    }catch(Exception ex){
      cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception in parsing configuration json - " + configFilePath + " ", ex);
      // The client report gets only the message text, without the exception class name; the full
      // stack trace goes to the log line above.
      Utils.logErrorMsg(className, outToClient, "ERR_E110",  ex.getMessage(), executor, cmonLog);
      return null;
    }
    return config;
  }
  
  private String checkAndReplacePSQuery (String query) throws Exception {
    String methodName = "checkAndReplacePSQuery";
    try{
      //Replacing token with values if any define
      query = query.replace("$TEST_RUN", String.valueOf(confProp.getTestRunParamValue()));
      
      // other params 
      if(confProp.getOtherParamsMap() != null && !confProp.getOtherParamsMap().isEmpty()) {
        
        // Each key is used as a whole literal token, in the map's iteration order; when one key is
        // a prefix of another, such as $A and $AB, the outcome depends on which comes first.
        for(String paramKey: confProp.getOtherParamsMap().keySet()) {
          query = query.replace(paramKey, confProp.getOtherParamsMap().get(paramKey));
        }
      }
      
      //LIMIT 
      query = query.replace("@LIMIT", String.valueOf(confProp.getLimit()));
      
      // The final query text is logged only at DEBUG level or above.
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Query = " + query);
      return query;
    }catch(Exception e){
      cmonLog.stackTraceLog(className, methodName, confProp.getMonType(), confProp.getStatsType(), "Exception in replacing arguments in query [" + query + "] - ", e);
      // Rethrown so the calling parser's catch reports it and returns null instead of storing a
      // partly replaced query.
      throw e;
    }
  }
}

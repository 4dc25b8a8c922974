/*
 * Reads MSSQL monitoring settings from JSON and fills one MSSqlConfiguration object, which the
 * constructor creates. The JSON comes either from a string passed in or from
 * MSSqlConfiguration.json under the work path's bin folder. Both parse methods walk the same
 * shape: connection URLs and timeout settings, then vector column ids, then a Queries array. Each
 * query entry becomes an MSSqlQueryConfiguration holding version-specific scripts, chosen by
 * scriptType, and per-column metric metadata. The fields queryConfiguration, versionWiseQueryInfo
 * and metricMetaData are working slots that get a new object on each loop pass. Because
 * mssqlconfig is created only once, a second parse call on the same parser writes into the object
 * an earlier call returned. Any exception is logged and makes the method return null.
 */
package com.dorrerio.monitoring.db.mssql;

import java.io.File;
import java.io.FileReader;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MSSqlJsonParser 
{
  /**
   * Passed as the class name to every log call so that entries can be traced to this parser.
   */
  private String className = "MSSqlJsonParser";
  /**
   * Upper-cased in the first constructor; parseMSSqlConfigJson uses it as the key of the
   * stats-type section.
   */
  private String statsType;
  private CmonLog cmonLog = null;
  private MSSqlConfiguration mssqlconfig = null;
  private MSSqlQueryConfiguration queryConfiguration = null;
  private MSSQLVersionInfo versionWiseQueryInfo = null;
  private MSSQLMetricMetaData metricMetaData = null;
  /**
   * Names the child of each query's Script object that gets read; both constructors replace this
   * "Default" value with their argument.
   */
  private String scriptType = "Default";
  
  public MSSqlJsonParser (String statsType, CmonLog cmonLog, String scriptType) 
  {
    this.cmonLog = cmonLog;
    // Upper-casing makes a caller's "kpi" look up the "KPI" section; a null statsType throws
    // NullPointerException here.
    this.statsType = statsType.toUpperCase();
    this.scriptType = scriptType;
    mssqlconfig = new MSSqlConfiguration();
  }

  /**
   * Leaves statsType null, so parseMonConfigJson uses it only in its error message, and
   * parseMSSqlConfigJson finds no stats-type section.
   */
  public MSSqlJsonParser (CmonLog cmonLog, String scriptType)
  {
    this.cmonLog = cmonLog;
    this.scriptType = scriptType;
    mssqlconfig = new MSSqlConfiguration();
  }

  /**
   * Parses a config string whose settings and Queries array sit at the top level, with no
   * Configuration wrapper and no stats-type key, and returns the shared mssqlconfig or null on
   * failure.
   */
  public MSSqlConfiguration parseMonConfigJson(String configJson) 
  {
    String methodName = "parseMonConfigJson";

    try
    {
    try 
    {
      //load the json using simple JSON API
      JSONParser parser = new JSONParser();
      Object jsonData;
      // Malformed text throws ParseException, which is caught below. Only the JSON literal null
      // gives a null result here, which the check that follows handles.
      jsonData = parser.parse(configJson);
      // A top-level array or scalar fails this cast with ClassCastException, which ends in the
      // catch and a null return.
      JSONObject jsonObject = (JSONObject)jsonData;
     
      // if config is not in json format then return null
      if(jsonObject == null)
      {
        cmonLog.errorLog(className, methodName, "", "", "Metric config " + configJson + "is not in JSON format");
        return null;
      }
      
      // Each auth key fills a fixed slot: WinServerAuth goes to 0, SQLServerAuth to 1,
      // LinuxWinServerAuth to 3; absent keys leave their slot untouched.
      if(jsonObject.get("CMON_CONNECTION_URL") != null)
      {
        JSONObject connection = (JSONObject)jsonObject.get("CMON_CONNECTION_URL");
        
        if(connection.get("WinServerAuth") != null)
          mssqlconfig.setConnectionURL(0, connection.get("WinServerAuth").toString());
        
        if(connection.get("SQLServerAuth") != null)
          mssqlconfig.setConnectionURL(1, connection.get("SQLServerAuth").toString());
        
        if(connection.get("LinuxWinServerAuth") != null)
          mssqlconfig.setConnectionURL(3, connection.get("LinuxWinServerAuth").toString());
        
      }
      
      // Integer.valueOf on the text form needs a whole number: 30 works, but 30.5 or "30s" throws
      // NumberFormatException and the whole parse returns null.
      if(jsonObject.get("QueryTimeOutIntervalDiff") != null)
        mssqlconfig.setQueryTimeoutIntervalDiff(Integer.valueOf(jsonObject.get("QueryTimeOutIntervalDiff").toString()));
      
      if(jsonObject.get("LockTimeOutIntervalDiff") != null)
        mssqlconfig.setLockTimeoutIntervalDiff(Integer.valueOf(jsonObject.get("LockTimeOutIntervalDiff").toString()));

      if(jsonObject.get("LockTimeOutKey") != null)
        mssqlconfig.setLockTimeout(jsonObject.get("LockTimeOutKey").toString());

      if(jsonObject.get("VectorColumnID") != null)
      {
        // Every element is added as a string, in array order, so the numbers 2 and 5 become "2"
        // and "5".
        JSONArray vectorColumnIDs = (JSONArray) jsonObject.get("VectorColumnID");
        for(int i = 0; i < vectorColumnIDs.size(); i++) 
        {
          mssqlconfig.addVectorNameIndex(vectorColumnIDs.get(i).toString());
        }
      }
  
       if (jsonObject.get("Queries") != null) 
       {
        JSONArray query = (JSONArray) jsonObject.get("Queries");
        for (int i = 0; i < query.size(); i++) 
        { 
          // Every Queries element must be a JSON object; anything else fails the cast and aborts
          // the whole parse.
          JSONObject queries = (JSONObject) query.get(i);
          // A new query configuration is made per entry, so scripts and metrics never leak from
          // one entry into the next.
          queryConfiguration = new MSSqlQueryConfiguration();
          if(queries.get("QueryExecIndex") != null)
           queryConfiguration.setQueryExecIndex(Integer.valueOf(queries.get("QueryExecIndex").toString())); 
         
          if(queries.get("Script") != null)
          {
           JSONObject versionWiseQueries = (JSONObject) queries.get("Script");
          
            // Only the script set named by scriptType is read: with "Default",
            // Script.Default.Version is used and sibling script sets are ignored. If it is absent,
            // the query gets no version info, but its metrics are still parsed.
            if(versionWiseQueries.get(scriptType) != null)
            {
              JSONObject defaultScript = (JSONObject) versionWiseQueries.get(scriptType); 
             
              if(defaultScript.get("Version") != null) 
              {
                JSONArray versionInfo = (JSONArray) defaultScript.get("Version");
                for (int j = 0; j < versionInfo.size(); j++) 
                {
                  // One version record per Version element; min and max are kept as strings,
                  // exactly as written.
                  versionWiseQueryInfo = new MSSQLVersionInfo();
                  JSONObject versionWiseInfo = (JSONObject) versionInfo.get(j);
                    if(versionWiseInfo.get("min") != null) 
                      versionWiseQueryInfo.setMinVersion(versionWiseInfo.get("min").toString());
                  
                    if(versionWiseInfo.get("max") != null)
                      versionWiseQueryInfo.setMaxVersion(versionWiseInfo.get("max").toString());
                  
                    if(versionWiseInfo.get("Query") != null)
                      versionWiseQueryInfo.setQuery(versionWiseInfo.get("Query").toString());

                    if(versionWiseInfo.get("ExecuteOnce") != null)
                       versionWiseQueryInfo.setExecuteOnce (Boolean.valueOf(versionWiseInfo.get("ExecuteOnce").toString()));
                  
                    if(versionWiseInfo.get("SubQueries") != null) 
                    {
                      JSONArray subqueries = (JSONArray) versionWiseInfo.get("SubQueries");
                      for (int k = 0; k < subqueries.size(); k++) 
                      {
                        JSONObject subQueryInfo = (JSONObject)subqueries.get(k);
                        // Each sub-query needs both Name and Query; a missing one throws
                        // NullPointerException on toString, and the whole parse returns null.
                        String subQueryName = subQueryInfo.get("Name").toString();
                        versionWiseQueryInfo.setSubQueries(subQueryName, subQueryInfo.get("Query").toString());
                      }
                    }
                    // The version record is added even when min, max and Query were all missing.
                    queryConfiguration.AddVerionWiseQueryInfo(versionWiseQueryInfo);
                 }
              }
            }
         }
         // Counts, for this query entry alone, the metrics whose PublishMetric ends up true.
         int count = 0;
         if(queries.get("Metrics") != null)
         {
           JSONArray metrics = (JSONArray) queries.get("Metrics");
           for(int k = 0; k < metrics.size(); k++)
           {
             // -1 marks a ColumnID or DestinationID that the entry does not give; the metadata
             // object is built with it.
             int columnId = -1;
             int destinationId = -1;
             JSONObject metricsMetaData = (JSONObject) metrics.get(k);
  
             if (metricsMetaData.get("ColumnID") != null) 
              columnId = Integer.valueOf(metricsMetaData.get("ColumnID").toString());

             if(metricsMetaData.get("DestinationID") != null)
               destinationId = Integer.valueOf(metricsMetaData.get("DestinationID").toString());
             
             metricMetaData = new MSSQLMetricMetaData(columnId, destinationId);
      
             // The JSON key is MultipleBy; an integer value is required, as with DivideBy and
             // MaxSize below.
             if(metricsMetaData.get("MultipleBy") != null)
              metricMetaData.setMultiplyBy(Integer.valueOf(metricsMetaData.get("MultipleBy").toString()));
             
             if(metricsMetaData.get("DivideBy") != null)
              metricMetaData.setDivideBy(Integer.valueOf(metricsMetaData.get("DivideBy").toString()));
             
             if(metricsMetaData.get("Formula") != null)
              metricMetaData.setFormula(metricsMetaData.get("Formula").toString());  
             
             if(metricsMetaData.get("DataType") != null)
              metricMetaData.setDataType(metricsMetaData.get("DataType").toString());
             
             if(metricsMetaData.get("PublishMetric") != null)
              metricMetaData.setPublishMetric(Boolean.valueOf(metricsMetaData.get("PublishMetric").toString()));
             
             if(metricsMetaData.get("Description") != null)
               metricMetaData.setDescription(metricsMetaData.get("Description").toString());  
    
             if(metricsMetaData.get("MaxSize") != null)
               metricMetaData.setMaxSize(Integer.valueOf(metricsMetaData.get("MaxSize").toString()));
             
             if(metricsMetaData.get("Encode") != null)
               metricMetaData.setEncodeStatus(Boolean.valueOf(metricsMetaData.get("Encode").toString()));
             
             if(metricsMetaData.get("AlternateValue") != null)
              metricMetaData.setAlternateVal(metricsMetaData.get("AlternateValue").toString());
        
             if(metricsMetaData.get("GraphType") != null)
              metricMetaData.setGraphType(metricsMetaData.get("GraphType").toString());  
             
             if(metricsMetaData.get("DerivedMetricID") != null) 
             {
               // One setter call per array element, in order, so ["a","b"] calls
               // setDerivedMetricID twice.
               JSONArray derivedMetricIDInfo = (JSONArray) metricsMetaData.get("DerivedMetricID");
               for(int l= 0; l < derivedMetricIDInfo.size(); l++) 
               {
                metricMetaData.setDerivedMetricID(derivedMetricIDInfo.get(l).toString());
               }
             }
              
             // ReplaceBy is handled the same way, one setReplaceBy call per element.
             if(metricsMetaData.get("ReplaceBy") != null) 
             {
              JSONArray replaceByInfo = (JSONArray) metricsMetaData.get("ReplaceBy");
              for(int l= 0; l < replaceByInfo.size(); l++) 
              {
                metricMetaData.setReplaceBy(replaceByInfo.get(l).toString());
              }
             }
             
             // When PublishMetric is absent, whatever default MSSQLMetricMetaData holds decides
             // whether the metric is counted.
             if(metricMetaData.getPublishMetric() == true)
               count++;
         
             // Logged for every metric through debugLogAlways, so each entry's full toString
             // appears in the log.
             cmonLog.debugLogAlways(className, methodName, "", "", "Going to add Metric Data to QueryConfiguration = " + metricMetaData.toString());
             queryConfiguration.AddMetricMetaData(metricMetaData);
           }
         }
      
         // Set once per query entry with that entry's own count, not a running total across
         // entries.
         mssqlconfig.setNanValueCount(count);
         // Added even when the entry had no Script or Metrics, so an empty {} still yields a query
         // configuration.
         mssqlconfig.addQueryConfiguration(queryConfiguration);
       }
     } 
      // Returned as soon as parsing finishes; input with none of the known keys gives back the
      // configuration unchanged.
      return mssqlconfig;
    }
   catch (Exception e)
   {
     // Any cast, number or null failure during parsing is logged here, and control falls through
     // to the null return.
     cmonLog.errorLog(className, methodName, "", "", "Error in parsing MSSQL Configuration MonConfig. Exception - " + e);
   }
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, methodName, "", "", "Error in parsing json configuration for statstype - " + statsType + ", Exception - " + e);
    }
    // Reached only after an exception has been logged.
    return null;
  }

  /**
   * Reads the bin/MSSqlConfiguration.json file instead of a string. Global settings come from a
   * Configuration object whose connection key is connectionURL. Vector ids and queries come from
   * the object keyed by the upper-cased statsType. Each query entry gets the same treatment as in
   * parseMonConfigJson.
   */
  public MSSqlConfiguration parseMSSqlConfigJson() {
      try {
          String strFileName = "MSSqlConfiguration.json";
          // A work path W gives W/bin/MSSqlConfiguration.json, using the platform's separator.
          String metricFilePath = CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + strFileName;
          cmonLog.debugLogAlways(className, "parseMSSqlConfigJson", "", "", "metricFilePath = " + metricFilePath);

          try {
              //load the json file using simple JSON API
              JSONParser jsonParser = new JSONParser();
              Object obj;
              // try-with-resources closes the reader even when parsing throws. A missing file
              // raises FileNotFoundException, which the handler below logs before null is
              // returned.
              try (FileReader reader = new FileReader(metricFilePath)) {
                  obj = jsonParser.parse(reader);
              }
              JSONObject jsonObject = (JSONObject) obj;

              // if file is not in json format then return null
              if (jsonObject == null) {
                  cmonLog.errorLog(className, "parseMSSqlConfigJson", "", "", "Metric config file " + metricFilePath + "is not in JSON format");
                  return null;
              }

              // Configuration is optional; without it, connection URLs and timeouts keep their
              // existing values.
              if (jsonObject.get("Configuration") != null) {
                  JSONObject configuration = (JSONObject) jsonObject.get("Configuration");
                  if (configuration.get("connectionURL") != null) {
                      JSONObject connection = (JSONObject) configuration.get("connectionURL");

                      // Same slot mapping as in parseMonConfigJson: 0, 1 and 3.
                      if (connection.get("WinServerAuth") != null)
                          mssqlconfig.setConnectionURL(0, connection.get("WinServerAuth").toString());

                      if (connection.get("SQLServerAuth") != null)
                          mssqlconfig.setConnectionURL(1, connection.get("SQLServerAuth").toString());

                      if (connection.get("LinuxWinServerAuth") != null)
                          mssqlconfig.setConnectionURL(3, connection.get("LinuxWinServerAuth").toString());

                  }

                  if (configuration.get("QueryTimeOutIntervalDiff") != null)
                      mssqlconfig.setQueryTimeoutIntervalDiff(Integer.valueOf(configuration.get("QueryTimeOutIntervalDiff").toString()));

                  if (configuration.get("LockTimeOutIntervalDiff") != null)
                      mssqlconfig.setLockTimeoutIntervalDiff(Integer.valueOf(configuration.get("LockTimeOutIntervalDiff").toString()));

                  if (configuration.get("LockTimeOutKey") != null)
                      mssqlconfig.setLockTimeout(configuration.get("LockTimeOutKey").toString());
              }

              // With statsType null (second constructor), this lookup finds nothing, so only the
              // Configuration settings are applied.
              if (jsonObject.get(statsType) != null) {
                  JSONObject typeObject = (JSONObject) jsonObject.get(statsType);

                  if (typeObject.get("VectorColumnID") != null) {
                      JSONArray vectorColumnIDs = (JSONArray) typeObject.get("VectorColumnID");
                      for (int i = 0; i < vectorColumnIDs.size(); i++) {
                          mssqlconfig.addVectorNameIndex(vectorColumnIDs.get(i).toString());
                      }
                  }

                  if (typeObject.get("Queries") != null) {
                      JSONArray query = (JSONArray) typeObject.get("Queries");
                      for (int i = 0; i < query.size(); i++) {
                          // As in parseMonConfigJson, a non-object element fails the cast and
                          // stops the whole parse.
                          JSONObject queries = (JSONObject) query.get(i);
                          queryConfiguration = new MSSqlQueryConfiguration();
                          if (queries.get("QueryExecIndex") != null) {
                              queryConfiguration.setQueryExecIndex(Integer.valueOf(queries.get("QueryExecIndex").toString()));
                          }

                          if (queries.get("Script") != null) {
                              JSONObject versionWiseQueries = (JSONObject) queries.get("Script");

                              // The script set is chosen by scriptType, so the file can carry
                              // several sets while each parser reads just one.
                              if (versionWiseQueries.get(scriptType) != null) {
                                  JSONObject defaultScript = (JSONObject) versionWiseQueries.get(scriptType);
                                  if (defaultScript.get("Version") != null) {
                                      JSONArray versionInfo = (JSONArray) defaultScript.get("Version");
                                      for (int j = 0; j < versionInfo.size(); j++) {
                                          versionWiseQueryInfo = new MSSQLVersionInfo();
                                          JSONObject versionWiseInfo = (JSONObject) versionInfo.get(j);
                                          if (versionWiseInfo.get("min") != null) {
                                              versionWiseQueryInfo.setMinVersion(versionWiseInfo.get("min").toString());
                                          }

                                          if (versionWiseInfo.get("max") != null) {
                                              versionWiseQueryInfo.setMaxVersion(versionWiseInfo.get("max").toString());
                                          }

                                          if (versionWiseInfo.get("Query") != null) {
                                              versionWiseQueryInfo.setQuery(versionWiseInfo.get("Query").toString());
                                          }

                                          if (versionWiseInfo.get("ExecuteOnce") != null) {
                                              versionWiseQueryInfo.setExecuteOnce(Boolean.valueOf(versionWiseInfo.get("ExecuteOnce").toString()));
                                          }

                                          if (versionWiseInfo.get("SubQueries") != null) {
                                              JSONArray subqueries = (JSONArray) versionWiseInfo.get("SubQueries");
                                              for (int k = 0; k < subqueries.size(); k++) {
                                                  JSONObject subQueryInfo = (JSONObject) subqueries.get(k);
                                                  // Name and Query are both required on each
                                                  // sub-query; a missing one aborts parsing.
                                                  String subQueryName = subQueryInfo.get("Name").toString();
                                                  versionWiseQueryInfo.setSubQueries(subQueryName, subQueryInfo.get("Query").toString());
                                              }
                                          }
                                          queryConfiguration.AddVerionWiseQueryInfo(versionWiseQueryInfo);
                                      }
                                  }
                              }
                          }
                          // Per-entry counter of published metrics, reset for each query.
                          int count = 0;
                          if (queries.get("Metrics") != null) {
                              JSONArray metrics = (JSONArray) queries.get("Metrics");
                              for (int k = 0; k < metrics.size(); k++) {
                                  int columnId = -1;
                                  int destinationId = -1;
                                  JSONObject metricsMetaData = (JSONObject) metrics.get(k);

                                  if (metricsMetaData.get("ColumnID") != null)
                                      columnId = Integer.valueOf(metricsMetaData.get("ColumnID").toString());

                                  if (metricsMetaData.get("DestinationID") != null)
                                      destinationId = Integer.valueOf(metricsMetaData.get("DestinationID").toString());

                                  // Built with -1 for any id that was not given.
                                  metricMetaData = new MSSQLMetricMetaData(columnId, destinationId);

                                  if (metricsMetaData.get("MultipleBy") != null)
                                      metricMetaData.setMultiplyBy(Integer.valueOf(metricsMetaData.get("MultipleBy").toString()));

                                  if (metricsMetaData.get("DivideBy") != null)
                                      metricMetaData.setDivideBy(Integer.valueOf(metricsMetaData.get("DivideBy").toString()));

                                  if (metricsMetaData.get("Formula") != null)
                                      metricMetaData.setFormula(metricsMetaData.get("Formula").toString());

                                  if (metricsMetaData.get("DataType") != null)
                                      metricMetaData.setDataType(metricsMetaData.get("DataType").toString());

                                  if (metricsMetaData.get("PublishMetric") != null)
                                      metricMetaData.setPublishMetric(Boolean.valueOf(metricsMetaData.get("PublishMetric").toString()));

                                  if (metricsMetaData.get("Description") != null)
                                      metricMetaData.setDescription(metricsMetaData.get("Description").toString());

                                  if (metricsMetaData.get("MaxSize") != null)
                                      metricMetaData.setMaxSize(Integer.valueOf(metricsMetaData.get("MaxSize").toString()));

                                  if (metricsMetaData.get("Encode") != null)
                                      metricMetaData.setEncodeStatus(Boolean.valueOf(metricsMetaData.get("Encode").toString()));

                                  if (metricsMetaData.get("AlternateValue") != null)
                                      metricMetaData.setAlternateVal(metricsMetaData.get("AlternateValue").toString());

                                  if (metricsMetaData.get("GraphType") != null)
                                      metricMetaData.setGraphType(metricsMetaData.get("GraphType").toString());

                                  if (metricsMetaData.get("DerivedMetricID") != null) {
                                      JSONArray derivedMetricIDInfo = (JSONArray) metricsMetaData.get("DerivedMetricID");
                                      for (int l = 0; l < derivedMetricIDInfo.size(); l++) {
                                          metricMetaData.setDerivedMetricID(derivedMetricIDInfo.get(l).toString());
                                      }
                                  }

                                  if (metricsMetaData.get("ReplaceBy") != null) {
                                      JSONArray replaceByInfo = (JSONArray) metricsMetaData.get("ReplaceBy");
                                      for (int l = 0; l < replaceByInfo.size(); l++) {
                                          metricMetaData.setReplaceBy(replaceByInfo.get(l).toString());
                                      }
                                  }

                                  // Counting uses the value after parsing, so an absent
                                  // PublishMetric falls back to the metadata's own default.
                                  if (metricMetaData.getPublishMetric() == true)
                                      count++;

                                  cmonLog.debugLogAlways(className, "parseMSSqlConfigJson", "", "", "Going to add Metric Data to QueryConfigation = " + metricMetaData.toString());
                                  queryConfiguration.AddMetricMetaData(metricMetaData);
                              }
                          }

                          // Overwritten by each query entry in turn with that entry's own count.
                          mssqlconfig.setNanValueCount(count);
                          mssqlconfig.addQueryConfiguration(queryConfiguration);
                      }
                  }
              }
              // An existing file with no matching sections still returns the configuration,
              // unchanged.
              return mssqlconfig;
          } catch (Exception e) {
              // File-open, parse, cast and conversion failures all end here, then reach the null
              // return below.
              cmonLog.errorLog(className, "parseMSSqlConfigJson", "", "", "Error in parsing MSSQL Configuration File. Exception - " + e);
          }

      } catch (Exception e) {
          cmonLog.errorLog(className, "parseMSSqlConfigJson", "", "", "Error in parsing json configuration for statstype - " + statsType + ", Exception - " + e);
      }

      // Null only after a logged failure; callers must check for it before use.
      return null;
    }
  }

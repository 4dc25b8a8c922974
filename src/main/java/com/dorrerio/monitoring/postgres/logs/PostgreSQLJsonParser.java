/*
 * Builds the metric settings for PostgreSQL log monitoring from a JSON text, or from a fixed
 * configuration file when no text is given, and fills a PostgreSQLConfiguration with the data
 * separator and one PostgreSQLMetricInfo per entry of the "Metrics" array. The constructor creates
 * that configuration object once, and every call to parseConfigFile fills and returns the same
 * instance. Any failure to read the input, cast a JSON node, or convert a field to a number is
 * logged and turns the whole result into null. Each metric key is optional, so a missing key
 * leaves that field at the PostgreSQLMetricInfo default.
 */
package com.dorrerio.monitoring.postgres.logs;

import java.io.File;
import java.io.FileReader;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*
 * This class is used to read PostgreSQLAccessLogConfiguration.json file and
 * store all information about metrics
 */
public class PostgreSQLJsonParser {

  private String className = "PostgreSQLJsonParser";
  /**
   * Holds the metric being built in the current loop pass; a fresh instance is made for each array
   * entry, so stored metrics never share one object.
   */
  private PostgreSQLMetricInfo metricList = null;
  private PostgreSQLConfiguration postgressConfig = null;
  private CmonLog cmonLog = null;
  private CmonConfig cmonConfig = null;

  public PostgreSQLJsonParser(CmonConfig cmonConfig, CmonLog cmonLog) {
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;

    // Created here rather than per call, so repeated parseConfigFile calls on one parser fill and
    // return this same object.
    postgressConfig = new PostgreSQLConfiguration();

  }

  /*
   * This method is used to get details from PostgreSQLAccessLogConfiguration.json Configuration file
   * which contain information about metrics and will parse this file and will store
   * these information to member variables and this varialbles will use at
   * time of publishing access from log line.
   * If the configuration is passed as a non-empty string, that string is parsed;
   * otherwise the configuration file is read.
   */
  public PostgreSQLConfiguration parseConfigFile(String jsonFileData) {
    String methodName = "parseConfigFile";
    cmonLog.debugLogAlways(className, methodName, "",  "", "Method Called.");
    try {
    // The inner catch handles parse, cast and number errors and returns null; the outer catch
    // surrounds it and also logs and returns null.
    try {

      JSONParser parser = new JSONParser();
      Object obj = null;
      JSONObject jsonMetricObject = null;

      //Parsing string and converting the same in to JSON Format.

      if (jsonFileData == null)
        cmonLog.debugLogAlways(className, methodName, "",  "", " NULLL");
      else
        cmonLog.debugLogAlways(className, methodName, "",  "", " Data = " + jsonFileData);

      // A non-empty string wins over the file; null or "" falls through to reading the file from
      // disk.
      if (jsonFileData != null && jsonFileData.length() > 0) {
        // If the top-level JSON is an array or other non-object, the cast throws
        // ClassCastException and the inner catch returns null; the literal null parses to null and
        // is caught by the check below.
        jsonMetricObject = (JSONObject) parser.parse(jsonFileData);
        if (jsonMetricObject == null) {
          cmonLog.errorLog(className, methodName, "",  "", "Metric config [ " + jsonFileData + " ]is not in JSON format");
          return null;
        }
      } else {

        // The file is always looked up as bin/PostgreSQLAccessLogConfiguration.json under the work
        // path; if it does not exist, FileReader throws and the method returns null.
        String configPath = CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + "PostgreSQLAccessLogConfiguration.json";
        cmonLog.debugLogAlways(className, methodName, "",  "", " PostreSQL Configuration File Path = " + configPath);
        FileReader configReader = new FileReader(configPath);
        // The finally closes the reader even when parsing throws, before the exception reaches the
        // catch.
        try {
          obj = parser.parse(configReader);
        } finally {
          configReader.close();
        }
        jsonMetricObject = (JSONObject) obj;
        if (jsonMetricObject == null) {
          cmonLog.errorLog(className, methodName, "","", "Metric config file " + configPath + "is not in JSON format");
          return null;
        }
      }
      JSONObject jsonObject = null;

      // Without a "POSTGRESS_LOGS" section nothing is set and the configuration is returned with
      // whatever it already held, not null.
      if (jsonMetricObject.get("POSTGRESS_LOGS") != null) {

        jsonObject = (JSONObject) jsonMetricObject.get("POSTGRESS_LOGS");

        if (jsonObject.get("DataSeperator") != null)
          this.postgressConfig.setDataSepeartor(jsonObject.get("DataSeperator").toString());

        if (jsonObject.get("Metrics") != null) {

          JSONArray jsonArray = (JSONArray) jsonObject.get("Metrics");

          // jsonMetricObject is reused as the loop variable below, so the top-level object is no
          // longer reachable after this point.
          for (int i = 0; i < jsonArray.size(); i++) {

            metricList = new PostgreSQLMetricInfo();

            // A "Metrics" entry that is not a JSON object throws here; metrics already stored in
            // earlier passes stay in postgressConfig, but the method returns null.
            jsonMetricObject = (JSONObject) jsonArray.get(i);

            if (jsonMetricObject.get("ColumnID") != null) {
              JSONArray columnIDList = (JSONArray) jsonMetricObject.get("ColumnID");

              int[] arr = new int[columnIDList.size()];

              // Take column ID one by one and convert this to integer
              for (int j = 0; j < columnIDList.size(); j++) {
                // Using toString before parseInt accepts both numbers and quoted digits, so [2,
                // "5"] becomes {2, 5}; a value such as 2.5 throws NumberFormatException and fails
                // the whole parse.
                String id = (columnIDList.get(j)).toString();
                arr[j] = Integer.parseInt(id);
              }
              metricList.setColumnID(arr);

            }
            
            // json-simple gives whole numbers as Long, whose toString "4" parses cleanly with
            // Integer.parseInt; a value beyond int range throws.
            if (jsonMetricObject.get("DestinationID") != null)
              metricList.setDestID(Integer.parseInt(jsonMetricObject.get("DestinationID").toString()));

            // Double.parseDouble takes the text of the JSON value, so both 10 and 10.5 are
            // accepted for these arithmetic settings.
            if (jsonMetricObject.get("AddBy") != null)
              metricList.setAddBy(Double.parseDouble(jsonMetricObject.get("AddBy").toString()));

            if (jsonMetricObject.get("SubtractBy") != null)
              metricList.setSubBy(Double.parseDouble(jsonMetricObject.get("SubtractBy").toString()));

            if (jsonMetricObject.get("DivideBy") != null)
              metricList.setDivideBy(Double.parseDouble(jsonMetricObject.get("DivideBy").toString()));

            if (jsonMetricObject.get("MultiplyBy") != null)
              metricList.setMultiplyBy(Double.parseDouble(jsonMetricObject.get("MultiplyBy").toString()));

            if (jsonMetricObject.get("Description") != null)
              metricList.setDescription(jsonMetricObject.get("Description").toString());

            if (jsonMetricObject.get("Datatype") != null)
              metricList.setDatatype(jsonMetricObject.get("Datatype").toString());

            if (jsonMetricObject.get("MaxSize") != null)
              metricList.setMaxSize(Integer.parseInt(jsonMetricObject.get("MaxSize").toString()));

            if (jsonMetricObject.get("FetchDataOnSplit") != null)
              metricList.setFetchDataOnSplit(Integer.parseInt(jsonMetricObject.get("FetchDataOnSplit").toString()));

            if (jsonMetricObject.get("ConvertTo") != null)
              metricList.setConvertTo(jsonMetricObject.get("ConvertTo").toString());

            // Boolean.parseBoolean yields true only for "true" in any letter case; any other
            // value, such as "yes" or 1, silently gives false.
            if (jsonMetricObject.get("PublishMetric") != null)
              metricList.setPublishMetric(Boolean.parseBoolean(jsonMetricObject.get("PublishMetric").toString()));
            
            if (jsonMetricObject.get("SplitBy") != null)
              metricList.setSplitBy(jsonMetricObject.get("SplitBy").toString());

            if (jsonMetricObject.get("Encode") != null)
              metricList.setEncodeStatus(Boolean.parseBoolean(jsonMetricObject.get("Encode").toString()));
            
            if (jsonMetricObject.get("ConvertTotHascode") != null)
              metricList.setConvertToHashCode(Boolean.parseBoolean(jsonMetricObject.get("ConvertTotHascode").toString()));

            if (jsonMetricObject.get("HasCodeID") != null)
              metricList.setHashcodeID(Integer.parseInt(jsonMetricObject.get("HasCodeID").toString()));
            
            if (jsonMetricObject.get("ConvertToMD5") != null)
              metricList.setConvertToMD5(Boolean.parseBoolean(jsonMetricObject.get("ConvertToMD5").toString()));
            
            if (jsonMetricObject.get("ConvertToMD5ID") != null)
              metricList.setConvertToMD5ID(Integer.parseInt(jsonMetricObject.get("ConvertToMD5ID").toString()));

            if (jsonMetricObject.get("AlternateValue") != null)
              metricList.setAlternateVal(jsonMetricObject.get("AlternateValue").toString());

            if (jsonMetricObject.get("GraphType") != null)
              metricList.setGraphType(jsonMetricObject.get("GraphType").toString());

            // The setter is called once per array element in array order, passing each entry's
            // text; an empty array makes no call.
            if(jsonMetricObject.get("ReplaceBy") != null){
              JSONArray ReplaceByList = (JSONArray) jsonMetricObject.get("ReplaceBy");
              for (int j = 0; j < ReplaceByList.size(); j++) {
                  metricList.setReplaceBy(ReplaceByList.get(j).toString());
              }

          }
            
            if (jsonMetricObject.get("Formula") != null)
              metricList.setFormula(jsonMetricObject.get("Formula").toString());

            // Each ID is converted the same way as ColumnID, so a non-integer entry fails the
            // whole parse.
            if (jsonMetricObject.get("DerivedMetricID") != null){
                JSONArray DerivedMetricIDList = (JSONArray) jsonMetricObject.get("DerivedMetricID");

                // Take derived metric ID one by one and convert this to integer
                for (int j = 0; j < DerivedMetricIDList.size(); j++) 
                  metricList.setDerivedMetricID(Integer.parseInt((DerivedMetricIDList.get(j)).toString()));
            }
            
            if (jsonMetricObject.get("FetchData") != null)
              metricList.setFetchData(Boolean.parseBoolean(jsonMetricObject.get("FetchData").toString()));
           
            if (jsonMetricObject.get("StartPattern") != null)
              metricList.setStartPattern(jsonMetricObject.get("StartPattern").toString());
            
            if (jsonMetricObject.get("EndPattern") != null)
              metricList.setEndPattern(jsonMetricObject.get("EndPattern").toString());
            
            if (jsonMetricObject.get("SkipStartPatternLen") != null)
              metricList.setSkipStartPattern(Boolean.parseBoolean(jsonMetricObject.get("SkipStartPatternLen").toString()));
            
            if (jsonMetricObject.get("PrefixAppend") != null)
              metricList.setPrefixAppend(jsonMetricObject.get("PrefixAppend").toString());
            
            if(jsonMetricObject.get("DigestList") != null){
              JSONArray digestList = (JSONArray) jsonMetricObject.get("DigestList");
              for (int j = 0; j < digestList.size(); j++) {
                  metricList.setDigestArr(digestList.get(j).toString());
              }

          }
            if (jsonMetricObject.get("ConvertDigest") != null)
              metricList.setConvertDigest(Boolean.parseBoolean(jsonMetricObject.get("ConvertDigest").toString()));
            
            if (jsonMetricObject.get("ReplacePattern") != null)
              metricList.setReplDigestChar(jsonMetricObject.get("ReplacePattern").toString());

            if (jsonMetricObject.get("Decode") != null)
              metricList.setDecode(Boolean.parseBoolean(jsonMetricObject.get("Decode").toString()));

            if (jsonMetricObject.get("HtmlDecode") != null)
              metricList.setHtmlDecode(Boolean.parseBoolean(jsonMetricObject.get("HtmlDecode").toString()));
            
            // The full metric is only logged at INFO level or higher, since toString covers every
            // field.
            if(cmonLog.debugLevel >= CmonLog.INFO)
              cmonLog.debugLogAlways(className, methodName, "",  "", " Metrics  = " + metricList.toString());

            // Hands the finished metric to the shared configuration; this is the only point where
            // a parsed metric reaches the result.
            postgressConfig.setMetricMetaDataList(metricList);

          }  
        }
      }

    } catch (Exception e) {
      // Any single bad field makes the caller get null rather than a partly filled configuration,
      // even though postgressConfig itself keeps the metrics stored before the failure.
      cmonLog.stackTraceLog(className, methodName, "",  "", "Error in parsing json - ", e);
      return null;
    }
    // Returns the shared instance, so a caller holding an earlier result sees changes made by
    // later calls.
    return postgressConfig;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "",  "", "Exception in parsing PostgreSQL Configuration File - ", e);
      return null;
    }
  }
}

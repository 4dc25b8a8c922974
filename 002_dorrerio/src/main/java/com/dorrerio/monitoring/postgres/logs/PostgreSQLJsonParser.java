/*
 * Turns a JSON configuration for PostgreSQL log metrics into a PostgreSQLConfiguration. The
 * constructor stores the logging and config handles and creates the one PostgreSQLConfiguration
 * that every parseConfigFile call fills and returns. parseConfigFile takes JSON text from its
 * argument, or from the default file under the work path when the argument is null or empty. It
 * then reads the POSTGRESS_LOGS object: its data separator and, for each entry in its Metrics
 * array, one PostgreSQLMetricInfo whose fields come from the keys in PostgresSQLConstants. Any
 * parse, cast or number failure is logged and yields null.
 */
package com.dorrerio.monitoring.postgres.logs;

import java.io.File;
import java.io.FileReader;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PostgreSQLJsonParser {
 /**
  * Simple class name passed as the first argument of every log call.
  */
 private String className = PostgreSQLJsonParser.class.getSimpleName();
  /**
   * Holds the metric being built inside the parse loop; after a call it still refers to the last
   * metric handed to the configuration, or is null if no metric has been parsed yet.
   */
  private PostgreSQLMetricInfo metricList = null;
  /**
   * Created once here and returned by every successful parse, so a second call works on the same
   * object the first call returned rather than on a new one.
   */
  private PostgreSQLConfiguration postgressConfig = null;
  /**
   * Receives all debug, error and stack-trace output; its debugLevel decides which debug lines are
   * written.
   */
  private CmonLog cmonLog = null;
  /**
   * Supplies the work path used to locate the default configuration file.
   */
  private CmonConfig cmonConfig = null;

  /**
   * cmonLog must be non-null because parseConfigFile reads its debugLevel before anything else;
   * cmonConfig is needed only when the default file is read.
   */
  public PostgreSQLJsonParser(CmonConfig cmonConfig, CmonLog cmonLog) {
    this.cmonLog = cmonLog;
    this.cmonConfig = cmonConfig;
    this.postgressConfig = new PostgreSQLConfiguration();
  }

  /**
   * Returns the shared configuration on success and null on any failure. JSON whose top level has
   * no POSTGRESS_LOGS key is not an error: the configuration is returned with nothing new set.
   */
  public PostgreSQLConfiguration parseConfigFile(String data) {

    String methodName = "parseConfigFile";

    // The entry trace is written only at debug levels above 2.
    if (cmonLog.debugLevel > 2)
      cmonLog.debugLog(className, methodName, "", "", "Method Called.");

    try {
      try {
        // A fresh parser for each call, used once for either the file or the string.
        JSONParser parser = new JSONParser();
        JSONObject jsonMetricObject = null; // This is used to take the metrics from json into java
        JSONObject jsonObject = null;

        if (data == null) {
          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, methodName, "", "", " NULLL");
          else if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, methodName, "", "", " Data = " + data);
        }

        // Null and "" both take the file branch, so an empty argument is never parsed itself.
        if (data == null || data.length() <= 0) {

          // No data given, so the configuration is read from the default file
          String configPath = cmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + PostgresSQLConstants.POSTGRESS_CONFIGURATION_FILE;

          if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, methodName, "", "", " PostreSQL maiConfiguration File Path = " + configPath);

          // A missing or unreadable file throws here, and the catch below turns that into null.
          FileReader configReader = new FileReader(configPath);
          try {
            jsonMetricObject = (JSONObject) parser.parse(configReader);
          } finally {
            // Closing in finally releases the reader even when parsing throws.
            configReader.close();
          }

          // The parser yields null only for a document that is just the JSON literal null. A
          // top-level array or other non-object fails the cast instead and is caught below.
          if (jsonMetricObject == null) {

            cmonLog.errorLog(className, methodName, "", "", "Metric config file " + configPath + "is not in JSON format");
            return null;
          }
        } else {

          // Same rule as the file branch: anything but a top-level JSON object ends in null.
          jsonMetricObject = (JSONObject) parser.parse(data);

          if (jsonMetricObject == null) {

            cmonLog.errorLog(className, methodName, "", "", "Metric config [ " + data + " ]is not in JSON format");
            return null;
          }

        }

        if (jsonMetricObject.get(PostgresSQLConstants.POSTGRESS_LOGS) != null) {

          // A non-object value under this key throws ClassCastException, which is caught below.
          jsonObject = (JSONObject) jsonMetricObject.get(PostgresSQLConstants.POSTGRESS_LOGS);

          if (jsonObject.get(PostgresSQLConstants.DATA_SEPERATOR) != null) {

            // toString accepts any JSON scalar, so a separator written as a number is stored as
            // its text.
            postgressConfig.setDataSepeartor(jsonObject.get(PostgresSQLConstants.DATA_SEPERATOR).toString());
          }

          if (jsonObject.get(PostgresSQLConstants.METRICS) != null) { // JSONArray contains metrics

            JSONArray metricsArr = (JSONArray) jsonObject.get(PostgresSQLConstants.METRICS);

            // Metrics are handed over in array order. One bad entry aborts the whole parse, but
            // entries handed over before it stay on the shared configuration.
            for (int i = 0; i < metricsArr.size(); i++) {

              // A new object for each entry means keys left out keep that class's defaults, for
              // example MultiplyBy and DivideBy of 1 and DestinationID of -1.
              metricList = new PostgreSQLMetricInfo(); // each object of this contains info of only one metric
              JSONObject metrics = (JSONObject) metricsArr.get(i);

              if (metrics.get(PostgresSQLConstants.COLUMN_ID) != null) {

                JSONArray colId = (JSONArray) metrics.get(PostgresSQLConstants.COLUMN_ID); // Contains Column ID for a particular object of metrics
                // ColumnID replaces the whole array; an empty JSON array gives a zero-length
                // int[].
                int[] colIdArr = new int[colId.size()];

                for (int j = 0; j < colId.size();j++) {

                  // Each element goes through toString and then parseInt, so 3 and "3" both give
                  // 3, while 3.5 throws NumberFormatException and the method returns null.
                  colIdArr[j] = Integer.parseInt(colId.get(j).toString());
                }

                metricList.setColumnID(colIdArr); // Array of columnID for this metric is set
              }

              if (metrics.get(PostgresSQLConstants.DESTINATION_ID) != null) {

                metricList.setDestID(Integer.parseInt(metrics.get(PostgresSQLConstants.DESTINATION_ID).toString()));
              }

              if (metrics.get(PostgresSQLConstants.ADD_BY) != null) {

                // Doubles accept integer JSON too: 2 becomes 2.0.
                metricList.setAddBy(Double.parseDouble(metrics.get(PostgresSQLConstants.ADD_BY).toString()));
              }

              if (metrics.get(PostgresSQLConstants.SUBTRACT_BY) != null) {

                metricList.setSubBy(Double.parseDouble(metrics.get(PostgresSQLConstants.SUBTRACT_BY).toString()));

              }

              if (metrics.get(PostgresSQLConstants.DIVIDE_BY) != null) {

                metricList.setDivideBy(Double.parseDouble(metrics.get(PostgresSQLConstants.DIVIDE_BY).toString()));
              }

              if (metrics.get(PostgresSQLConstants.MULTIPLY_BY) != null) {

                metricList.setMultiplyBy(Double.parseDouble(metrics.get(PostgresSQLConstants.MULTIPLY_BY).toString()));
              }

              if (metrics.get(PostgresSQLConstants.DESCRIPTION) != null) {

                metricList.setDescription(metrics.get(PostgresSQLConstants.DESCRIPTION).toString());
              }

              if (metrics.get(PostgresSQLConstants.DATATYPE) != null) {

                metricList.setDatatype(metrics.get(PostgresSQLConstants.DATATYPE).toString());
              }

              if (metrics.get(PostgresSQLConstants.MAX_SIZE) != null) {

                // MaxSize is given in KB. setMaxSize multiplies it by KBToBytes, which is 1000 by
                // default, so 5 is stored as 5000.
                metricList.setMaxSize(Integer.parseInt(metrics.get(PostgresSQLConstants.MAX_SIZE).toString()));
              }

              if (metrics.get(PostgresSQLConstants.FETCH_DATA_ON_SPLIT) != null) {

                metricList.setFetchDataOnSplit(Integer.parseInt(metrics.get(PostgresSQLConstants.FETCH_DATA_ON_SPLIT).toString()));
              }

              if (metrics.get(PostgresSQLConstants.CONVERT_TO) != null) {

                metricList.setConvertTo(metrics.get(PostgresSQLConstants.CONVERT_TO).toString());

              }

              if (metrics.get(PostgresSQLConstants.PUBLISH_METRIC) != null) {
                // Boolean.parseBoolean gives true only for text equal to "true", ignoring case;
                // "yes" or 1 give false rather than an error.
                metricList.setPublishMetric(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.PUBLISH_METRIC).toString()));
              }

              if (metrics.get(PostgresSQLConstants.SPLITBY) != null) {
                metricList.setSplitBy(metrics.get(PostgresSQLConstants.SPLITBY).toString());
              }

              if (metrics.get(PostgresSQLConstants.ENCODE) != null) {
                metricList.setEncodeStatus(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.ENCODE).toString()));
              }

              if (metrics.get(PostgresSQLConstants.CONVERT_TO_HASHCODE) != null) {
                metricList.setConvertToHashCode(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.CONVERT_TO_HASHCODE).toString()));
              }

              if (metrics.get(PostgresSQLConstants.HASHCODE_ID) != null) {
                metricList.setHashcodeID(Integer.parseInt(metrics.get(PostgresSQLConstants.HASHCODE_ID).toString()));
              }

              if (metrics.get(PostgresSQLConstants.CONVERT_TO_MD5) != null) {
                metricList.setConvertToMD5(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.CONVERT_TO_MD5).toString()));
              }

              if (metrics.get(PostgresSQLConstants.CONVERT_TO_MD5_ID) != null) {
                metricList.setConvertToMD5ID(Integer.parseInt(metrics.get(PostgresSQLConstants.CONVERT_TO_MD5_ID).toString()));
              }

              if (metrics.get(PostgresSQLConstants.ALTERNATE_VALUE) != null) {
                metricList.setAlternateVal(metrics.get(PostgresSQLConstants.ALTERNATE_VALUE).toString());
              }

              if (metrics.get(PostgresSQLConstants.GRAPH_TYPE) != null) {
                metricList.setGraphType(metrics.get(PostgresSQLConstants.GRAPH_TYPE).toString());
              }

              if (metrics.get(PostgresSQLConstants.REPLACE_BY) != null) {

                JSONArray replBy = (JSONArray) metrics.get(PostgresSQLConstants.REPLACE_BY);
                for (int j = 0; j < replBy.size(); j++) {
                  // setReplaceBy appends instead of replacing, so each array element is added in
                  // order: ["a","b"] yields a list of two.
                  metricList.setReplaceBy(replBy.get(j).toString());
                }
              }

              if (metrics.get(PostgresSQLConstants.FORMULA) != null) {

                metricList.setFormula(metrics.get(PostgresSQLConstants.FORMULA).toString());
              }

              if (metrics.get(PostgresSQLConstants.DERIVED_METRIC_ID) != null) {
                JSONArray derivedMetricID = (JSONArray) metrics.get(PostgresSQLConstants.DERIVED_METRIC_ID); // Contains Column ID for the derived metric
                for (int k = 0; k < derivedMetricID.size(); k++) {
                  // Appended one by one like ReplaceBy; every element must parse as an int.
                  metricList.setDerivedMetricID(Integer.parseInt(derivedMetricID.get(k).toString()));
                }
              }

              if (metrics.get(PostgresSQLConstants.FETCH_DATA) != null) {
                metricList.setFetchData(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.FETCH_DATA).toString()));
              }

              if (metrics.get(PostgresSQLConstants.START_PATTERN) != null) {

                metricList.setStartPattern(metrics.get(PostgresSQLConstants.START_PATTERN).toString());
              }

              if (metrics.get(PostgresSQLConstants.END_PATTERN) != null) {

                metricList.setEndPattern(metrics.get(PostgresSQLConstants.END_PATTERN).toString());
              }

              if (metrics.get(PostgresSQLConstants.SKIP_START_PATTERN_LEN) != null) {

                // The value is read as a true/false flag, not as a length.
                metricList.setSkipStartPattern(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.SKIP_START_PATTERN_LEN).toString()));
              }

              if (metrics.get(PostgresSQLConstants.PREFIX_APPEND) != null) {

                metricList.setPrefixAppend(metrics.get(PostgresSQLConstants.PREFIX_APPEND).toString());
              }

              if (metrics.get(PostgresSQLConstants.DIGEST_LIST) != null) {

                JSONArray digestArr = (JSONArray) metrics.get(PostgresSQLConstants.DIGEST_LIST);

                for (int j = 0; j < digestArr.size(); j++) {
                  // Each element is appended in order to the metric's digest list.
                  metricList.setDigestArr(digestArr.get(j).toString());

                }
              }

              if (metrics.get(PostgresSQLConstants.CONVERT_DIGEST) != null) {

                metricList.setConvertDigest(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.CONVERT_DIGEST).toString()));
              }

              if (metrics.get(PostgresSQLConstants.DIGEST_REPLACE_PATTERN) != null) {

                metricList.setReplDigestChar(metrics.get(PostgresSQLConstants.DIGEST_REPLACE_PATTERN).toString());
              }

              if (metrics.get(PostgresSQLConstants.DECODE_VAL) != null) {
                metricList.setDecode(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.DECODE_VAL).toString()));
              }

              if (metrics.get(PostgresSQLConstants.HTML_DECODE) != null) {
                metricList.setHtmlDecode(Boolean.parseBoolean(metrics.get(PostgresSQLConstants.HTML_DECODE).toString()));
              }

              // toString is built only when INFO logging is on.
              if (cmonLog.debugLevel >= CmonLog.INFO) {
                cmonLog.debugLog(className, methodName, "", "", " Metrics  = " + metricList.toString());
              }
              // Called once per metric, so the shared configuration receives each finished entry
              // before the next one is started.
              postgressConfig.setMetricMetaDataList(metricList);

            }

          }

        }

      } catch (Exception e) {
        // Any failure while parsing ends here: the stack trace is logged and null is returned, so
        // callers must check for null.
        cmonLog.stackTraceLog(className, methodName, "", "", "Error in parsing json - ", e);
        return null;
      }
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing PostgreSQL Configuration File - ", e);
      return null;
    }

    // The same instance on every call, as created in the constructor.
    return postgressConfig;
  }

}

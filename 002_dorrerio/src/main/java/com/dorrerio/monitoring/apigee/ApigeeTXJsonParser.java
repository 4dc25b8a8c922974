/*
 * Turns a JSON metrics response into one DataModel per series, keyed by that series' tags.
 * parseJson walks results, then each result's series, and builds the key from the env, org and
 * region tags joined by strVectorSeparator. It stores the second column of the last row of
 * "values" as the transactions figure. The caller's map is filled in place. A missing results
 * array, an empty results array, a result without series, or any exception makes the method return
 * false. A series that lacks tags, any of the three key tags, or values is logged and skipped.
 */
package com.dorrerio.monitoring.apigee;

import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ApigeeTXJsonParser {

  private CmonLog cmonLog;

  /**
   * Tag passed as the first argument of every log call made by this class.
   */
  private static String className = "HPAGCPJsonParser";
  /**
   * Placed between env, org and region to form each map key; the constructor always replaces this
   * default.
   */
  private String strVectorSeparator = "_";

  /**
   * The separator is used exactly as given; a null separator would put the text "null" into every
   * key through string concatenation.
   */
  public ApigeeTXJsonParser(CmonLog cmonLog, String strVectorSeparator){
    this.cmonLog = cmonLog;
    this.strVectorSeparator = strVectorSeparator;

  }

  String sampleJson = "{"+
      "\"results\":[{"+
      "\"series\":["+
      "{"+
      "\"name\":\"proxy\","+
      "\"tags\":{"+
      "\"env\":\"prod\","+
      "\"intervalSeconds\":\"60\","+
      "\"org\":\"sampleorg\","+
      "\"region\":\"us-east-1\""+
      "},"+
      "\"columns\":["+
      "\"time\","+
      "\"tps\""+
      "],"+
      "\"values\":["+
      "["+
      "\"2018-11-12T00:00:00Z\","+
      "88.00000"+
      "]"+
      "]"+
      "},"+
      "{"+
      "\"name\":\"proxy\","+
      "\"tags\":{"+
      "\"env\":\"prod\","+
      "\"intervalSeconds\":\"60\","+
      "\"org\":\"sampleorg\","+
      "\"region\":\"us-west-2\""+
      "},"+
      "\"columns\":["+
      "\"time\","+
      "\"tps\""+
      "],"+
      "\"values\":["+
      "["+
      "\"2018-11-12T00:00:00Z\","+
      "16.966782407407408"+
      "],"+
      "["+
      "\"2018-11-12T00:00:00Z\","+
      "99.96678240740741"+
      "]"+
      "]"+
      "}"+
      "]"+
      "}]"+
      "}";
  JSONParser parser = new JSONParser();
  /**
   * Entries are added to dataModels as each series is read, so a later failure returns false with
   * earlier entries still in the map. True is returned even when every series was skipped and
   * nothing was added.
   */
  public boolean parseJson(JSONObject json, HashMap<String, DataModel> dataModels){

    if (cmonLog.debugLevel >= CmonLog.INFO)
      cmonLog.debugLog(className, "parse", "", "", "method callled, JSON = " + json);

    try {
      Object tempObject = null;
      Object tempObject1 = null;

      // Checked before any get call, because calling get on a null object would throw.
      if(json == null) {
        if (cmonLog.debugLevel >= 1)
          cmonLog.debugLog(className, "parse", "", "", "JSON Object is = " + json);

        cmonLog.errorLog(className, "parse", "", "", "JSON Object is = " + json);
        return false;
      }

      if(json.get("results") == null) {
        if (cmonLog.debugLevel >= 1)
          cmonLog.debugLog(className, "parse", "", "", "results array is not present in = " + json);

        cmonLog.errorLog(className, "parse", "", "", "results array is not present in = " + json);
        return false;
      }

      // If "results" is present but is not an array, this cast throws and the catch block returns
      // false.
      JSONArray resultsArray = (JSONArray) json.get("results");
      if(resultsArray.size() < 1) {
        if (cmonLog.debugLevel >= 1)
          cmonLog.debugLog(className, "parse", "", "", "results array size is less then one.");

        cmonLog.errorLog(className, "parse", "", "", "results array is size is less then one. ");
        return false;
      }

      Iterator resultIterator = resultsArray.iterator();
      while (resultIterator.hasNext()) {
        JSONObject resultObject = (JSONObject) resultIterator.next();

        // A result with no series aborts the whole parse, unlike the per-series gaps below, which
        // only skip one entry.
        if(resultObject.get("series") == null) {
          if (cmonLog.debugLevel >= 1)
            cmonLog.debugLog(className, "parse", "", "", "series array is not present in = " + json);

          cmonLog.errorLog(className, "parse", "", "", "series array is not present in = " + json);
          return false;
        }

        Iterator seriesIterator = ((JSONArray) resultObject.get("series")).iterator();

        while(seriesIterator.hasNext()) {
          JSONObject seriesObject = (JSONObject) seriesIterator.next();

          if(seriesObject.get("tags") == null) {
            if (cmonLog.debugLevel >= 1)
              cmonLog.debugLog(className, "parse", "", "", "tag object is not present in = " + json);

            cmonLog.errorLog(className, "parse", "", "", "tag object is not present in = " + json);
            // continue skips only this series; the remaining series in the same result are still
            // processed.
            continue;
          }

          JSONObject tagsObject = (JSONObject) seriesObject.get("tags");
          if(tagsObject.get("env") == null || tagsObject.get("org") == null || tagsObject.get("region") == null) {
            if (cmonLog.debugLevel >= 1)
              cmonLog.debugLog(className, "parse", "", "", "Ignoring object because env,org or  region value is not present in = " + json);

            cmonLog.errorLog(className, "parse", "", "", "Ignoring object because env,org or  region value is not present in = " + json);
            continue;
          }

            //Vector name format = env_org_region
          String strVectorName = "";
          // With env "prod", org "sampleorg", region "us-east-1" and separator "_", the key is
          // "prod_sampleorg_us-east-1". Two series with the same tags share a key.
          strVectorName = tagsObject.get("env") + strVectorSeparator + tagsObject.get("org") + strVectorSeparator + tagsObject.get("region");

          if (cmonLog.debugLevel >= 1)
            cmonLog.debugLog(className, "parse", "", "", "Vector name = " + strVectorName);

          if(seriesObject.get("values") == null) {
            if (cmonLog.debugLevel >= 1)
              cmonLog.debugLog(className, "parse", "", "", "Ignoring object because value array is not present in = " + json);

            cmonLog.errorLog(className, "parse", "", "", "Ignoring object because value array is not present in = " + json);
            continue;
          }


          DataModel dataModel = new DataModel();
          // For rows [t, 16.97] and [t, 99.97], only 99.97 ends up in the model. Index 1 is the
          // second column, after the time.
          JSONArray valuesArray  = (JSONArray)seriesObject.get("values");
          // Only the last entry of the values array is used
          JSONArray tempValueArray = (JSONArray)valuesArray.get(valuesArray.size() - 1);
          // An empty values array makes the index above -1, which throws; the catch block then
          // returns false for the whole parse.
          if(tempValueArray.get(1) == null) {
            if (cmonLog.debugLevel >= 1)
              cmonLog.debugLog(className, "parse", "", "", "value getting null from 'values' JSONArray so setting NaN.");
            dataModel.setTransactions(Double.NaN);
          }else
            dataModel.setTransactions(Double.parseDouble(tempValueArray.get(1).toString()));

          if (cmonLog.debugLevel >= 1)
            cmonLog.debugLog(className, "parse", "", "", "Vector name = " + strVectorName + ", Model = " + dataModel.getTransactions());

          // put replaces any earlier model stored under the same key, so the last series with a
          // given env, org and region wins.
          dataModels.put(strVectorName, dataModel);
        }
      }

      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parse", "", "", "Model Map = " + dataModels);

      return true;
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing output = " + json, e);
      return false;
    }

  }
}

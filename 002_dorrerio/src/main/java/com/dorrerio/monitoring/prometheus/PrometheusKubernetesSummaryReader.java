/*
 * Builds a Prometheus range-vector query URL from the exporter configuration, sends it, and turns
 * the JSON reply into entries of vectorDataMap. The URL is the base and middle URL, then a
 * selector made of the metric-name regex and any label filters, then an interval window in
 * seconds. metricURLParse must run before parseAndSetData, because completeUrl is the state both
 * methods share. metricURLParse appends to the same builder without clearing it, so each further
 * call adds another selector to it. parseAndSetData checks the reply status and passes each result
 * vector to the PrometheusJSONDataParser method chosen by exporter type.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Class: PrometheusKubernetesSummaryReader provide data and vector for Kubernetes and prometheus 
 * exporter.
 * 
 */
public class PrometheusKubernetesSummaryReader extends PrometheusDataReader {
	
  private final String className = "PrometheusKubernetesSummaryReader";
  /**
   * Filled by metricURLParse and read by parseAndSetData for the request and its log messages.
   */
  StringBuilder completeUrl = new StringBuilder();
  
  public PrometheusKubernetesSummaryReader() {
  }
  
  @Override
  protected boolean metricURLParse() {

    try {
      // A '*' in the configured metric becomes the regex '.*', so "kube_pod*" gives
      // {__name__=~"kube_pod.*".
      completeUrl.append(proConfiguration.getBaseRequestURL())
              .append(proConfiguration.getMiddleURL()).append("{__name__=~\"")
              .append(proConfiguration.getConfigMetric().replace("*", ".*"))
              .append("\"");

      if (proConfiguration.getPositiveFilterList() != null) { // positive filters
        // getVectorWiseURL returns null when it fails; the next append then throws, and the catch
        // below turns that into a false result.
        completeUrl = getVectorWiseURL(completeUrl, proConfiguration.getPositiveFilterList(), PrometheusConfiguration.POSITIVE_FILTER);
      }
      if (proConfiguration.getNegativeFilterList() != null) { // negative filters
        completeUrl = getVectorWiseURL(completeUrl, proConfiguration.getNegativeFilterList(), PrometheusConfiguration.NEGATIVE_FILTER);
      }

      completeUrl.append("}");
      // The interval is in milliseconds and integer division truncates it, so 60000 gives [60s],
      // 1500 gives [1s] and anything under 1000 gives [0s].
      completeUrl.append("[" + (proConfiguration.getInterval() / 1000) + "s]");

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "metricURLParse", "", "", "URL= " + completeUrl + ", for Exporter [" + proConfiguration.getExporterType() + "]");
      }
      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "metricURLParse", "", "", "Exception occured to make URL" , ex);
      return false;
    }
  }

  /**
   * Adds one label matcher per filter entry of the form key=values, using =~ for POSITIVE_FILTER
   * and !~ for any other type. For example, pod=xyz,abc as a negative filter becomes
   * ,pod!~"xyz|abc". Returns the same builder that was passed in, or null if an entry cannot be
   * parsed.
   */
  private StringBuilder getVectorWiseURL(StringBuilder completeUrl, ArrayList<String> filterList, byte filterType) {
    try {
      if (cmonLog.debugLevel >= CmonLog.DEBUG) { 
        cmonLog.debugLog(className, "getVectorWiseURL", "", "", "Filter List " + filterList);
      }
      for (String data : filterList) {
        completeUrl.append(",");
        // Only the text before the first '=' is the key; an entry with no '=' makes the value
        // lookup below throw, which ends in the null return.
        String vectorKey = data.split("=")[0];
        completeUrl.append(vectorKey);
        if (filterType == PrometheusConfiguration.POSITIVE_FILTER) {
          completeUrl.append("=~\"");
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "getVectorWiseURL", "", "", "Applied Positive filter for vectorKey = " + vectorKey);
          }
        } else {
          completeUrl.append("!~\"");
          if (cmonLog.debugLevel >= CmonLog.DEBUG) {
            cmonLog.debugLog(className, "getVectorWiseURL", "", "", "Applied Negative filter for vectorKey = " + vectorKey);
          }
        }
        completeUrl.append(data.split("=")[1].replace(",", "|")// for multi list values in Filter Ex: pod=xyz,abc,moon --> pod=xyz|abc|moon
                .replace("*", ".*"))// filter has * then apply .* -> '*' -->'.*'
                .append("\"");
      }
      return completeUrl;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "getVectorWiseURL", "", "", "Exception", ex);
      return null;
    }
  }

  @Override
  protected boolean parseAndSetData() {
    try {

      // A new map on each call, so vectors from an earlier poll never stay in the result.
      vectorDataMap = new HashMap<>();
      PrometheusJSONDataParser proDataParser = new PrometheusJSONDataParser();
      long startTime = System.currentTimeMillis();// to check response time calculation time consume by operation 
      String responseFromNP = monitor_2.sendRequestToServer(completeUrl.toString());
      if (responseFromNP == null || responseFromNP.equals("")) {
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Error to get Response from URL = " + completeUrl);
        return false;
      }

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "parseAndSetData", "", "", "Exporter [" + proConfiguration.getExporterType() + "] URL [" + completeUrl + "] Response = " + responseFromNP);
      }

      JSONObject responseAsJsonObject = (JSONObject) monitor_2.getJSONObject(responseFromNP);
      if (responseAsJsonObject == null || responseAsJsonObject.isEmpty()) {
        cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + responseFromNP + " hence excluding this response");
        return false;
      }

      if (cmonLog.debugLevel >= CmonLog.DEBUG) {
        cmonLog.debugLog(className, "parseAndSetData", "", "", "Time taken (" + (System.currentTimeMillis() - startTime) + " ms) to get Response from Prometheus Server and convert it to JSONObject for URL = " + completeUrl);
      }

      // A reply with no status key throws here and ends in the catch, which returns false.
      String statusOfResult = responseAsJsonObject.get("status").toString();
      if (statusOfResult != null && statusOfResult.equalsIgnoreCase("success")) {
        JSONObject key = (JSONObject) responseAsJsonObject.get("data");
        JSONArray value = (JSONArray) key.get("result");
        Iterator<?> vectorIterator = value.iterator();
        // The exporter type is matched case-insensitively: OverallSummary and NamespaceSummary
        // each use their own parser method, the latter with the vector separator, and every other
        // type is treated as deployment or pod data and gets the whole configuration.
        if (proConfiguration.getExporterType().equalsIgnoreCase("OverallSummary")) {
          while (vectorIterator.hasNext()) {
            JSONObject vectorData = (JSONObject) vectorIterator.next();
            proDataParser.parseAndSetProMetrics(vectorData, vectorDataMap, proConfiguration.getExporterType(), cmonLog, proConfiguration.getBaseRequestURL());
          }
        } else if (proConfiguration.getExporterType().equalsIgnoreCase("NamespaceSummary")) {
          while (vectorIterator.hasNext()) {
            JSONObject vectorData = (JSONObject) vectorIterator.next();
            proDataParser.parseAndSetNodeMetrics(vectorData, vectorDataMap, proConfiguration.getExporterType(), cmonLog, proConfiguration.getBaseRequestURL(), proConfiguration.getVectorSeperator());
          }
        } else {
          while (vectorIterator.hasNext()) {
            JSONObject vectorData = (JSONObject) vectorIterator.next();
            proDataParser.parseAndSetDeploymentPods(vectorData, vectorDataMap, proConfiguration, cmonLog);
          }
        }
      } else {
        // Any status other than success is logged with the URL and fails the poll, and no vectors
        // are parsed.
        cmonLog.errorLog(className, "parseAndSetData", "", "", "status of URL : '" + completeUrl + "' is " + statusOfResult);
        return false;
      }
      return true;
    } catch (Exception ex) {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occurs in exporter Type - " + proConfiguration.getExporterType(), ex);
      return false;
    }
  }
}

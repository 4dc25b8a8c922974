/*
 * Fetches one Prometheus response for a URL through the monitor reference and parses it as a JSON
 * object. It then attaches this reader's metric configuration to the parsed object and appends the
 * result to a list the caller supplies. The Boolean result is true only when the response was
 * non-empty, parsed and stored. SetJsonResponseList must be called before call(). Otherwise the
 * add throws inside the try and the task returns false.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrometheusDataReaderService implements Callable<Boolean> {
  private String className = "PrometheusDataReaderService";
  private String url;
  private cm_prometheus_monitor cm_prometheus_monitor_ref;
  private JSONObject metricConfig = null;
  private ArrayList<JSONObject> jsonResponseList = null;
  private CmonLog cmonLog = null;

  /**
   * @param jsonResponseList the jsonResponseList to set
   */
  void SetJsonResponseList(ArrayList<JSONObject> jsonResponseList) {
    this.jsonResponseList = jsonResponseList;
  }

  PrometheusDataReaderService(String url, cm_prometheus_monitor cm_prometheus_monitor_ref, JSONObject metricConfig, CmonLog cmonLog) {
    this.url = url;
    this.cm_prometheus_monitor_ref = cm_prometheus_monitor_ref;
    this.metricConfig = metricConfig;
    this.cmonLog = cmonLog;
  }

  @Override
  public Boolean call() throws Exception {
    long startTS = System.currentTimeMillis();
    String reponse = cm_prometheus_monitor_ref.sendRequestToServer(url);
    cmonLog.debugLog(className, "call", "", "", "Time taken (" + (System.currentTimeMillis() - startTS) + " ms) to get Response from Prometheus Server for URL (" + url + ")");

    // An empty response string counts as a failure, and no parse is attempted.
    if (reponse.equals("")) return false;
    
    try {
      JSONParser jsonParser = new JSONParser();
      long start = System.currentTimeMillis();
      JSONObject temp = (JSONObject) jsonParser.parse(reponse);
      // The metric configuration travels with the parsed response under the "config" key, so each
      // list entry carries the settings it was fetched for.
      temp.put("config", metricConfig);
      cmonLog.debugLog(className, "call", "", "", "Time taken (" + (System.currentTimeMillis() - start) + " ms) to get convert String Response to JSONObject for URL (" + url + ")");
      jsonResponseList.add(temp);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
}

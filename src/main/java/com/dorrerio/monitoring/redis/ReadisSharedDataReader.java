/*
 * Fetches one JSON response from the configured REST URL, first forcing an interval=1sec query
 * parameter. It then turns the newest entry of the response's "intervals" array into a
 * ReadisSharedModel and stores it under the key "custom" in the caller's map. getAndSetData builds
 * the URL and calls sendRequestToServer and getJSONObject from RedisRestAbstractDataReader, then
 * hands the parsed object to parseAndSetData. Both methods catch any exception, log it through the
 * CmonLog given to the constructor, and return false instead of throwing.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ReadisSharedDataReader extends RedisRestAbstractDataReader {

  /**
   * Passed as the source tag on every log call in this class.
   */
  private String className = "ReadisSharedDataReader";
  private CmonLog cmonlog;
  private String URL = null;
   /**
    * Supplies the endpoint; getUrl is read afresh on each call, so a changed configuration takes
    * effect on the next poll.
    */
   private Redis_configurtion configuration = null;
  
  /**
   * Only stores its arguments; no request is sent until getAndSetData runs.
   */
  public ReadisSharedDataReader(Redis_configurtion configuration, CmonLog cmonlog) {
    this.configuration =configuration;
    this.cmonlog = cmonlog;
  }

  /**
   * Returns true only when the response converts to a non-empty JSON object and parseAndSetData
   * succeeds. For example, a URL ending in /stats becomes /stats?interval=1sec, and one ending in
   * ?db=1 becomes ?db=1&interval=1sec.
   */
  @Override
  public boolean getAndSetData(HashMap<String, Model> dataValuesMap) {
    cmonlog.debugLogAlways(className, "getAndSetData", "", "", "Method called. Request URL = " + configuration.getUrl());

    try {
      String data;
      String url = configuration.getUrl();

      // This is a plain substring test. If "interval=1sec" appears anywhere in the URL it is used
      // unchanged; otherwise "interval=1sec" is appended to the configured URL after "?", or after
      // "&" when the URL already has a query.
      if (!url.contains("interval=1sec")) {

        // If intervals are not found in URL then append interval=1sec parameter in URL
        url = configuration.getUrl() + (url.contains("?") ? "&" : "?") + "interval=1sec";
      }

      cmonlog.debugLogAlways(className, "getAndSetData", "", "", "Final URL = " + url);

      // Any exception thrown by the request or by the JSON conversion is caught below; a null or
      // empty result is handled by the check that follows.
      data = sendRequestToServer(url);
      JSONObject json = getJSONObject(data);

      // If response is not converted into json then do not process data
      if (json == null || json.isEmpty()) {
        cmonlog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + json + " hence excluding this response");
        return false;
      }
      // parseAndSetData will put data in map
      return parseAndSetData(json, dataValuesMap);
    } catch (Exception e) {
      cmonlog.debugLogStackTrace(className, "getData", "", "", "Exception in getting data : ", e);
      return false;
    }
  }

  /**
   * Expects "intervals" to be a non-empty array of objects. A missing key fails on size(), and an
   * empty array asks for index -1. Both cases end in the catch, return false, and leave the map
   * already cleared.
   */
  @Override
  public boolean parseAndSetData(JSONObject json, HashMap<String, Model> dataValuesMap) {
    try {
      ReadisSharedModel model;
      // Cleared before any parsing, so a model from an earlier call never survives, even when this
      // parse fails.
      dataValuesMap.clear();
      
      JSONArray arry = (JSONArray) json.get("intervals");
      cmonlog.debugLog(className, "parseAndSetData", "", "", "json array length legth = "+ arry.size());
      // Only the latest interval is used
      JSONObject jo = (JSONObject) arry.get(arry.size()-1);

      cmonlog.debugLogAlways(className, "parseAndSetData", "", "", "Last json object of shared data = " + jo);
      
      // A fresh model for each call. Fields with no key read below, such as last_save_time and
      // used_memory_rss, stay 0.
      model = new ReadisSharedModel();
      
      // jo.get returns null both for an absent key and for a JSON null, so either case leaves the
      // model field at 0. Values go through toString and then parseDouble, so JSON numbers and
      // numeric strings both work. A non-numeric value throws and aborts the whole parse.
      if (jo.get("aof_rewrite_inprog") != null)
        model.setAof_rewrite_inprog(Double.parseDouble(jo.get("aof_rewrite_inprog").toString()));

      if (jo.get("avg_ttl") != null)
        model.setAvg_ttl(Double.parseDouble(jo.get("avg_ttl").toString()));

      if (jo.get("blocked_clients") != null)
        model.setBlocked_clients(Double.parseDouble(jo.get("blocked_clients").toString()));
      
      if (jo.get("connected_clients") != null)
        model.setConnected_clients(Double.parseDouble(jo.get("connected_clients").toString()));
      
      if (jo.get("evicted_objects") != null)
        model.setEvicted_objects(Double.parseDouble(jo.get("evicted_objects").toString()));
      
      if (jo.get("expired_objects") != null)
        model.setExpired_objects(Double.parseDouble(jo.get("expired_objects").toString()));
      
      if (jo.get("no_of_keys") != null)
        model.setNo_of_keys(Double.parseDouble(jo.get("no_of_keys").toString()));
      
      //CPU
      if (jo.get("fork_cpu_system") != null)
        model.setFork_cpu_system(Double.parseDouble(jo.get("fork_cpu_system").toString()));
      
      if (jo.get("fork_cpu_user") != null)
        model.setFork_cpu_user(Double.parseDouble(jo.get("fork_cpu_user").toString()));
      
     // Network
      if (jo.get("instantaneous_input_kbps") != null)
        model.setInstantaneous_input_kbps(Double.parseDouble(jo.get("instantaneous_input_kbps").toString()));
      
      if (jo.get("instantaneous_output_kbps") != null)
        model.setInstantaneous_output_kbps(Double.parseDouble(jo.get("instantaneous_output_kbps").toString()));
      
      // Memory
      if (jo.get("mem_frag_ratio") != null)
        model.setMem_frag_ratio(Double.parseDouble(jo.get("mem_frag_ratio").toString()));
      
      if (jo.get("mem_size_lua") != null)
        model.setMem_size_lua(Double.parseDouble(jo.get("mem_size_lua").toString()));
      
      if (jo.get("used_memory") != null)
        model.setUsed_memory(Double.parseDouble(jo.get("used_memory").toString()));
      
      if (jo.get("used_memory_peak") != null)
        model.setUsed_memory_peak(Double.parseDouble(jo.get("used_memory_peak").toString()));
      
      //Other
      if (jo.get("pubsub_patterns") != null)
        model.setPubsub_patterns(Double.parseDouble(jo.get("pubsub_patterns").toString()));

      if (jo.get("pubsub_channels") != null)
        model.setPubsub_channels(Double.parseDouble(jo.get("pubsub_channels").toString()));

      if (jo.get("rdb_changes_since_last_save") != null)
        model.setRdb_changes_since_last_save(Double.parseDouble(jo.get("rdb_changes_since_last_save").toString()));
      
      //Stats
      if (jo.get("read_hits") != null)
        model.setRead_hits(Double.parseDouble(jo.get("read_hits").toString()));

      if (jo.get("read_misses") != null)
        model.setRead_misses(Double.parseDouble(jo.get("read_misses").toString()));

      if (jo.get("write_hits") != null)
        model.setWrite_hits(Double.parseDouble(jo.get("write_hits").toString()));

      if (jo.get("write_misses") != null)
        model.setWrite_misses(Double.parseDouble(jo.get("write_misses").toString()));
      
      //CPU USAGE
      if (jo.get("shard_cpu_system") != null)
        model.setShard_cpu_system(Double.parseDouble(jo.get("shard_cpu_system").toString()));

      if (jo.get("shard_cpu_user") != null)
        model.setShard_cpu_user(Double.parseDouble(jo.get("shard_cpu_user").toString()));
      
      if (jo.get("total_req") != null)
        model.setTotal_req(Double.parseDouble(jo.get("total_req").toString()));
      
      if (jo.get("sync_full") != null)
        model.setSync_full(Double.parseDouble(jo.get("sync_full").toString()));
      
      if (jo.get("sync_partial_err") != null)
        model.setSync_partial_err(Double.parseDouble(jo.get("sync_partial_err").toString()));
      
     if (jo.get("sync_partial_ok") != null)
       model.setSync_partial_ok(Double.parseDouble(jo.get("sync_partial_ok").toString()));
      
   
      // The model is the only entry written, and "custom" is the key it is found under.
      dataValuesMap.put("custom", model);
      
      return true;
    } catch (Exception e) {
      cmonlog.debugLogStackTrace(className, "parseAndSetData", "", "", "Exception in parsing json responce for url = " + URL, e);
      return false;
    }
  }
}

/*
 * Polls a metrics URL with an interval=1sec query and turns the newest sample into a single model
 * for the caller's map. getAndSetData builds the URL, fetches it through the inherited
 * sendRequestToServer, rejects a null or empty JSON reply, then hands off to parseAndSetData.
 * parseAndSetData takes the last element of "intervals", copies each numeric field it finds into a
 * RedisBdbsModel and stores that under "custom". Both methods log exceptions and report failure as
 * false instead of throwing. The constructor does not call initialize, so the base class's
 * configuration and logger must be set through it before getAndSetData runs.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Reads one metrics response and stores the last interval's values in a RedisBdbsModel under the
 * key "custom".
 */
public class RedisNodesDataReader extends RedisRestAbstractDataReader {
  /**
   * Passed as the class name in every log call made from this class.
   */
  private String className = "RedisNodesDataReader";
  /**
   * Logger for both methods here. sendRequestToServer logs through the base class's own logger,
   * which initialize sets.
   */
  private CmonLog cmonlog;
  /**
   * Read only in getAndSetData, as the source of the request URL.
   */
  private Redis_configurtion configuration = null;
  /**
   * Holds this same object, so calls through it reach the inherited sendRequestToServer.
   */
  RedisRestAbstractDataReader abstractDataRader = null;

  public RedisNodesDataReader(Redis_configurtion configuration, CmonLog cmonlog) {
    this.configuration = configuration;
    this.cmonlog = cmonlog;
    this.abstractDataRader = this;
  }

  /**
   * Because the model is stored only after the last field is read, one malformed value discards
   * every other value from the same response.
   */
  @Override
  public boolean parseAndSetData(JSONObject jsonObject, HashMap<String, Model> modelData) {
    try {
      // Cleared first, so the entries from an earlier call never survive. If parsing then fails,
      // the map is left empty.
      modelData.clear();

      // Throws ClassCastException if "intervals" is not an array, and NullPointerException later
      // if it is absent. Both are caught below.
      JSONArray intervals = (JSONArray)jsonObject.get("intervals");

      // For an array of 5 samples this reads index 4. An empty array asks for index -1, which
      // throws and makes the call return false.
      JSONObject intervalObj = (JSONObject)intervals.get(intervals.size() - 1);// Get the last element of the intervals array.
      
      // A fresh model on each call, so no value from an earlier response can carry over into this
      // one.
      RedisBdbsModel redisBdbsModel = new RedisBdbsModel();
      
      // Every key present is copied; an absent key keeps the model's default.
      if (intervalObj.get("avg_latency") != null) {
        // Goes through toString so that both whole and decimal JSON numbers parse. A non-numeric
        // string throws NumberFormatException.
        redisBdbsModel.setAvg_latency(Double.parseDouble(intervalObj.get("avg_latency").toString()));
      }
      if (intervalObj.get("write_res") != null) {
        redisBdbsModel.setWrite_res(Double.parseDouble(intervalObj.get("write_res").toString()));
      }
      if (intervalObj.get("write_req") != null) {
        redisBdbsModel.setWrite_req(Double.parseDouble(intervalObj.get("write_req").toString()));
      }
      if (intervalObj.get("write_misses") != null) {
        redisBdbsModel.setWrite_misses(Double.parseDouble(intervalObj.get("write_misses").toString()));
      }
      if (intervalObj.get("write_hits") != null) {
        redisBdbsModel.setWrite_hits(Double.parseDouble(intervalObj.get("write_hits").toString()));
      }
      // Stored as a double, so integer counts above 2^53 lose precision. For example,
      // 9007199254740993 parses to 9007199254740992.
      if (intervalObj.get("used_memory") != null) {
        redisBdbsModel.setUsed_memory(Double.parseDouble(intervalObj.get("used_memory").toString()));
      }
      if (intervalObj.get("total_res") != null) {
        redisBdbsModel.setTotal_res(Double.parseDouble(intervalObj.get("total_res").toString()));
      }
      if (intervalObj.get("total_req") != null) {
        redisBdbsModel.setTotal_req(Double.parseDouble(intervalObj.get("total_req").toString()));
      }
      if (intervalObj.get("total_connections_received") != null) {
        redisBdbsModel.setTotal_connections_received(Double.parseDouble(intervalObj.get("total_connections_received").toString()));
      }
      if (intervalObj.get("shard_cpu_user") != null) {
        redisBdbsModel.setShard_cpu_user(Double.parseDouble(intervalObj.get("shard_cpu_user").toString()));
      }
      if (intervalObj.get("shard_cpu_system") != null) {
        redisBdbsModel.setShard_cpu_system(Double.parseDouble(intervalObj.get("shard_cpu_system").toString()));
      }
      if (intervalObj.get("read_res") != null) {
        redisBdbsModel.setRead_res(Double.parseDouble(intervalObj.get("read_res").toString()));
      }
      if (intervalObj.get("read_req") != null) {
        redisBdbsModel.setRead_req(Double.parseDouble(intervalObj.get("read_req").toString()));
      }
      if (intervalObj.get("read_misses") != null) {
        redisBdbsModel.setRead_misses(Double.parseDouble(intervalObj.get("read_misses").toString()));
      }
      if (intervalObj.get("read_hits") != null) {
        redisBdbsModel.setRead_hits(Double.parseDouble(intervalObj.get("read_hits").toString()));
      }
      if (intervalObj.get("pubsub_patterns") != null) {
        redisBdbsModel.setPubsub_patterns(Double.parseDouble(intervalObj.get("pubsub_patterns").toString()));
      }
      if (intervalObj.get("pubsub_channels") != null) {
        redisBdbsModel.setPubsub_channels(Double.parseDouble(intervalObj.get("pubsub_channels").toString()));
      }
      if (intervalObj.get("other_res") != null) {
        redisBdbsModel.setOther_res(Double.parseDouble(intervalObj.get("other_res").toString()));
      }
      if (intervalObj.get("other_req") != null) {
        redisBdbsModel.setOther_req(Double.parseDouble(intervalObj.get("other_req").toString()));
      }
      if (intervalObj.get("no_of_keys") != null) {
        redisBdbsModel.setNo_of_keys(Double.parseDouble(intervalObj.get("no_of_keys").toString()));
      }
      if (intervalObj.get("monitor_sessions_count") != null) {
        redisBdbsModel.setMonitor_sessions_count(Double.parseDouble(intervalObj.get("monitor_sessions_count").toString()));
      }
      if (intervalObj.get("avg_other_latency") != null) {
        redisBdbsModel.setAvg_other_latency(Double.parseDouble(intervalObj.get("avg_other_latency").toString()));
      }
      if (intervalObj.get("conns") != null) {
        redisBdbsModel.setConns(Double.parseDouble(intervalObj.get("conns").toString()));
      }
      if (intervalObj.get("egress_bytes") != null) {
        redisBdbsModel.setEgress_bytes(Double.parseDouble(intervalObj.get("egress_bytes").toString()));
      }
      if (intervalObj.get("evicted_objects") != null) {
        redisBdbsModel.setEvicted_objects(Double.parseDouble(intervalObj.get("evicted_objects").toString()));
      }
      if (intervalObj.get("expired_objects") != null) {
        redisBdbsModel.setExpired_objects(Double.parseDouble(intervalObj.get("expired_objects").toString()));
      }
      if (intervalObj.get("fork_cpu_system") != null) {
        redisBdbsModel.setFork_cpu_system(Double.parseDouble(intervalObj.get("fork_cpu_system").toString()));
      }
      if (intervalObj.get("fork_cpu_user") != null) {
        redisBdbsModel.setFork_cpu_user(Double.parseDouble(intervalObj.get("fork_cpu_user").toString()));
      }
      if (intervalObj.get("ingress_bytes") != null) {
        redisBdbsModel.setIngress_bytes(Double.parseDouble(intervalObj.get("ingress_bytes").toString()));
      }
      if (intervalObj.get("instantaneous_ops_per_sec") != null) {
        redisBdbsModel.setInstantaneous_ops_per_sec(Double.parseDouble(intervalObj.get("instantaneous_ops_per_sec").toString()));
      }
      if (intervalObj.get("main_thread_cpu_system") != null) {
        redisBdbsModel.setMain_thread_cpu_system(Double.parseDouble(intervalObj.get("main_thread_cpu_system").toString()));
      }
      if (intervalObj.get("main_thread_cpu_user") != null) {
        redisBdbsModel.setMain_thread_cpu_user(Double.parseDouble(intervalObj.get("main_thread_cpu_user").toString()));
      }
      // A ratio such as 1.25 parses unchanged. Because the value is parsed from its string form,
      // an integer such as 2 becomes 2.0.
      if (intervalObj.get("mem_frag_ratio") != null) {
        redisBdbsModel.setMem_frag_ratio(Double.parseDouble(intervalObj.get("mem_frag_ratio").toString()));
      }
      if (intervalObj.get("mem_size_lua") != null) {
        redisBdbsModel.setMem_size_lua(Double.parseDouble(intervalObj.get("mem_size_lua").toString()));
        
      }
      
      // Always replaces the single "custom" entry. It is written even when none of the listed keys
      // matched.
      modelData.put("custom", redisBdbsModel);
      
      // Reached only when every present field parsed and the entry was stored.
      return true;
    } catch (Exception exp) {
      // Failures are logged at debug level with the stack trace. The caller sees only the false
      // result.
      cmonlog.debugLogStackTrace(className, "parseAndSetData", "", "", "Exception in parsing json responce for url = ", exp);
      return false;
    }
    
    
  }
  
  /**
   * Returns false on a transport failure or an empty reply. In those cases modelData is left as it
   * was, unlike a parse failure, which empties it.
   */
  @Override
  public boolean getAndSetData(HashMap<String, Model> modelData) {
    try {
      JSONObject jsonObject = getJSONObject(abstractDataRader.sendRequestToServer(configuration.getUrl() + (configuration.getUrl().contains("?") ? "&" : "?") + "interval=1sec"));
      // A null reply (non-200 status or request failure) or an empty JSON object is rejected
      // before parsing. This leaves modelData unchanged.
      if (jsonObject == null || jsonObject.isEmpty()) {
        // The message includes the rejected object, which prints as "null" when no reply came
        // back.
        cmonlog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + jsonObject + " hence excluding this response");
        return false;
      }
      // parseAndSetData clears and refills modelData itself, so this method does no bookkeeping on
      // the map.
      return parseAndSetData(jsonObject, modelData);
    } catch (Exception exception) {
      // Catches failures from building the URL, sending the request or converting the reply. Those
      // failures surface only as a false result.
      cmonlog.debugLogStackTrace(className, "getData", "", "", "Exception in getting data : ", exception);
      return false;
    }
  }
}

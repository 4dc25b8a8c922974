/*
 * Turns a JSON stats response into one shard model stored in the caller's map under the key
 * custom. parseAndSetData takes the intervals array, keeps only its last element, and copies each
 * numeric field it knows from it into a model the reader creates once and reuses on every call.
 * The map is emptied first and the model is added only after every field is read, so a failure
 * leaves the map empty, and the exception is logged and rethrown. Because the same model instance
 * is put back each time, a map entry kept from an earlier call changes when the reader parses
 * again.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RedisShardDataReader extends RedisRestAbstractDataReader
{
  /**
   * Class label passed to every log call from this reader.
   */
  private String className = "ReadisSharedDataReader";
  /**
   * Logger whose debugLevel gates each debug message; it must not be null, since parseAndSetData
   * reads it before anything else.
   */
  private CmonLog cmonLog;
  private RedisShardModel model = null;

  public RedisShardDataReader(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
    model = new RedisShardModel();

  }

  /**
   * Precondition: json holds an intervals array with at least one element. A missing key leaves
   * arr null and throws NullPointerException at the size call, a non-array value throws
   * ClassCastException, and an empty array throws IndexOutOfBoundsException at get(-1); each is
   * logged and rethrown.
   */
  @Override
  public void parseAndSetData(JSONObject json, HashMap<String, Model> list) throws Exception
  {
    if(cmonLog.debugLevel >= CmonLog.ERROR) 
      cmonLog.debugLog(className, "parseAndSetData", "", "", "method called");

    try
    {      
      // Emptied before anything is parsed, so entries from an earlier call never survive, whether
      // this call succeeds or fails.
      list.clear();
      JSONArray arr = (JSONArray)json.get("intervals");    
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseAndSetData", "", "", "json array length legth = " + arr.size());
      // Only the most recent interval is reported
      JSONObject lastJsonInArray = (JSONObject) arr.get(arr.size() - 1);

      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, "parseAndSetData", "", "", "Last json object of shared data = " + lastJsonInArray);

      // Called before any setter because the same model object serves every call; each setter
      // below runs only when its key is present, so an absent key leaves whatever clear left in
      // that field.
      model.clear();


      // Every field follows one pattern: skip when the key is absent or JSON null, else parse the
      // value's text as a double, so a Long 42 becomes 42.0, a Double 0.5 stays 0.5 and a numeric
      // string also works, while non-numeric text throws NumberFormatException.
      if(lastJsonInArray.get("aof_rewrite_inprog") != null)
        model.setAof_rewrite_inprog(Double.parseDouble(lastJsonInArray.get("aof_rewrite_inprog").toString()));

      if(lastJsonInArray.get("avg_ttl") != null)
        model.setAvg_ttl(Double.parseDouble(lastJsonInArray.get("avg_ttl").toString()));

      if(lastJsonInArray.get("blocked_clients") != null)
        model.setBlocked_clients(Double.parseDouble(lastJsonInArray.get("blocked_clients").toString()));

      if(lastJsonInArray.get("connected_clients") != null)
        model.setConnected_clients(Double.parseDouble(lastJsonInArray.get("connected_clients").toString()));

      if(lastJsonInArray.get("evicted_objects") != null)
        model.setEvicted_objects(Double.parseDouble(lastJsonInArray.get("evicted_objects").toString()));

      if(lastJsonInArray.get("expired_objects") != null)
        model.setExpired_objects(Double.parseDouble(lastJsonInArray.get("expired_objects").toString()));

      if(lastJsonInArray.get("no_of_keys") != null)
        model.setNo_of_keys(Double.parseDouble(lastJsonInArray.get("no_of_keys").toString()));
      
      if(lastJsonInArray.get("fork_cpu_system") != null)
        model.setFork_cpu_system(Double.parseDouble(lastJsonInArray.get("fork_cpu_system").toString()));
      
      if(lastJsonInArray.get("fork_cpu_user") != null)
        model.setFork_cpu_user(Double.parseDouble(lastJsonInArray.get("fork_cpu_user").toString()));
      
      if(lastJsonInArray.get("instantaneous_input_kbps") != null)
        model.setInstantaneous_input_kbps(Double.parseDouble(lastJsonInArray.get("instantaneous_input_kbps").toString()));
      
      if(lastJsonInArray.get("instantaneous_output_kbps") != null)
        model.setInstantaneous_output_kbps(Double.parseDouble(lastJsonInArray.get("instantaneous_output_kbps").toString()));
      
      if(lastJsonInArray.get("mem_frag_ratio") != null)
        model.setMem_frag_ratio(Double.parseDouble(lastJsonInArray.get("mem_frag_ratio").toString()));
      
      if(lastJsonInArray.get("mem_size_lua") != null)
        model.setMem_size_lua(Double.parseDouble(lastJsonInArray.get("mem_size_lua").toString()));
      
      if(lastJsonInArray.get("used_memory") != null)
        model.setUsed_memory(Double.parseDouble(lastJsonInArray.get("used_memory").toString()));
      
      if(lastJsonInArray.get("used_memory_peak") != null)
        model.setUsed_memory_peak(Double.parseDouble(lastJsonInArray.get("used_memory_peak").toString()));
      
      if(lastJsonInArray.get("pubsub_patterns") != null)
        model.setPubsub_patterns(Double.parseDouble(lastJsonInArray.get("pubsub_patterns").toString()));
      
      if(lastJsonInArray.get("pubsub_channels") != null)
        model.setPubsub_channels(Double.parseDouble(lastJsonInArray.get("pubsub_channels").toString()));
      
      if(lastJsonInArray.get("rdb_changes_since_last_save") != null)
        model.setRdb_changes_since_last_save(Double.parseDouble(lastJsonInArray.get("rdb_changes_since_last_save").toString()));
      
      if(lastJsonInArray.get("read_hits") != null)
        model.setRead_hits(Double.parseDouble(lastJsonInArray.get("read_hits").toString()));
      
      if(lastJsonInArray.get("read_misses") != null)
        model.setRead_misses(Double.parseDouble(lastJsonInArray.get("read_misses").toString()));
      
      if(lastJsonInArray.get("write_hits") != null)
        model.setWrite_hits(Double.parseDouble(lastJsonInArray.get("write_hits").toString()));
      
      if(lastJsonInArray.get("write_misses") != null)
        model.setWrite_misses(Double.parseDouble(lastJsonInArray.get("write_misses").toString()));
      
      if(lastJsonInArray.get("shard_cpu_system") != null)
        model.setShard_cpu_system(Double.parseDouble(lastJsonInArray.get("shard_cpu_system").toString()));
      
      if(lastJsonInArray.get("shard_cpu_user") != null)
        model.setShard_cpu_user(Double.parseDouble(lastJsonInArray.get("shard_cpu_user").toString()));
      
      if(lastJsonInArray.get("total_req") != null)
        model.setTotal_req(Double.parseDouble(lastJsonInArray.get("total_req").toString()));
      
      if(lastJsonInArray.get("sync_full") != null)
        model.setSync_full(Double.parseDouble(lastJsonInArray.get("sync_full").toString()));
      
      if(lastJsonInArray.get("sync_partial_err") != null)
        model.setSync_partial_err(Double.parseDouble(lastJsonInArray.get("sync_partial_err").toString()));
      
      if(lastJsonInArray.get("sync_partial_ok") != null)
        model.setSync_partial_ok(Double.parseDouble(lastJsonInArray.get("sync_partial_ok").toString()));

        // Put last so the map gains its entry only when every field parsed; the key is always
        // custom, and nothing is replaced since the map was cleared above.
        list.put("custom", model);
    }
    catch(Exception ex)
    {
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in parsing json responce for url = ", ex);
      // The original exception is rethrown after its stack trace is logged, so the caller still
      // decides how to handle the failure.
      throw ex;
    }
  }
}

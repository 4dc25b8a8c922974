/*
 * Fetches database statistics over REST, keeps only the newest one-second interval, and stores it
 * as a RedisBdbsModel under the key custom in the caller's map. getAndSetData adds interval=1sec
 * to the configured URL if it is missing, then sends the request and converts the body to JSON
 * through the inherited sendRequestToServer and getJSONObject. It then hands the object to
 * parseAndSetData. Failures inside either method's try block are logged and turned into a false
 * return.
 */
package com.dorrerio.monitoring.redis;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RedisDdbsDataReader extends RedisRestAbstractDataReader {

	/**
	 * Passed as the class label in each log call here.
	 */
	private String className = "RedisDdbsDataReader";
	private CmonLog cmonlog = null;
	/**
	 * Supplies the request URL; parseAndSetData reads it again only for its error message.
	 */
	private Redis_configurtion configuration = null;
	
	public RedisDdbsDataReader(Redis_configurtion configuration, CmonLog cmonlog) {
		this.configuration = configuration;
		this.cmonlog = cmonlog;
	}
	
	@Override
	public boolean getAndSetData(HashMap<String, Model> map) {
		
		cmonlog.debugLogAlways(className, "getAndSetData", "", "", "Method called. Request URL = " + configuration.getUrl());
		
		try{
			String url = configuration.getUrl();
			// A plain substring test, so a URL already holding interval=1sec anywhere is left as
			// is. Otherwise the parameter is joined with & when a ? exists and with ? when not:
			// base/stats becomes base/stats?interval=1sec, and base/stats?a=b becomes
			// base/stats?a=b&interval=1sec.
			if(!url.contains("interval=1sec"))
				url = configuration.getUrl() + (url.contains("?") ? "&" : "?") + "interval=1sec";
			
			cmonlog.debugLogAlways(className, "getAndSetData", "", "", "Final URL = " + url);
			
			String response = sendRequestToServer(url); 
			
			JSONObject outerjsonObject = getJSONObject(response);
			// A null or empty object stops the call here with false before parseAndSetData runs,
			// so the map keeps whatever it held before.
			if(outerjsonObject == null || outerjsonObject.isEmpty()){
				cmonlog.errorLog(className, "parseAndSetData","", "", "Error in converting response in json " + outerjsonObject + " hence excluding this response");
				return false;
			}
				
			return parseAndSetData(outerjsonObject, map);
		}catch(Exception e){
			// Any failure in building the URL, sending or converting ends here with false and the
			// map untouched. A null URL from the configuration is one example, since it fails at
			// the contains check.
			cmonlog.debugLogStackTrace(className, "getData", "", "", "Exception in getting data : ", e);
			return false;
		}	
	}

	@Override
	public boolean parseAndSetData(JSONObject jsonObject, HashMap<String, Model> map) {
		
		try{
			cmonlog.debugLogAlways(className, "parseAndSetData","", "", "Method called, Interval json Object = " +  jsonObject);
			
			// Clearing first means a later failure leaves the map empty rather than holding the
			// previous sample. This covers a missing intervals key, an empty array and a bad
			// value.
			map.clear();
			
			// The cast assumes intervals is a JSON array. If the key is absent, the size call on
			// the next line throws a NullPointerException, which the catch turns into false.
			JSONArray jsonArray = (JSONArray) jsonObject.get("intervals"); 
			// With an empty array the index used next is -1, so the get throws and the call
			// returns false.
			cmonlog.debugLog(className, "parseAndSetData","", "", "json array length legth = " +  jsonArray.size());
			
			// Only the most recent interval is used
			JSONObject innerJsonArray = (JSONObject) jsonArray.get(jsonArray.size() -1);
			cmonlog.debugLogAlways(className, "parseAndSetData","", "", "Last object of json array = " +  innerJsonArray);
			
			// A fresh model per call, so every metric the interval lacks stays 0 instead of
			// keeping the previous reading.
			RedisBdbsModel model = new RedisBdbsModel();
			
			//avg_latency
			if(innerJsonArray.get("avg_latency") != null)
				model.setAvg_latency(Double.parseDouble(innerJsonArray.get("avg_latency").toString()));
			
			//avg_other_latency
			if(innerJsonArray.get("avg_other_latency") != null)
				model.setAvg_other_latency(Double.parseDouble(innerJsonArray.get("avg_other_latency").toString()));
			
			// Every key follows this pattern: a missing key or a JSON null is skipped, and a
			// present value is turned to text and parsed. Both numbers and numeric strings work,
			// so 12 and "12" both give 12.0. A non-numeric string throws, and the whole sample is
			// dropped.
			if(innerJsonArray.get("write_res") != null)
				model.setWrite_res(Double.parseDouble(innerJsonArray.get("write_res").toString()));
			
			if(innerJsonArray.get("write_req") != null)
				model.setWrite_req(Double.parseDouble(innerJsonArray.get("write_req").toString()));
			
			if(innerJsonArray.get("write_misses") != null)
				model.setWrite_misses(Double.parseDouble(innerJsonArray.get("write_misses").toString()));
			
			if(innerJsonArray.get("write_hits") != null)
				model.setWrite_hits(Double.parseDouble(innerJsonArray.get("write_hits").toString()));
			
			if(innerJsonArray.get("used_memory") != null)
				model.setUsed_memory(Double.parseDouble(innerJsonArray.get("used_memory").toString()));
			
			if(innerJsonArray.get("total_res") != null)
				model.setTotal_res(Double.parseDouble(innerJsonArray.get("total_res").toString()));
			
			if(innerJsonArray.get("total_req") != null)
				model.setTotal_req(Double.parseDouble(innerJsonArray.get("total_req").toString()));
			
			if(innerJsonArray.get("total_connections_received") != null)
				model.setTotal_connections_received(Double.parseDouble(innerJsonArray.get("total_connections_received").toString()));
			
			if(innerJsonArray.get("shard_cpu_user") != null)
				model.setShard_cpu_user(Double.parseDouble(innerJsonArray.get("shard_cpu_user").toString()));
			
			if(innerJsonArray.get("shard_cpu_system") != null)
				model.setShard_cpu_system(Double.parseDouble(innerJsonArray.get("shard_cpu_system").toString()));
			
			if(innerJsonArray.get("read_res") != null)
				model.setRead_res(Double.parseDouble(innerJsonArray.get("read_res").toString()));
			
			if(innerJsonArray.get("read_req") != null)
				model.setRead_req(Double.parseDouble(innerJsonArray.get("read_req").toString()));
			
			if(innerJsonArray.get("read_misses") != null)
				model.setRead_misses(Double.parseDouble(innerJsonArray.get("read_misses").toString()));
			
			if(innerJsonArray.get("read_hits") != null)
				model.setRead_hits(Double.parseDouble(innerJsonArray.get("read_hits").toString()));
			if(innerJsonArray.get("pubsub_patterns") != null)
				model.setPubsub_patterns(Double.parseDouble(innerJsonArray.get("pubsub_patterns").toString()));
			
			if(innerJsonArray.get("pubsub_channels") != null)
				model.setPubsub_channels(Double.parseDouble(innerJsonArray.get("pubsub_channels").toString()));
			
			if(innerJsonArray.get("other_res") != null)
				model.setOther_res(Double.parseDouble(innerJsonArray.get("other_res").toString()));
			
			if(innerJsonArray.get("other_req") != null)
				model.setOther_req(Double.parseDouble(innerJsonArray.get("other_req").toString()));
			
			if(innerJsonArray.get("no_of_keys") != null)
				model.setNo_of_keys(Double.parseDouble(innerJsonArray.get("no_of_keys").toString()));
			
			if(innerJsonArray.get("monitor_sessions_count") != null)
				model.setMonitor_sessions_count(Double.parseDouble(innerJsonArray.get("monitor_sessions_count").toString()));
				
			if(innerJsonArray.get("conns") != null)
				model.setConns(Double.parseDouble(innerJsonArray.get("conns").toString()));
			
			if(innerJsonArray.get("egress_bytes") != null)
				model.setEgress_bytes(Double.parseDouble(innerJsonArray.get("egress_bytes").toString()));
			
			if(innerJsonArray.get("evicted_objects") != null)
				model.setEvicted_objects(Double.parseDouble(innerJsonArray.get("evicted_objects").toString()));
			
			if(innerJsonArray.get("expired_objects") != null)
				model.setExpired_objects(Double.parseDouble(innerJsonArray.get("expired_objects").toString()));
			
			if(innerJsonArray.get("fork_cpu_system") != null)
				model.setFork_cpu_system(Double.parseDouble(innerJsonArray.get("fork_cpu_system").toString()));
			
			if(innerJsonArray.get("fork_cpu_user") != null)
				model.setFork_cpu_user(Double.parseDouble(innerJsonArray.get("fork_cpu_user").toString()));
			
			if(innerJsonArray.get("ingress_bytes") != null)
				model.setIngress_bytes(Double.parseDouble(innerJsonArray.get("ingress_bytes").toString()));
				
			if(innerJsonArray.get("instantaneous_ops_per_sec") != null)
				model.setInstantaneous_ops_per_sec(Double.parseDouble(innerJsonArray.get("instantaneous_ops_per_sec").toString()));
			
			if(innerJsonArray.get("main_thread_cpu_system") != null)
				model.setMain_thread_cpu_system(Double.parseDouble(innerJsonArray.get("main_thread_cpu_system").toString()));
			
			if(innerJsonArray.get("main_thread_cpu_user") != null)
				model.setMain_thread_cpu_user(Double.parseDouble(innerJsonArray.get("main_thread_cpu_user").toString()));
			
			if(innerJsonArray.get("mem_frag_ratio") != null)
				model.setMem_frag_ratio(Double.parseDouble(innerJsonArray.get("mem_frag_ratio").toString()));
			
			if(innerJsonArray.get("mem_size_lua") != null)
				model.setMem_size_lua(Double.parseDouble(innerJsonArray.get("mem_size_lua").toString()));
			
			// Reached only when every present key parsed, so the map ends with exactly one entry,
			// under the key custom.
			map.put("custom", model);
			
		}catch(Exception e){
			// Logs the configured URL, not the one with interval=1sec added.
			cmonlog.debugLogStackTrace(className, "parseAndSetData","", "", "Exception in parsing json responce for url = " + configuration.getUrl(), e);
			return false;
		}
		
		return true;
	}
}

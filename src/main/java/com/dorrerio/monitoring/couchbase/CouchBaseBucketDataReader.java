/*
 * Builds one CouchBaseBucketModel per Couchbase bucket on each call and returns them keyed by
 * bucket name in the inherited vectorDataMap. parseAndSetData first reads the bucket list from the
 * cluster's /pools/default/buckets endpoint and fills each model from that bucket's quota and
 * basicStats objects. It then fetches each bucket's /stats URL in parallel through
 * CouchBaseDataReaderService callables on the shared threadExecuter.
 * parseAndSetExtendedBucketStats merges the averaged sample arrays of each response into the model
 * already in the map. The basic model must be in the map before the merge, because a response
 * whose bucket has no model is dropped. metricSet decides which metrics are read at both stages.
 */
package com.dorrerio.monitoring.couchbase;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CouchBaseBucketDataReader extends CouchBaseDataReader{

	/**
	 * Passed as the class argument of every cmonLog call so log lines name this reader.
	 */
	private final String className = "CouchBaseBucketDataReader";

	@Override
	protected LinkedHashMap<String, Model> parseAndSetData() {
		// Returns the shared vectorDataMap with basic and extended stats merged, or null when the
		// bucket list can't be fetched or parsed, or when any exception escapes.
		cmonLog.debugLog(className, "parseAndSetData", "", "", "method called");
		try {
			//clearing data map for collecting fresh data.
			vectorDataMap.clear();
			// Host and port come from configurationOBJ; this same URL is the base for each
			// bucket's extended stats URL built later.
			String url = "http://"+configurationOBJ.getCouchhBaseHostName()+":"+configurationOBJ.getCouchBasePortNumber()+"/pools/default/buckets";
			
			cmonLog.debugLog(className, "parseAndSetData", "", "", "URL for CouchBase Bucket : " + url);
			
			// A null body or an empty JSON array "[]" both count as a failed read; the URL is
			// recorded through setErrorResponseURL and the cycle yields null.
			String data = cm_couch_base_monitor_ref.sendRequestToServer(genericRestConfig, url, null);
			if(data == null || data.trim().equals("[]")){
				configurationOBJ.setErrorResponseURL(url);
				return null;
			}
			cmonLog.debugLog(className, "parseAndSetData", "", "", "Couchbase Bucket's response : " + data);
			
			// A body that is not a JSON array, or an empty one, is handled like a failed request,
			// and the raw body is logged.
			JSONArray cb_bucket_instances = cm_couch_base_monitor_ref.getJSONArray(data);
			if(cb_bucket_instances == null || cb_bucket_instances.isEmpty()){
				configurationOBJ.setErrorResponseURL(url);
				cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response " + data + " into json from ulr = " + url);
				return null;
			}
			
			Iterator iterator = cb_bucket_instances.iterator();
			String bucketName;
			// Holds one callable per named bucket; its size later sets the thread pool size on the
			// first call.
			List<Callable<String>> listOfCallables = new ArrayList<Callable<String>>();
			while(iterator.hasNext()){
				JSONObject buckets = (JSONObject) iterator.next();
				bucketName = (String) buckets.get("name");
				
				cmonLog.debugLog(className, "parseAndSetData", "", "", "Bucket name = " + bucketName);
				
				Callable<String> callable = null;
				// A bucket without a name gets neither a model nor an extended request, so it is
				// absent from the result.
				if(bucketName == null || bucketName.equals("")){
					cmonLog.errorLog(className, "parseAndSetData", "", "", "bucket name not found for json object = " + buckets + " is = " + bucketName + " hence ignoring the object.");
					continue;
				}else{
					CouchBaseBucketModel cb_bucket_model = new CouchBaseBucketModel();
				
					// quota holds the RAM figures and basicStats the usage counters; each key in
					// metricSet is looked up in quota first, then in basicStats.
					JSONObject quota = (JSONObject) buckets.get("quota");
					JSONObject basicStats = (JSONObject) buckets.get("basicStats");
				
					// A key present in quota but not ram or rawRAM, or present in basicStats but
					// not one of the listed names, is read but sets nothing. A key found in
					// neither object goes to settingNaN.
					for (String metricKey : metricSet){
						//collecting stats under quota object.
						if(quota.get(metricKey) != null)
						{
							//Putting values in Model class
							if(metricKey.equals("ram"))
							{
								// Byte values such as ram, rawRAM, diskUsed, dataUsed and memUsed
								// pass through getByteToGB; counts and percentages are stored as
								// parsed.
								cb_bucket_model.setRam(getByteToGB(Double.parseDouble(quota.get(metricKey).toString())));
							}
							else if(metricKey.equals("rawRAM"))
							{
								cb_bucket_model.setRawRam(getByteToGB(Double.parseDouble(quota.get(metricKey).toString())));
							}
						}else if(basicStats.get(metricKey) != null){  // else part for basicStats object
						
							if(metricKey.equals("quotaPercentUsed"))
							{
								cb_bucket_model.setQuotaPercentUsed(Double.parseDouble(basicStats.get(metricKey).toString()));
							}
							else if(metricKey.equals("opsPerSec"))
							{
								cb_bucket_model.setOpsPerSec(Double.parseDouble(basicStats.get(metricKey).toString()));
							}
							else if(metricKey.equals("diskFetches"))
							{
								cb_bucket_model.setDiskFetches(Double.parseDouble(basicStats.get(metricKey).toString()));
							}
							else if(metricKey.equals("itemCount"))
							{
								cb_bucket_model.setItemCount(Double.parseDouble(basicStats.get(metricKey).toString()));
							}
							else if(metricKey.equals("diskUsed"))
							{
								cb_bucket_model.setDiskUsed(getByteToGB(Double.parseDouble(basicStats.get(metricKey).toString())));
							}else if(metricKey.equals("dataUsed"))
							{
								cb_bucket_model.setDataUsed(getByteToGB(Double.parseDouble(basicStats.get(metricKey).toString())));
							}else if(metricKey.equals("memUsed"))
							{
								cb_bucket_model.setMemUsed(getByteToGB(Double.parseDouble(basicStats.get(metricKey).toString())));
							}							
						}else{
							// We will merge basic data reader and extended data reader metric.
							// hence If in extended reader metric is there and in basic data reader is not there We dont have any use of that data
							// setting Nan for that
							settingNaN(metricKey, cb_bucket_model);
						}
					}
					// For a bucket named b1 this appends "/b1/stats" to the bucket list URL.
					String extended_data_url = url + "/" + bucketName + "/stats";
					cmonLog.debugLog(className, "parseAndSetData", "", "", "Extended URL = " + extended_data_url);	
					listOfCallables.add(new CouchBaseDataReaderService(extended_data_url, bucketName, cm_couch_base_monitor_ref)); // callables adding in list.
					
					cmonLog.debugLog(className, "parseAndSetData", "", "", "Bucket name = " + bucketName + " basic model = " + vectorDataMap);
					// Keyed by bucket name, so two buckets with the same name would leave only the
					// later model in the map.
					vectorDataMap.put(bucketName, cb_bucket_model); // putting bucket model in map for merging it with extended.
				}
			}
			
			
			//Merging data reader urls here.

			if (threadExecuter == null){
				// The pool is created only once, with as many threads as there are callables in
				// this first cycle, and it is reused on later calls.
				cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Creating thread pool with " + listOfCallables.size() + " threads.");
				threadExecuter = Executors.newFixedThreadPool(listOfCallables.size());
			}

			// invokeAll blocks until every callable has finished, so each returned future is
			// already done. A callable that threw makes future.get throw, and the outer catch then
			// returns null for the whole cycle.
			List<Future<String>> futureGetList = threadExecuter.invokeAll(listOfCallables);
			
			for (int i = 0; i < futureGetList.size(); i++)
			{
				Future<String> future = futureGetList.get(i);

				if (future.isDone())
				{
					// An empty or null response from a callable skips that bucket, which then
					// keeps only its basic stats.
					String threadResponse = future.get();
					
					if(threadResponse == null || threadResponse.equals("")){
						continue;
					}
						
					cmonLog.debugLog(className, "parseAndSetData", "", "", "Thread Response data = " + threadResponse);
					// The response is expected as "name|json". For "b1|{...}" the bucket name is
					// "b1" and the data is "{...}". Without a "|" the substring call throws, and
					// the method returns null.
					String bucket_name = threadResponse.substring(0, threadResponse.indexOf("|"));

					String threadResponseData = threadResponse.substring(threadResponse.indexOf("|") + 1, threadResponse.length());
					
					cmonLog.debugLog(className, "parseAndSetData", "", "", "Got reposne for bucket name = " + bucket_name +" extended response = " + threadResponseData);
					// Only buckets that got a basic model in this cycle can be merged; other
					// responses are logged and discarded.
					if (vectorDataMap.get(bucket_name) == null)
					{
						cmonLog.errorLog(className, "parseAndSetData", "", "", "Bucket ="+bucket_name+" doesn not having it's basic stats model in the model data map hence excluding it's response.");
					}
					else{
				
						//Getting json object from string.
						JSONObject jsonObject = cm_couch_base_monitor_ref.getJSONObject(threadResponseData);
						// JSON that cannot be parsed leaves the bucket with its basic stats only.
						if(jsonObject == null){
							cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response in json " + threadResponseData + " hence excluding this response");
							continue;
						}
						
						Model model = vectorDataMap.get(bucket_name);
					
						// The model object is updated in place, so putting it back under the same
						// key does not change what the map holds.
						parseAndSetExtendedBucketStats(model, jsonObject, bucket_name);
						
						vectorDataMap.put(bucket_name, model);
					}
				}
			}
			// The same map instance is returned on every call and is cleared at the start of the
			// next call, so callers see its contents change.
			return vectorDataMap;
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "parseAndSetDat", "", "", "Exception in parsing and setting data= ", e);
			return null;
		}	
	}
	
	/**
	 * Marks a basic metric as unavailable with NaN when neither quota nor basicStats contains it.
	 * Keys not in its list, such as the extended-only metrics that also pass through here, are
	 * only logged.
	 */
	private void settingNaN(String metricKey, CouchBaseBucketModel cb_bucket_model) {
		
		cmonLog.debugLogAlways(className, "settingNaN", "", "", "Setting NaN for metric key - " + metricKey);
		if(metricKey.equals("ram"))
		{
			cb_bucket_model.setRam(Double.NaN);
		}
		else if(metricKey.equals("rawRAM"))
		{
			cb_bucket_model.setRawRam(Double.NaN);
		}
		else if(metricKey.equals("quotaPercentUsed"))
		{
			cb_bucket_model.setQuotaPercentUsed(Double.NaN);
		}
		else if(metricKey.equals("opsPerSec"))
		{
			cb_bucket_model.setOpsPerSec(Double.NaN);
		}
		else if(metricKey.equals("diskFetches"))
		{
			cb_bucket_model.setDiskFetches(Double.NaN);
		}
		else if(metricKey.equals("itemCount"))
		{
			cb_bucket_model.setItemCount(Double.NaN);
		}
		else if(metricKey.equals("diskUsed"))
		{
			cb_bucket_model.setDiskUsed(Double.NaN);
		}else if(metricKey.equals("dataUsed"))
		{
			cb_bucket_model.setDataUsed(Double.NaN);
		}else if(metricKey.equals("memUsed"))
		{
			cb_bucket_model.setMemUsed(Double.NaN);
		}
		
	}
	/**
	 * Reads the sample arrays of a bucket's stats response under op.samples and sets each extended
	 * metric named in metricSet to the average of its samples, or to NaN when the samples it needs
	 * are missing. If op or samples is absent, or a value is not a JSONArray, the exception is
	 * logged and the model keeps whatever was set before the failure.
	 */
	private void parseAndSetExtendedBucketStats(Model model, JSONObject jsonObject, String bucketName) {
		cmonLog.debugLog(className, "parseAndSetExtendedBucketStats", "", "", "method called. Bucket name = " + bucketName  +", json reponse = " + jsonObject);
		try{
			// The model must be a CouchBaseBucketModel, which holds because only parseAndSetData
			// puts models into the map.
			JSONObject json_samples = (JSONObject) ((JSONObject) jsonObject.get("op")).get("samples");
			CouchBaseBucketModel cb_bucket_model = (CouchBaseBucketModel) model;
			for(String k : metricSet){
				if(k.equals("couch_total_disk_size"))
				{
					if (json_samples.get(k) != null)
					{
						// Disk and memory sizes are averaged first and then converted with
						// getByteToGB.
						cb_bucket_model.setTotalDiskSize(getByteToGB(parseJsonArrayMetricKey((JSONArray) json_samples.get(k))));
					}else{
						cb_bucket_model.setTotalDiskSize(Double.NaN);
					}
				}
				else if(k.equals("couch_docs_fragmentation"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setDocsFragmentation(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setDocsFragmentation(Double.NaN);
					}
				}
				else if(k.equals("couch_views_fragmentation"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setCouchViewsFragmentation(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setCouchViewsFragmentation(Double.NaN);
					}
				}
				else if(k.equals("cache_miss_ratio"))
				{
					//ep_bg_fetched is also used for disk_reads_ps
					if ((json_samples.get("ep_bg_fetched") != null) & (json_samples.get("cmd_get") != null))
					{
						JSONArray ep_bg_fetched = (JSONArray) json_samples.get("ep_bg_fetched");
						double ep_bg_fetched_value = parseJsonArrayMetricKey(ep_bg_fetched);
					
						JSONArray cmd_get = (JSONArray) json_samples.get("cmd_get");
						double cmd_get_value = parseJsonArrayMetricKey(cmd_get);
						
						//convert to percentage	
						if(cmd_get_value > 0){
							cb_bucket_model.setCacheMissRatio(ep_bg_fetched_value / cmd_get_value * 100);
						}else
							cb_bucket_model.setCacheMissRatio(0);
					}else{
						cb_bucket_model.setCacheMissRatio(Double.NaN);
					}
				}
				else if(k.equals("cmd_get"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setCmdGet(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setCmdGet(Double.NaN);
					}
				}
				else if(k.equals("cmd_set"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setCmdSet(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setCmdSet(Double.NaN);
					}
				}
				else if(k.equals("delete_hits"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setDeleteHits(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setDeleteHits(Double.NaN);
					}
				}
				else if(k.equals("cas_hits"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setCasHits(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setCasHits(Double.NaN);
					}
				}
				else if(k.equals("vb_active_resident_items_ratio"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setVbActiveResidentItemsRatio(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setVbActiveResidentItemsRatio(Double.NaN);
					}
				}
				else if(k.equals("ep_tmp_oom_errors"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setEpTmpOomErrors(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setEpTmpOomErrors(Double.NaN);
					}
				}
				else if(k.equals("ep_mem_low_wat"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setEpMemLowWat(getByteToGB(parseJsonArrayMetricKey((JSONArray) json_samples.get(k))));
					}else{
						cb_bucket_model.setEpMemLowWat(Double.NaN);
					}
				}
				else if(k.equals("ep_mem_high_wat"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setEpMemHighWat(getByteToGB(parseJsonArrayMetricKey((JSONArray) json_samples.get(k))));
					}else{
						cb_bucket_model.setEpMemHighWat(Double.NaN);
					}
				}
				
				//Merged metrics.
				//disk_creates_ps, disk_updates_ps , disk_reads_ps, disk_write_queue_size
				
				else if(k.equals("disk_creates_ps"))
				{
					// The sum of the active, replica and pending create averages. For example, 4 +
					// 1 + 0 gives 5. All three arrays are required, otherwise NaN.
					if ((json_samples.get("vb_active_ops_create") != null) & (json_samples.get("vb_replica_ops_create") != null) & (json_samples.get("vb_pending_ops_create") != null))
					{
						cb_bucket_model.setDiskCreatesPerSec((parseJsonArrayMetricKey((JSONArray) json_samples.get("vb_active_ops_create")) + parseJsonArrayMetricKey((JSONArray) json_samples.get("vb_replica_ops_create")) + parseJsonArrayMetricKey((JSONArray) json_samples.get("vb_pending_ops_create"))));
					}else{
						cb_bucket_model.setDiskCreatesPerSec(Double.NaN);
					}
				}
				else if(k.equals("disk_updates_ps"))
				{
					// Built the same way as disk creates, from the three update sample arrays.
					if ((json_samples.get("vb_active_ops_update") != null) & (json_samples.get("vb_replica_ops_update") != null) & (json_samples.get("vb_pending_ops_update") != null))
					{
						cb_bucket_model.setDiskUpdatesPerSec((parseJsonArrayMetricKey((JSONArray) json_samples.get("vb_active_ops_update")) + parseJsonArrayMetricKey((JSONArray) json_samples.get("vb_replica_ops_update")) + parseJsonArrayMetricKey((JSONArray) json_samples.get("vb_pending_ops_update"))));
					}else{
						cb_bucket_model.setDiskUpdatesPerSec(Double.NaN);
					}
				}
				else if(k.equals("disk_reads_ps"))
				{
					// Reuses the ep_bg_fetched samples that also feed the cache miss ratio.
					if (json_samples.get("ep_bg_fetched") != null)
					{
						cb_bucket_model.setDiskReadsPerSec(parseJsonArrayMetricKey((JSONArray) json_samples.get("ep_bg_fetched")));
					}else{
						cb_bucket_model.setDiskReadsPerSec(Double.NaN);
					}
				}
				else if(k.equals("disk_write_queue_size"))
				{
					// The write queue is the average queue size plus the average flusher backlog,
					// and needs both arrays.
					if ((json_samples.get("ep_queue_size") != null) & (json_samples.get("ep_flusher_todo") != null))
					{
						cb_bucket_model.setDiskWriteQueueSize(parseJsonArrayMetricKey((JSONArray) json_samples.get("ep_queue_size")) + parseJsonArrayMetricKey((JSONArray) json_samples.get("ep_flusher_todo")));
					}else{
						cb_bucket_model.setDiskWriteQueueSize(Double.NaN);
					}
				}
				
				
				else if(k.equals("couch_docs_data_size"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setCouchDocsDataSize(getByteToGB(parseJsonArrayMetricKey((JSONArray) json_samples.get(k))));
					}else{
						cb_bucket_model.setCouchDocsDataSize(Double.NaN);
					}
				}
				else if(k.equals("couch_docs_actual_disk_size"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setCouchDocsActualDiskSize(getByteToGB(parseJsonArrayMetricKey((JSONArray) json_samples.get(k))));
					}else{
						cb_bucket_model.setCouchDocsActualDiskSize(Double.NaN);
					}
				}
				else if(k.equals("couch_views_data_size"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setCouchViewsDataSize(getByteToGB(parseJsonArrayMetricKey((JSONArray) json_samples.get(k))));
					}else{
						cb_bucket_model.setCouchViewsDataSize(Double.NaN);
					}
				}
				else if(k.equals("couch_views_actual_disk_size"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setCouchViewsActualDiskSize(getByteToGB(parseJsonArrayMetricKey((JSONArray) json_samples.get(k))));
					}else{
						cb_bucket_model.setCouchViewsActualDiskSize(Double.NaN);
					}
				}
				else if(k.equals("couch_views_reads_ps"))
				{
					// Stored from the couch_views_ops samples, not from a key of its own name.
					if (json_samples.get("couch_views_ops") != null)
					{
						cb_bucket_model.setCouchViewsReadsPerSec(parseJsonArrayMetricKey((JSONArray) json_samples.get("couch_views_ops")));
					}else{
						cb_bucket_model.setCouchViewsReadsPerSec(Double.NaN);
					}
				}
				else if(k.equals("avg_disk_update_time"))
				{
					// Divides the average by 1000, so an average of 2500 is stored as 2.5.
					if (json_samples.get(k) != null)
					{
						//micro seconds to miliseconds 
						cb_bucket_model.setAvgDiskUpdateTime(parseJsonArrayMetricKey((JSONArray) json_samples.get(k))/1000);
					}else{
						cb_bucket_model.setAvgDiskUpdateTime(Double.NaN);
					}
				}
				else if(k.equals("avg_disk_commit_time"))
				{
					if (json_samples.get(k) != null)
					{
						// Stored as averaged, with no unit conversion, unlike
						// avg_disk_update_time.
						cb_bucket_model.setAvgDiskCommitTime(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setAvgDiskCommitTime(Double.NaN);
					}
				}
				else if(k.equals("avg_bg_wait_time"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setAvgBgWaitTime(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setAvgBgWaitTime(Double.NaN);
					}
				}
				else if(k.equals("xdc_ops"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setXdcOps(parseJsonArrayMetricKey((JSONArray) json_samples.get(k)));
					}else{
						cb_bucket_model.setXdcOps(Double.NaN);
					}
				}
				else if(k.equals("ep_dcp_replica_items_remaining"))
				{
					if (json_samples.get(k) != null)
					{
						cb_bucket_model.setEpDcpReplicaItemsRemaining((parseJsonArrayMetricKey((JSONArray) json_samples.get(k))));
					}else{
						cb_bucket_model.setEpDcpReplicaItemsRemaining(Double.NaN);
					}
				}
			}	
			// Logs the whole shared map, not just this bucket's model.
			cmonLog.debugLog(className, "parseAndSetExtendedBucketStats", "", "", "vectorDataMap - " + vectorDataMap);
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "parseAndSetExtendedBucketStats", "", "", "Exception in parsing and setting extended bucket stats=", e);
		}
	}
	
	/**
	 * Returns the arithmetic mean of a sample array. An entry of any type other than Long, Double,
	 * Float, Integer, Byte or Short adds 0 but still counts in the divisor. For example, [10, 20,
	 * "x"] gives 30 / 3 = 10. An empty array logs an error and returns 0, and any exception also
	 * yields 0.
	 */
	private double parseJsonArrayMetricKey(JSONArray arr) {
		cmonLog.debugLog(className, "parseJsonArrayMetricKey", "", "", "method called. key array metrics = " + arr);
		try{
			double value = 0.0, total_value = 0.0;
			// Walks the array from the last index to the first; the order only affects the running
			// sum.
			for(int i = arr.size() - 1;i >= 0;i--){
				// Reset per entry so an entry of an unhandled type contributes 0 instead of the
				// previous entry's value.
				value = 0.0;
				if (arr.get(i) instanceof Long)
				{
					value = Long.parseLong(arr.get(i).toString());
				}
				else if (arr.get(i) instanceof Double)
				{
					value = Double.parseDouble(arr.get(i).toString());
				}
				else if (arr.get(i) instanceof Float)
				{
					value = Float.parseFloat(arr.get(i).toString());
				}
				else if (arr.get(i) instanceof Integer)
				{
					value = Integer.parseInt(arr.get(i).toString());
				}
				else if (arr.get(i) instanceof Byte)
				{
					value = Byte.parseByte(arr.get(i).toString());
				}
				else if (arr.get(i) instanceof Short)
				{
					value = Short.parseShort(arr.get(i).toString());
				}
				total_value = total_value + value;
			}
			// Divides by the full array size, including entries of unhandled types.
			if(arr.size() > 0)
				return total_value / arr.size();
			else
				cmonLog.errorLog(className, "parseJsonArrayMetricKey", "", "", "Key Array Metric size is empty");
			return total_value;
		}catch(Exception e){
			cmonLog.stackTraceLog(className, "parseJsonArrayMetricKey", "", "", "Exception in parsing json array meric key=", e);
		}
		return 0;
	}
}

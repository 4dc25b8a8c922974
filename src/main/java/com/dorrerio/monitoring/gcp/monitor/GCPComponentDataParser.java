/*
 * Turns cloud monitoring JSON into per-resource graph values. parseAndSetMetricsStats builds a
 * vector name from resource and metric labels according to the state type. It then gets or creates
 * the DataModel stored under that name in the caller's map and adds scaled point values under the
 * configured graph id. For the agent state types, instance ids are turned into names through an
 * HTTPS call to the Compute Engine aggregated instance list, and the results are cached in
 * instDetailsMap. When pickLastSample is set, sample start times are collected, sorted and
 * trimmed, and the earliest one replaces startTime.
 */
package com.dorrerio.monitoring.gcp.monitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Instances hold state between calls: the instance-name cache, the start-time list and map,
 * startTime, and the last graph id and scale factors. A new instance starts with an empty cache
 * and no start-time history.
 */
public class GCPComponentDataParser {
	
	public final String className = "GCPComponentDataParser";
	CmonLog cmonLog = null;
	/**
	 * Default separator, always replaced by the constructor argument. Several names below also
	 * join some parts with a literal "_" whatever this holds.
	 */
	String strVectorSeparator = "_";
	String prevVecname = null;
	/**
	 * graphId, multiplyBY and divideBy are overwritten on every time-series call, so they only
	 * reflect the most recent call.
	 */
	int graphId = -1;
	int multiplyBY = 1;
	int divideBy = 1;
    /**
     * Holds the constructor value until a pickLastSample call yields a start time. After that it
     * holds the earliest kept start time in UTC millisecond format.
     */
    protected String startTime = null;
    /**
     * Keyed by metric name plus "_" plus the config's aliner value. Every key is put with the same
     * list object from the next field, so all keys share one list.
     */
    HashMap<String,ArrayList<Long>> startTimeMap = new HashMap<String,ArrayList<Long>>();
    ArrayList<Long> startTimeInMillSecList = new ArrayList<Long>();
    /**
     * Maps instance id to instance name. getInstanceDetails fills it and nothing shown removes
     * entries, so it grows with every zone that is fetched.
     */
    HashMap<String,String> instDetailsMap = new HashMap<String,String>();
	
	/**
	 * A null separator would be joined as the text "null" by Java string concatenation, so callers
	 * pass a real separator.
	 */
	public GCPComponentDataParser(CmonLog cmonLog, String startTime, String separator)
	{
		this.cmonLog = cmonLog;
        this.startTime = startTime;
       	this.strVectorSeparator = separator;
	}

	/**
	 * Returns true only when a model is stored in vecDataMap under a derived vector name. Rejected
	 * input, an unknown state type or any exception returns false. An existing model for the same
	 * name is reused, so successive calls for one resource add to a single model.
	 */
	public boolean parseAndSetMetricsStats(JSONObject Json, HashMap<String, GCPModel> vecDataMap, String stateType, ArrayList<MetricsConfigProp> metricsConfigPropList, JSONObject configJsonObject, String accessToken,String projectID, String subType) {
		cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "State type = " + stateType + ", Json Object = " + Json);
		
		String vectorName = "";
		try {
			// Guards against a null input object; every branch below dereferences Json.
			if (Json == null) {
				cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "cluster Json Object  is = " + Json);
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "cluster Json Object  is = " + Json);
				return false;
			}
			
			// This state type takes a cluster object with projectId, clusterName and metrics
			// instead of a time series. It is handled entirely inside this branch, which returns
			// before the label logic.
			if(stateType.equalsIgnoreCase("dataproc_hdfs_yarn"))
			{
				if ( Json.get("clusterName") == null  || Json.get("projectId") == null) {
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", " clusterName or projectId is null");
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "clusterName or projectId is null");
					return false;
			    }else
			    {
					// For example, projectId "p1", clusterName "c1" and separator "_" give
					// "p1_c1".
					vectorName =  Json.get("projectId") + strVectorSeparator + Json.get("clusterName");
			    }
				
				if(vectorName.equalsIgnoreCase(""))
				{
					cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", " vector name  Not discovered for Json object = " + Json + " for stats type = " + stateType
							+ ". Ignoring it");
					return false;
				}
				cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "state type = " + stateType + " ,Vector Name = " + vectorName + " ,Json object = " + Json);
				
				DataModel gcpModel = null;
				
				// Reusing the stored model keeps the values from earlier calls for the same
				// cluster in one object.
				if (vecDataMap.get(vectorName) == null) {
					gcpModel = new DataModel(metricsConfigPropList);
				} else {
					gcpModel = (DataModel) vecDataMap.get(vectorName);
				}
				
				// A missing metrics object makes the next line throw, which the outer catch turns
				// into false.
				JSONObject metrics = (JSONObject) Json.get("metrics");
			
				
				// Only logged: the loop below still falls back to yarnMetrics for each graph.
				if(metrics.get("hdfsMetrics") == null)
				{
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "HDFS metrics are not present .");
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "HDFS metrics are not present .");
				}
				
				JSONObject hdfsMetrics = (JSONObject) metrics.get("hdfsMetrics");
				JSONObject yarnMetrics = (JSONObject) metrics.get("yarnMetrics");
				// Only the first config entry's graph list is consulted. Each graph name is looked
				// up first in HDFS metrics, then in YARN metrics.
				for (ComponentGraph graphInfoObj : metricsConfigPropList.get(0).getAllGraphMetaDataList()) {
					String metricsValue = null;

					// When both sets contain the key, the HDFS value wins.
					if (hdfsMetrics != null && hdfsMetrics.get(graphInfoObj.getGraphName()) != null) {
						metricsValue = hdfsMetrics.get(graphInfoObj.getGraphName()).toString();
					}else if (yarnMetrics != null && yarnMetrics.get(graphInfoObj.getGraphName()) != null) {
						metricsValue = yarnMetrics.get(graphInfoObj.getGraphName()).toString();
					} else {
						// "-1" is recorded for graphs found in neither set. A non-numeric value
						// throws out of the loop, leaving earlier graphs already added to the
						// model.
						metricsValue = "-1";
					}
					cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "Metric Key = " + graphInfoObj.getGraphName() + ", Value = " + metricsValue + ", stats type = " + stateType);
					gcpModel.addGraphValue(graphInfoObj.getId(), Double.parseDouble(metricsValue));
				}
				vecDataMap.put(vectorName, gcpModel);
				cmonLog.debugLog(className, "", "", "", "VectorData Map = " + vecDataMap);
				return true;
			}
			
			// From here the input is a time series with resource and metric objects. Either one
			// missing throws, and the call returns false.
			JSONObject resourceObject = (JSONObject) Json.get("resource");
			JSONObject resourceLabels = (JSONObject) resourceObject.get("labels");

			JSONObject metricObject = (JSONObject) Json.get("metric");
			JSONObject metricLabels = (JSONObject) metricObject.get("labels");

			// project_id is required for every remaining state type, even those whose name does
			// not include it.
			if (!resourceLabels.containsKey("project_id")) {
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " project_id is null in resource object = " + resourceLabels + ", statsType = " + stateType);
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "project_id is null in resource object = " + resourceLabels + ", statsType = " + stateType);
				return false;
			}

			if (stateType.equalsIgnoreCase("dataproc_custom_hdfs_yarn")) {
				if (!resourceLabels.containsKey("zone")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " Zone is null in  resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "Zone is null in  resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				if (!metricLabels.containsKey("cluster_id")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " cluster_id is null in  metric object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "cluster_id is null in  metric object = " + resourceLabels + ",statsType = " + stateType);
					return false;
				}
				if (!metricLabels.containsKey("instance_name")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " cluster_id is null in  metric object = " + metricObject + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "cluster_id is null in  metric object = " + metricObject + ", statsType = " + stateType);
					return false;
				}
				// Four parts joined by the separator, for example "p_z_c_i" for project p, zone z,
				// cluster c and instance i.
				vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("zone") + strVectorSeparator + metricLabels.get("cluster_id") + strVectorSeparator + metricLabels.get("instance_name");
			} 
			else if (stateType.equalsIgnoreCase("dataproc_jobs")) {
				if (!resourceLabels.containsKey("region")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " region is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "region is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				if (!resourceLabels.containsKey("cluster_uuid")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " cluster_uuid is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "cluster_uuid is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				// Missing operation_type or job_type is only logged. If both are absent,
				// vectorName stays empty and the later empty-name check rejects the sample.
				if(!metricLabels.containsKey("operation_type"))
				{
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "operation_type is null in  metric object = " + metricObject + ", statsType = " + stateType);
				}
				if(!metricLabels.containsKey("job_type"))
				{
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "job_type is null in  metric object = " + metricObject + ", statsType = " + stateType);
				}
				// operation_type takes precedence over job_type as the last name part.
				if(metricLabels.get("operation_type") != null)
				{
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("region") + strVectorSeparator + resourceLabels.get("cluster_uuid") + strVectorSeparator + metricLabels.get("operation_type");
				}
				else if(metricLabels.get("job_type")!= null)
				{
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("region") + strVectorSeparator + resourceLabels.get("cluster_uuid") + strVectorSeparator + metricLabels.get("job_type");
				}
			} 
			else if (stateType.equalsIgnoreCase("compute_engine")) {
				if (!resourceLabels.containsKey("zone")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " zone is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "zone is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				if (!resourceLabels.containsKey("project_id")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " project_id is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "project_id is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				if (!metricLabels.containsKey("instance_name")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " instance_name is null in  metric object = " + metricObject + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "instance_name is null in  metric object = " + metricObject + ", statsType = " + stateType);
					return false;
				}
				// A storage_type without throttle_reason gives project, zone, instance and storage
				// type, plus device_name when present. These extra parts use a literal "_".
				if(metricLabels.get("storage_type") != null && metricLabels.get("throttle_reason") == null)
				{
				         vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("zone") + strVectorSeparator + metricLabels.get("instance_name") + "_" +metricLabels.get("storage_type");
				         if(metricLabels.get("device_name") != null)
				        	 vectorName = vectorName + "_" + metricLabels.get("device_name");
				 }	
				else if(metricLabels.get("throttle_reason") != null){
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("zone") + strVectorSeparator + metricLabels.get("instance_name") + "_" +metricLabels.get("storage_type") + "_" + metricLabels.get("throttle_reason");
				}
				else
				{
					// Without storage or throttle labels, the name is just project, zone and
					// instance.
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("zone") + strVectorSeparator + metricLabels.get("instance_name");
				}
			} 
			else if (stateType.equalsIgnoreCase("cloud_sql")) {
				if (!resourceLabels.containsKey("region")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " region is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "region is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				if (!resourceLabels.containsKey("database_id")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "database_id  is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "database_id is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				// Each later step rebuilds the name with more parts, for example "p_r_db", then
				// "p_r_db_d" with database d, then "p_r_db_d_t" with transaction_type t.
				// transaction_type only counts when database is present.
				vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("region") + strVectorSeparator + resourceLabels.get("database_id");
				if(metricLabels != null && metricLabels.get("database") != null){
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("region") + strVectorSeparator + resourceLabels.get("database_id") + strVectorSeparator + metricLabels.get("database");
				}
				if(metricLabels != null && metricLabels.get("database") != null && metricLabels.get("transaction_type") != null)
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("region") + strVectorSeparator + resourceLabels.get("database_id") + strVectorSeparator + metricLabels.get("database") + strVectorSeparator + metricLabels.get("transaction_type");
			} 
			else if (stateType.equalsIgnoreCase("dataflow")) {
				if (!resourceLabels.containsKey("region")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " region is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "region is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				// job_name is not checked. The name is built from project, region and job name
				// before the optional suffixes.
				String vecName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("region") + strVectorSeparator + resourceLabels.get("job_name");
				
				// The pcollection label is appended only when the caller passes the pcollection
				// subType. Otherwise storage_type, if present, is appended with a literal "_".
				if(subType != null && subType.equalsIgnoreCase("pcollection") && metricLabels != null && metricLabels.get("pcollection")!= null)
				{
					vecName = vecName + strVectorSeparator + metricLabels.get("pcollection");  
				}else
				if (metricLabels != null && metricLabels.get("storage_type") != null)
				{
					vecName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("region") + strVectorSeparator + resourceLabels.get("job_name") + "_" + metricLabels.get("storage_type");
				}
				// Spaces become underscores, so job "my job" yields "p_r_my_job".
				vectorName = replaceWhiteSpace(vecName);  
			} 
			else if(stateType.equalsIgnoreCase("storage_stats"))
			{
				if (!resourceLabels.containsKey("location")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " location is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "location is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				if (!resourceLabels.containsKey("bucket_name")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " Bucket Name is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "Bucket Name is null in resource object = " + resourceLabels + ", statsType = " + stateType);
					return false;
				}
				if (!metricLabels.containsKey("method")) {
					cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", " Method Name is null in metric object = " + metricLabels + ", statsType = " + stateType);
					cmonLog.debugLogAlways(className, "parseAndSetMetricsStats", "", "", "Method Name is null in metric object = " + metricLabels + ", statsType = " + stateType);
					return false;
				}
				 // The name omits the project id: location, bucket and method, for example
				 // "l_b_GetObject".
				 vectorName = resourceLabels.get("location") + strVectorSeparator + resourceLabels.get("bucket_name") + strVectorSeparator + metricLabels.get("method");
			}
			else if(stateType.equalsIgnoreCase("bigtable_table"))
			{
				// All four labels must exist and none may be the literal "<unspecified>".
				// Otherwise the name stays empty and the sample is rejected below.
				if(resourceLabels.containsKey("zone") && resourceLabels.containsKey("cluster") && resourceLabels.containsKey("table") && resourceLabels.containsKey("project_id") && !resourceLabels.get("zone").equals("<unspecified>") && !resourceLabels.get("cluster").equals("<unspecified>") && !resourceLabels.get("table").equals("<unspecified>") && !resourceLabels.get("project_id").equals("<unspecified>"))
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("zone") + strVectorSeparator + resourceLabels.get("cluster") + strVectorSeparator + resourceLabels.get("table");
			}
			else if(stateType.equalsIgnoreCase("bigtable_cluster"))
			{
				// Same rule as the table case with three labels: zone, cluster and project_id.
				if(resourceLabels.containsKey("zone") && resourceLabels.containsKey("cluster") && resourceLabels.containsKey("project_id") && !resourceLabels.get("zone").equals("<unspecified>") && !resourceLabels.get("cluster").equals("<unspecified>") && !resourceLabels.get("project_id").equals("<unspecified>"))
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("zone") + strVectorSeparator + resourceLabels.get("cluster");
			}
			else if(stateType.equalsIgnoreCase("datastore"))
			{
				// Starts from project_id alone. api_method with response_code, or else type, is
				// appended with "_", for example "p_Lookup_OK".
				vectorName = resourceLabels.get("project_id").toString();
				if (metricLabels != null && metricLabels.get("api_method") != null && metricLabels.get("response_code") != null) {
					vectorName = vectorName + "_" + metricLabels.get("api_method") + "_" + metricLabels.get("response_code");
				}
				else if(metricLabels != null && metricLabels.get("type") != null)
				{
					vectorName = vectorName + "_" + metricLabels.get("type");
				}
				
			}
			else if (stateType.equalsIgnoreCase("agent_cpu_load")) {
				// Only zone and project_id are tested against "<unspecified>"; instance_id just
				// has to be present.
				if (resourceLabels.containsKey("zone") && resourceLabels.containsKey("project_id") && resourceLabels.containsKey("instance_id") && !resourceLabels.get("zone").equals("<unspecified>") && !resourceLabels.get("project_id").equals("<unspecified>")) {
					// A cache miss fetches every instance in the resource's zone. It uses the
					// projectID argument, not the project_id label, and fills the cache for that
					// whole zone at once.
					if(instDetailsMap.get(resourceLabels.get("instance_id")) == null)
					{
						getInstanceDetails(accessToken,projectID,resourceLabels.get("zone").toString());
					}
					
					String instanceName = instDetailsMap.get(resourceLabels.get("instance_id"));
					// An id still unknown after the fetch leaves the name empty, so the sample is
					// rejected by the empty-name check.
					if(instanceName != null)
						vectorName = resourceLabels.get("project_id") + strVectorSeparator + instanceName + strVectorSeparator + resourceLabels.get("zone");
				}
			}
			
			else if (stateType.equalsIgnoreCase("agent_cpu_usage")) {
				// Needs the cpu_state metric label in addition to the resource labels. The
				// instance lookup works the same as in the cpu load case.
				if (resourceLabels.containsKey("zone") && resourceLabels.containsKey("project_id")  && metricLabels.containsKey("cpu_state") && resourceLabels.containsKey("instance_id")) {
					if(instDetailsMap.get(resourceLabels.get("instance_id")) == null)
					{
						getInstanceDetails(accessToken,projectID,resourceLabels.get("zone").toString());
					}
					
					String instanceName = instDetailsMap.get(resourceLabels.get("instance_id"));
					if(instanceName != null)
						vectorName = resourceLabels.get("project_id") + strVectorSeparator + instanceName + strVectorSeparator + resourceLabels.get("zone") + strVectorSeparator + metricLabels.get("cpu_state");
					// A non-empty cpu_number is appended, for example "p_vm1_z_idle_0". An empty
					// one leaves the per-state name.
					if (instanceName != null && metricLabels.containsKey("cpu_number") && !metricLabels.get("cpu_number").toString().equalsIgnoreCase("")) {
						vectorName = vectorName +"_" + metricLabels.get("cpu_number");
					}
				}
			}
			else if (stateType.equalsIgnoreCase("agent_disk")) {
				if (resourceLabels.containsKey("zone") && resourceLabels.containsKey("project_id") && metricLabels.containsKey("device") && resourceLabels.containsKey("instance_id")) {
					if(instDetailsMap.get(resourceLabels.get("instance_id")) == null)
					{
						getInstanceDetails(accessToken,projectID,resourceLabels.get("zone").toString());
					}
					
					String instanceName = instDetailsMap.get(resourceLabels.get("instance_id"));
					if(instanceName != null)
						vectorName = resourceLabels.get("project_id") + strVectorSeparator + instanceName + strVectorSeparator + resourceLabels.get("zone") + strVectorSeparator + metricLabels.get("device");
					// direction is preferred over state; at most one of them is appended.
					if (instanceName != null && metricLabels.containsKey("direction") && !metricLabels.get("direction").toString().equalsIgnoreCase("")) {
						vectorName = vectorName +"_" + metricLabels.get("direction");
					}else if(instanceName != null && metricLabels.containsKey("state") && !metricLabels.get("state").toString().equalsIgnoreCase("")) {
						vectorName = vectorName +"_" + metricLabels.get("state");
					}
				}
			}
			else if (stateType.equalsIgnoreCase("spanner_method")) {
				// Uses null tests on get rather than containsKey, so a label present with a null
				// value also leaves the name empty.
				if (resourceLabels.get("project_id") != null && resourceLabels.get("instance_config") != null && resourceLabels.get("instance_id") != null && resourceLabels.get("location") != null && metricLabels.get("database") != null && metricLabels.get("method") != null)
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("instance_config") + strVectorSeparator + resourceLabels.get("instance_id") + strVectorSeparator + resourceLabels.get("location") + strVectorSeparator + metricLabels.get("database") + strVectorSeparator + metricLabels.get("method");
				// status is only appended when the six-part base name was built.
				if(!vectorName.equals("") && metricLabels.containsKey("status"))
					vectorName = vectorName + "_" + metricLabels.get("status");
			}
				
			else if (stateType.equalsIgnoreCase("spanner_system")) {
				if (resourceLabels.containsKey("project_id") && resourceLabels.containsKey("instance_id") && resourceLabels.containsKey("instance_config") && resourceLabels.containsKey("location")&& metricLabels.containsKey("database"))
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("instance_config") + strVectorSeparator + resourceLabels.get("instance_id") + strVectorSeparator + resourceLabels.get("location") + strVectorSeparator + metricLabels.get("database");
			}
			
			else if (stateType.equalsIgnoreCase("spanner_node")) {
				if (resourceLabels.containsKey("project_id") && resourceLabels.containsKey("instance_config") && resourceLabels.containsKey("instance_id") && resourceLabels.containsKey("location"))
					vectorName = resourceLabels.get("project_id") + strVectorSeparator + resourceLabels.get("instance_config") + strVectorSeparator + resourceLabels.get("instance_id") + strVectorSeparator + resourceLabels.get("location");
			}
				
				
			// Any state type not matched above also arrives here with an empty name and returns
			// false.
			if (vectorName.equalsIgnoreCase("")) {
				cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", "Not discovered vector name for Json object = " + Json + " for stats type = " + stateType
						+ ". Ignoring it");
				return false;
			}
			
			cmonLog.debugLog(className, "parseAndSetMetricsStats", "", "", ", state type = " + stateType + ",Vector Name = " + vectorName);
			
			DataModel gcpModel = null;
			
			// Same get-or-create as the cluster path, so repeated series for one resource share a
			// model.
			if (vecDataMap.get(vectorName) == null) {
				gcpModel = new DataModel(metricsConfigPropList);
			} else {
				gcpModel = (DataModel) vecDataMap.get(vectorName);
			}
			
			
			if (metricObject.get("type") == null) {
				cmonLog.errorLog(className, "parseAndSetMetricsStats", "", "", "'Type' is null in metric object = " + metricObject + "statsType = " + stateType);
				return false;
			}
			
			// The metric name is the text after the last "/". For example
			// "compute.googleapis.com/instance/cpu/utilization" gives "utilization"; with no
			// slash, lastIndexOf returns -1 and the whole string is kept.
			String strMetrics = metricObject.get("type").toString();
			int lastIndex = strMetrics.lastIndexOf("/");
			String substring = strMetrics.substring(lastIndex + 1, strMetrics.length());
			// Overwritten on each call, so the model keeps only the latest metric name it was
			// given.
			gcpModel.setMetricsName(substring);
			cmonLog.debugLog(className, "parseAndSetpubSubStats", "", "", "Metric Name : " + gcpModel.getMetricsName());
			
		// When points are missing, the metric name is already set on the model, but a newly
		// created model is not stored.
		if (Json.get("points")==null) {
			cmonLog.errorLog(className, "parseAndSetpubSubStats", "", "", "'point' object is null in timeSeries object = " + Json + ", statsType = " + stateType);
			return false;
		}
		else {
			// Keep the sorted start times of recent samples; the earliest one becomes the start time used in the url
			if(Boolean.parseBoolean(configJsonObject.get("pickLastSample").toString()))
			{
                // pickLastSample must be present in the config or toString throws and the call
                // returns false.
                String timeMapKey = gcpModel.getMetricsName()+ "_" + configJsonObject.get("aliner");
                String startTimeTemp = getStartTime(Json,gcpModel.getMetricsName());
                cmonLog.debugLog(className, "parseAndSetContainerStats","","", "New start time to add in list = " + startTimeTemp);
                if(startTimeTemp != null)
                {
                   cmonLog.debugLog(className, "parseAndSetContainerStats","","", " start time" + startTimeTemp + " is going to convert in to millisecond.");
                   // A parse failure returns 0, which sorts first and would become the start time.
                   long startTimeMillSec = getStartTimeInMillisecond(startTimeTemp);
                   cmonLog.debugLog(className, "parseAndSetContainerStats","","", "Adding start time to ArrayList = " + startTimeMillSec);
                   // The shared list gains one entry per call, and the same list object is put
                   // under this key.
                   startTimeInMillSecList.add(startTimeMillSec);
                   startTimeMap.put(timeMapKey, startTimeInMillSecList);
                   cmonLog.debugLog(className, "parseAndSetContainerStats","","", "Table count metrice start time List = " + startTimeInMillSecList);
                   ArrayList<Long> sortedList = startTimeMap.get(timeMapKey);
            	   // Sorts in place; sortedList refers to the same list, so it sees the new order.
            	   Collections.sort(startTimeMap.get(timeMapKey));
            	   // Trimming removes the two earliest entries once the size exceeds five. Six
            	   // entries become four, the next call makes five, the one after makes six and
            	   // trims to four again.
            	   if(sortedList.size() > 5)
            	   {
            		   cmonLog.debugLog(className, "parseAndSetContainerStats","","", "Before removing elements from sorted arraylist = " + sortedList);
            		   sortedList.subList(0, 2).clear();
            		   cmonLog.debugLog(className, "parseAndSetContainerStats","","", "After removing elements from sorted arraylist = " + sortedList);
            	   }
            	   if(sortedList.size() > 0)
            	   {
            		   // The earliest kept time is formatted in UTC, for example 1000 ms gives a
            		   // time ending in ":01.000Z".
            		   this.startTime = getTimeInZuluFmt(sortedList.get(0));
                       cmonLog.debugLog(className, "parseAndSetContainerStats","","", "Start time going to use in url = " + this.startTime);
            	   }
                }
			}
			JSONArray points = (JSONArray) Json.get("points");
			// The graph id comes from the config entry. A missing or non-numeric id throws, and
			// the call returns false.
			graphId = Integer.parseInt(configJsonObject.get("id").toString());
			// Value stored for this graph before this call's points are added; treated as 0.0 when
			// absent.
			Double prevGraphValue =(Double) gcpModel.getGraphDataMap().get(graphId);
			
			if(prevGraphValue==null)
				prevGraphValue=0.0;
			
			// Reset before reading, so factors from an earlier config do not carry over when this
			// config omits them.
			multiplyBY = 1;
			divideBy = 1;
			if(configJsonObject.get("multiplyBY") != null)
		     	multiplyBY = Integer.parseInt(configJsonObject.get("multiplyBY").toString());
			if(configJsonObject.get("divideBy") != null)
			     divideBy = Integer.parseInt(configJsonObject.get("divideBy").toString());
			
			// Each point can add up to three values, one each for int64Value, doubleValue and the
			// distribution mean.
			for (Iterator iterator = points.iterator(); iterator.hasNext();) {
				double value = 0;
				JSONObject object = (JSONObject) iterator.next();
				JSONObject metricsObject = (JSONObject) object.get("value");
				if(metricsObject.get("int64Value") != null)
				{
					// Multiply wins over divide when both exceed 1. Factors of 1, 0 or less are
					// ignored. For example, int64Value 2048 with divideBy 1024 gives 2.0 as a
					// double.
					if(multiplyBY > 1)
						value = Double.parseDouble(metricsObject.get("int64Value").toString()) * multiplyBY;
					else if(divideBy > 1)
						value = Double.parseDouble(metricsObject.get("int64Value").toString()) / divideBy;
					else
						value =  Double.parseDouble(metricsObject.get("int64Value").toString());
					
					gcpModel.addGraphValue(graphId,value);
				}
				if(metricsObject.get("doubleValue") != null)
				{
					if(multiplyBY > 1)
						value = Double.parseDouble(metricsObject.get("doubleValue").toString()) * multiplyBY;
					else if(divideBy > 1)
						value = Double.parseDouble(metricsObject.get("doubleValue").toString()) / divideBy;
					else
						value =  Double.parseDouble(metricsObject.get("doubleValue").toString());
					gcpModel.addGraphValue(graphId,value);
				}
				// Only the mean of a distribution is used; a distribution without a mean adds
				// nothing.
				if(metricsObject.get("distributionValue") != null)
				{
					JSONObject typeObj = (JSONObject) metricsObject.get("distributionValue");
					if(typeObj.get("mean") != null)
					{
						if(multiplyBY > 1)
							value = Double.parseDouble(typeObj.get("mean").toString()) * multiplyBY;
						else if(divideBy > 1)
							value = Double.parseDouble(typeObj.get("mean").toString()) / divideBy;
						else
							value =  Double.parseDouble(typeObj.get("mean").toString());
						gcpModel.addGraphValue(graphId,value);
					}
				}
			}
			// The graph's value after the loop is added to the value read before it, and the sum
			// is passed on. For example 3.0 before and 2.0 after pass 5.0.
			Double newGraphValue = (Double)  gcpModel.getGraphDataMap().get(graphId);
			
	     	if(newGraphValue != null)
	     	{
	     		if(newGraphValue != null)
	     		gcpModel.addGraphValue(graphId,prevGraphValue + newGraphValue);
	     	}
		}
		    // Stored only after the points are processed, so earlier returns leave a newly created
		    // model out of the map.
		    vecDataMap.put(vectorName, gcpModel);
		    cmonLog.debugLog(className, "", "", "", "VectorData Map = " + vecDataMap + ", statsType = " + stateType);
			return true;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "parseAndSetContainerStats", "", "", "Exception occurs - ", e);
			return false;
		}
	}
	
	/**
	 * Trims the ends, then replaces each space with "_". For example " my job  x " becomes
	 * "my_job__x". Null input returns null.
	 */
	private String replaceWhiteSpace(String Str) {
        String str = null;
        if (Str == null) {
            return null;
        }

        Str = Str.trim();
        int startIndex = -1;
        int endIndex = -1;
        int tempStartIndex = 0;
        StringBuilder strBuilder = new StringBuilder();

        // Only the space character is matched; tabs and other whitespace stay. Each space in a run
        // gets its own underscore.
        while ((startIndex = Str.indexOf(' ', tempStartIndex)) != -1) {
            strBuilder.append(Str.substring(tempStartIndex, startIndex));
            strBuilder.append("_");
            tempStartIndex = startIndex + 1;
        }

        // Appends the text after the last space, or the whole string when there was none.
        strBuilder.append(Str.substring(tempStartIndex));
        str = strBuilder.toString();

        return str;
    }

	
	/**
	 * Installs a new SSL context as the default socket factory for HTTPS connections. It runs
	 * before each instance-list request, and failures are only logged.
	 */
	private void doSslHandshake() {
		cmonLog.debugLog(className, "doSslHandshake", "", "", "method called.");

		try {
			try {
				SSLContext sc = SSLContext.getInstance("SSL");
				// default trust managers validate the server certificate chain
				sc.init(null, null, new SecureRandom());
				// The default factory is static, so it applies to every HttpsURLConnection opened
				// afterwards in the JVM, not just this class.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e) {
				cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Exception in ssl handshake: - ", e);
			}

		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "doSslHandshake", "", "", "Caught Exception : - ", e);
		}
	}
	
	/**
	 * Returns the response body on status 200. Any other status or an exception returns null,
	 * which getInstanceDetails treats as no data.
	 */
	private String sendRequestForInstDetails(String accessToken, String projectId) {
		cmonLog.debugLogAlways(className, "sendRequestForInstDetails", "", "", "Method called.");
		BufferedReader in = null;
		HttpURLConnection con = null;
		int STATUS_OK = 200; 
		// The project id is inserted into the path as given, without encoding.
		String url = "https://content.googleapis.com/compute/v1/projects/" + projectId + "/aggregated/instances";
		cmonLog.debugLogAlways(className, "sendRequestForInstDetails", "", "", "Request Url for getting instance Details  = " + url);
		try {
			URL oracle = new URL(url);
			// Runs before openConnection so the new default factory is in place for this
			// connection.
			doSslHandshake();
			con = (HttpURLConnection) oracle.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("Authorization", "Bearer " + accessToken);
			// getResponseCode sends the request and waits for the status.
			int responseCode = con.getResponseCode();
			cmonLog.debugLog(className, "sendRequestForInstDetails", "", "","Response status code for url " + url + " is "
							+ responseCode);
			// read request content
			if (responseCode == STATUS_OK)// response is healthy, need to bring
											// url content
			{
				
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer content = new StringBuffer();
				// readLine drops line terminators, so the body is joined without them; this does
				// not affect JSON parsing.
				while ((inputLine = in.readLine()) != null) {
					content.append(inputLine);
				}
				in.close();
				String response = content.toString();
				cmonLog.debugLogAlways(className, "sendRequestForInstDetails", "", "","Response for request send to the URL = " + url + " is  " + response);
				return response;
			} else {
				cmonLog.errorLog(className, "sendRequestForInstDetails", "", "","Not got response for request to the url  " + url + " and responseStatus code is  " + responseCode);
				return null;
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "sendRequestForInstDetails", "", "","Exception in hitting the url  " + url, e);
			return null;
		} finally {
			// Closes the reader when reading fails part way. On success it was already closed, and
			// closing again has no effect.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
	
	/**
	 * Fills instDetailsMap with id-to-name pairs for one zone. Any failure only logs, leaving the
	 * map as it was, so a later sample with the same id triggers another fetch.
	 */
	private void getInstanceDetails(String accessToken, String projectId,String zone) {
		cmonLog.debugLogAlways(className, "getInstanceDetails", "", "", "Method called ,GCPProjectID = "+projectId);	
				try {
					String response = null;
					JSONObject jsonResponse = null;
					response = sendRequestForInstDetails(accessToken,projectId);
					
					if (response == null || response.equals("")) 
					    {	
						cmonLog.errorLog(className, "parseAndSetData", "", "","Getting null or Empty response");
						return;
					    }
					
					jsonResponse = getJSONObject(response);
					if (jsonResponse == null || jsonResponse.isEmpty()) 
					    {	
						cmonLog.errorLog(className, "parseAndSetData", "", "","Getting Error or Empty JSON");
						return;
					    }
					
					JSONObject items = (JSONObject)jsonResponse.get("items");
					// The aggregated list keys zones as "zones/<zone>", for example
					// "zones/us-central1-a". A zone missing from items makes the next line throw,
					// and the exception is logged.
					JSONObject zoneObject = (JSONObject)items.get("zones/" + zone);
					JSONArray instancesArray = (JSONArray)zoneObject.get("instances");
					if (instancesArray == null) 
					    {	
						cmonLog.errorLog(className, "parseAndSetData", "", "","Instance Array is null");
						return;
					    }
					Iterator itr1 = instancesArray.iterator();
					while (itr1.hasNext()) 
					{
						JSONObject instJson = (JSONObject) itr1.next();
						// A repeated id overwrites its earlier name; entries from other zones stay
						// in the map.
						instDetailsMap.put((String) instJson.get("id"), (String) instJson.get("name"));				
					} 
				} catch (Exception e) {
					cmonLog.stackTraceLog(className, "getInstanceDetails", "", "", "Exception in getting instance Details = ", e);
			    }
  }
	
	/**
	 * Returns the outermost braced object in the text, or null for blank input, a parse failure or
	 * text with no braces.
	 */
	protected JSONObject getJSONObject(String response) {
		cmonLog.debugLog(className, "getJSONObject", "", "", "method called, Response = " + response);
		try {
			if (response == null || response.trim().equals("")) {
				cmonLog.errorLog(className, "getJSONObject", "", "", "response is null or empty.");
				return null;
			}
			
			// After this the text always ends with a newline, so the brace test below is always
			// true and the cut always runs.
			if (!response.endsWith("\n")) {
				response = response + "\n";
			}
			
		    String prefix="{";
		    String sufix="}";
		    if(!response.startsWith(prefix) || !response.endsWith(sufix)) {
		    	int startIndex = response.indexOf(prefix);
		    	int lastIndex = response.lastIndexOf(sufix);	
		    	// Cuts from the first "{" to the last "}", so "x{\"a\":1}\n" becomes "{\"a\":1}".
		    	// With no "{" present, the index is -1, the substring throws and the result is
		    	// null.
		    	response = response.substring(startIndex, lastIndex+1);

		    }
			
			JSONParser parser = new JSONParser();
			// A parsed value that is not a JSON object fails the cast and is returned as null by
			// the catch.
			JSONObject Json = (JSONObject) parser.parse(response);
		
			cmonLog.debugLog(className, "getJSONObject", "", "", "Response converted into json format = " + Json);
			return Json;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getJSONObject", "", "", "caught exception in converting json array", e);
			return null;
		}
	}
	
	/**
	 * Returns the interval start time of one point as raw text, or null when it is missing or the
	 * points array is empty or malformed.
	 */
	private String getStartTime(JSONObject Json,String metricsName) {
		cmonLog.debugLogAlways(className, "getStartTime", "", "", "Method called. Metric Name = " + metricsName +" ,Time series Object = "+Json);
		try {
			JSONObject mappingPoint = null;
			JSONObject point = null;
			JSONArray points = (JSONArray) Json.get("points");
			cmonLog.debugLog(className, "getStartTime", "", "", "Time series point array = " + points + " ,Array size = " + points.size()+ ", Metric Name = " + metricsName);
			int index = 0;
			int size = points.size();
			// Picks the second point when there are two or more, otherwise the first. Three points
			// use points[1], one point uses points[0], and an empty array throws and returns null.
			if(size >= 2)
				index = 1;
			if ((JSONObject) points.get(index) == null)
				return null;
			else 
			{
				point = (JSONObject) points.get(index);
				cmonLog.debugLog(className, "getStartTime", "", "", "Point Object = " + point + ", metric name = "+metricsName);
				// A point without an interval object gives no start time.
				if (!point.containsKey("interval"))
					return null;
				mappingPoint = (JSONObject) point.get("interval");
				if (mappingPoint.get("startTime") == null) {
					return null;
				}
				String startTime = (String) mappingPoint.get("startTime");
				cmonLog.debugLog(className, "getStartTime", "", "", " Start time = " + startTime );
				return startTime;
			}
			
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getStartTime", "", "", "Exception occurs - ", e);
			return null;
		}
	}
	
	/**
	 * Formats in UTC in a form that getStartTimeInMillisecond parses, so the two round-trip
	 * at millisecond precision.
	 */
	private String getTimeInZuluFmt(Long startTimeInMillSec)
	{
		cmonLog.debugLog(className, "getTimeInZuluFmt", "", "", "Method called . Start time = " + startTimeInMillSec);
		try {
			// Using UTC for both the formatter and the calendar makes the text independent of the
			// host's default zone.
			TimeZone tz = TimeZone.getTimeZone("UTC");
			// A new formatter is built per call, so no formatter instance is shared between calls.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			df.setTimeZone(tz);
			GregorianCalendar gc = new GregorianCalendar(tz);
			// For example, 1500 ms is formatted with ".500" before the trailing Z.
			gc.setTimeInMillis(startTimeInMillSec);
			String nowAsISO = df.format(gc.getTime());
			return nowAsISO;
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getTimeInZuluFmt", "", "", "Exception in parsing start time in Zulu format ", e);
			return null;
		}
		
	}
	
	/**
	 * A UTC timestamp with any fraction precision parses. A parse failure returns 0, which sorts
	 * ahead of every real time in the start-time list.
	 */
	private long getStartTimeInMillisecond(String StartTimeInZuluFmt)
	{
		cmonLog.debugLog(className, "getStartTimeInMillisecond", "", "", "Start time in Zulu format = " + StartTimeInZuluFmt);
		try {
		    // Instant.parse expects an ISO instant such as "...T...Z". toEpochMilli truncates
		    // digits past milliseconds, so ".123456Z" contributes 123 ms.
		    long startTimeInMillseconds = Instant.parse(StartTimeInZuluFmt).toEpochMilli();
		    cmonLog.debugLog(className, "getStartTimeInMillisecond", "", "", " start time in Zulu format = " + StartTimeInZuluFmt + " , Millisecond = "+ startTimeInMillseconds);
		    return startTimeInMillseconds;
		} catch (DateTimeParseException e) {
			cmonLog.debugLogStackTrace(className, "getStartTimeInMillisecond", "", "", "Exception in parsing Zulu format start time to millisecond", e);
			return 0;
		}
	}
	

}

/*
 * Reads a JSON metric configuration and turns it into vector, URL and per-metric settings. The
 * JSON comes from the string held by the shared PrometheusConfiguration or, when that string is
 * null, from the file path it names. Only the section under the configured exporter type is used.
 * From that section configureMetricsMetaData collects the vector URL strings, an optional middle
 * URL that it writes back into the configuration, the vector key/default pairs, and one
 * PrometheusMetricConfiguration per metrics entry. The getters return what that call built, so it
 * must run first. On failure it returns false and, except when the file is missing, leaves the
 * reason in errMsg.
 */
package com.dorrerio.monitoring.prometheus;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrometheusConfigFileParser implements PrometheusConstants{
	/**
	 * Passed as the class tag on every log call.
	 */
	private static String className = "PrometheusConfigFileParser";
	/**
	 * Shared with the caller: it is read for the JSON source and the exporter type, and
	 * setMiddleURL writes a parsed value back into it.
	 */
	protected PrometheusConfiguration config = null;
	/**
	 * Filled in the order of the metrics array and created only when the first entry is added. It
	 * is never reset, so a second call appends to the entries from the first.
	 */
	private ArrayList<PrometheusMetricConfiguration> metricGraphConfigList = null;
	/**
	 * A new list is built on each call that finds a non-empty vector_name array.
	 */
	private ArrayList<PrometheusVectorProp> proVectorPropList = null;
	/**
	 * Holds the vector metric URL followed by the description, each added only when present. If
	 * vector_metric_url is absent, the description becomes element 0.
	 */
	private ArrayList<String> vecURLList = null; 
	/**
	 * The raw metrics array, stored before its entries are checked, so it is set even when parsing
	 * later fails.
	 */
	private JSONArray metricConfigJSONArray = null;
	private CmonLog cmonLog;
	/**
	 * Set on most failures and never cleared, so after a successful call it can still hold an
	 * earlier message.
	 */
	private String errMsg;
	
	public PrometheusConfigFileParser(CmonLog cmonLog, PrometheusConfiguration config){
		this.cmonLog = cmonLog;
		this.config = config;
	}
	
	public String getErrMsg(){
		return errMsg;
	}
	
	public JSONArray getMetricConfigJSONArray(){
		return this.metricConfigJSONArray;
	}
	
	public ArrayList<PrometheusMetricConfiguration> getMetricConfigList(){
		return this.metricGraphConfigList;
	} 
	
	public ArrayList<PrometheusVectorProp> getProVectorPropList(){
		return proVectorPropList;
	}
	
	public ArrayList<String> getVecURLList() {
		return vecURLList;
	}

	/**
	 * Returns true only when the exporter section, its vector list and every metrics entry all
	 * pass. It stops at the first invalid entry, and entries accepted before that stay in
	 * metricGraphConfigList.
	 */
	protected boolean configureMetricsMetaData(){
		String method = "configureMetricsMetaData";
		if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
			this.cmonLog.debugLog(className, method, "", "", "Method called.");
		try{
			JSONParser parser = new JSONParser();
			Object obj = null;
			//if config.getMonConfig() is null, read json from file 
			if(config.getMonConfig() == null){
				String configFile = config.getMetricConfigFilePath();
				if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
					this.cmonLog.debugLog(className, method, "", "", "Metric Configuration is loading from file = " + configFile);
				File file = new File(configFile);
				// This failure is logged but leaves errMsg unchanged.
				if(!file.exists()){
					this.cmonLog.errorLog(className, method, "", "", "Metric Config file (" + configFile + ") is not present.");
					return false;
				}

				// Try-with-resources closes the reader; parse or I/O errors reach the outer catch.
				try(FileReader reader = new FileReader(file)){
					obj = parser.parse(reader);
				}
			}else//otherwise parse the json held in the configuration
				obj = parser.parse(config.getMonConfig());

			// A top-level value that is not an object, such as an array, makes this cast throw,
			// and the outer catch reports it.
			JSONObject jsonObject = (JSONObject) obj;
			// The exporter type string is the key that selects which section of the document
			// applies.
			JSONObject jsonObj = (JSONObject)jsonObject.get(config.getExporterType());
			if(jsonObj == null){
				this.cmonLog.errorLog(className, method, "", "", "Invalid exporter is configured = " + config.getExporterType() + ", JSON = " + jsonObject);
				errMsg = "Invalid exporter is configured = " + config.getExporterType() + ", JSON = " + jsonObject;
				return false;
			}
			try{
				// vecURLList is replaced only when vector_url is present; otherwise it keeps its
				// earlier value, which is null on a first call.
				if (jsonObj.get(VECTOR_URL) != null) {
					JSONObject vectorUrlJSONObj = (JSONObject) jsonObj.get(VECTOR_URL);
					if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
						this.cmonLog.debugLog(className, method, "", "", "Configured vector_url json = " + vectorUrlJSONObj);
					}
					vecURLList = new ArrayList<String>();
					if (vectorUrlJSONObj.get(VECTOR_METRIC_URL) != null) {
						vecURLList.add("" + vectorUrlJSONObj.get(VECTOR_METRIC_URL).toString());
					}
					if (vectorUrlJSONObj.get(DESCRIPTION) != null) {
						vecURLList.add("" + vectorUrlJSONObj.get(DESCRIPTION).toString());
					}
				}
				if (jsonObj.get(URL) != null) {
					JSONObject jsonRoot = (JSONObject) jsonObj.get(URL);
					if (this.cmonLog.debugLevel >= CmonLog.DEBUG) {
						this.cmonLog.debugLog(className, method, "", "", "Configured URL json = " + jsonRoot);
					}
					// Without url.middle_url the configuration keeps its current middle URL, by
					// default "/api/v1/query?query=".
					if (jsonRoot.get(MIDDLE_URL) != null) {
						config.setMiddleURL(jsonRoot.get(MIDDLE_URL).toString());
					}
				}
				// vector_name is mandatory: a missing or empty array fails in the else branch
				// below.
				JSONArray vectorArray = (JSONArray)jsonObj.get(VECTOR_NAME);
				if(vectorArray != null && !vectorArray.isEmpty()){
					if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
						this.cmonLog.debugLog(className, method, "", "", "vector_name json array = " + vectorArray);
					proVectorPropList = new ArrayList<PrometheusVectorProp>();
					Iterator vectorIterator = vectorArray.iterator();
					while(vectorIterator.hasNext()){
						// Each entry must be a JSON object; anything else throws here and is
						// reported by the inner catch as a VectorName error.
						JSONObject vectorKey = (JSONObject)vectorIterator.next();
						PrometheusVectorProp proVector = null;
						// Entries without a key are skipped silently. If every entry is skipped,
						// the size check below fails the parse.
						if(vectorKey.get(VECTOR_KEY) != null){
							String key = vectorKey.get(VECTOR_KEY).toString();
							// Default when default_value is absent: key "pod" gives "default_pod".
							String vectorDefaultValue = "default_" + key;
							if(vectorKey.get(VECTOR_DEFAULT_VALUE) != null){
								vectorDefaultValue = vectorKey.get(VECTOR_DEFAULT_VALUE).toString();
							}
							proVector = new PrometheusVectorProp(key, vectorDefaultValue);
							proVectorPropList.add(proVector);
						}
					}
					if (proVectorPropList.size() == 0) {
						this.cmonLog.errorLog(className, method, "", "", "No vector configured in Json = " + vectorArray);
						errMsg = "No vector configured in Json = " + vectorArray;
						return false;
					}
				}else{
					this.cmonLog.errorLog(className, method, "", "", "Vector breadcrumb should have atleast one vector configured. " + vectorArray);
					errMsg = "Vector breadcrumb should have atleast one vector configured. " + vectorArray;
					return false;
				}
			}catch(Exception e){
				this.cmonLog.stackTraceLog(className, method, "", "", "Exception caught to get VectorName - ", e);
				errMsg = "Exception caught to get VectorName - " + e;
				return false;
			}
			JSONArray metricConfigArray = (JSONArray)jsonObj.get(METRICS);
			metricConfigJSONArray = metricConfigArray;
			if(metricConfigArray != null && !metricConfigArray.isEmpty()){
				Iterator itr = metricConfigArray.iterator();
				while(itr.hasNext()){
					JSONObject metricInfo = (JSONObject)itr.next();
					if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
						this.cmonLog.debugLog(className, method, "", "", "Metric Configuration JSON : " + metricInfo);

					int graphID = -1;
					String graphName = null;
					String description = null;
					String metricURL= null;
					// metric_url is mandatory for every entry; a missing one aborts the whole
					// parse.
					if(metricInfo.get(METRIC_URL) != null){
						metricURL = metricInfo.get(METRIC_URL).toString();
					}else{
						this.cmonLog.errorLog(className, method, "", "", "'metric_url' is missing from JSON = " + metricInfo);
						errMsg = "'metric_url' is missing from JSON = " + metricInfo;
						return false;
					}
					
					PrometheusMetricConfiguration metricConfig = new PrometheusMetricConfiguration();
					if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
						this.cmonLog.debugLog(className, method, "", "", "metric = " + metricURL);
					
					metricConfig.setMetricURL(metricURL);
					
					if(metricInfo.get(CACHED_METRIC_JSON) != null) {
						// Boolean.valueOf yields true only for the text "true" in any letter case;
						// any other value gives false.
						metricConfig.setCachedMetricJson(Boolean.valueOf(metricInfo.get(CACHED_METRIC_JSON).toString()));
					}
					
					if (metricInfo.get(TYPE) != null) {
						metricConfig.setUrlType(metricInfo.get(TYPE).toString());
					}
					
					if (metricInfo.get(METRIC_MODE) != null) {
						// Cast rather than toString: a non-string metric_mode throws, and the
						// outer catch reports it.
						metricConfig.setMetricMode((String) metricInfo.get(METRIC_MODE));
					}

					int metricIDFromKey = -1;
					// Multi-metric mode lets one URL feed several graphs listed in graph_names;
					// otherwise the entry describes a single graph.
					if(metricInfo.get(IS_MULTI_METRICS) != null && Boolean.valueOf(metricInfo.get(IS_MULTI_METRICS).toString())){
						metricConfig.setMultipleMetricsFromURL(true);
						JSONArray grapharry = (JSONArray)metricInfo.get(GRAPH_NAMES);
						if(grapharry != null && !grapharry.isEmpty()){
							Iterator graphIterator = grapharry.iterator();
							while(graphIterator.hasNext()){
								JSONObject graphInfo = (JSONObject)graphIterator.next();
								// Each graph_names entry needs both id and metric_key; an id that
								// is not an integer fails with its own message.
								if(graphInfo.get(GRAPH_ID) != null && graphInfo.get(METRIC_KEY) != null){
									try{
										graphID = Integer.parseInt(graphInfo.get(GRAPH_ID).toString());
									}catch(NumberFormatException nfe){
										this.cmonLog.errorLog(className, method, "", "", "GraphID is in wrong format in json = " + graphInfo);
										errMsg = "GraphID is in wrong format in json = " + graphInfo;
										return false;
									}
									String metricKey = graphInfo.get(METRIC_KEY).toString();
									if(graphInfo.get(GRAPH_NAME) != null){
										graphName = graphInfo.get(GRAPH_NAME).toString();
									}else{
										// The graph name falls back to the metric key.
										graphName = metricKey;
									}
									// Reset for each graph so that one graph's description does
									// not carry over to the next.
									description = null;
									if(graphInfo.get(DESCRIPTION) != null){
										description = graphInfo.get(DESCRIPTION).toString();
									}
									metricConfig.addMetricGraph(graphID, graphName, description, metricKey);
								}else{
									this.cmonLog.errorLog(className, method, "", "", "One of Mandatory metric property (id | metric_key) is missing in json = " + graphInfo);
									errMsg = "One of metric property (id | metric_key) is missing in json = " + graphInfo;
									return false;
								}
							}
						}else{
							this.cmonLog.errorLog(className, method, "", "", "No 'graph_names' array are configured in json object = " + metricInfo);
							errMsg = "No graphs are configured in json object = " + metricInfo;
							return false;
						}
					}else{
						// Single-graph mode requires a numeric id at the metric level.
						if(metricInfo.get(GRAPH_ID) != null){
							try{
								graphID = Integer.parseInt(metricInfo.get(GRAPH_ID).toString());
							}catch(NumberFormatException nfe){
								this.cmonLog.errorLog(className, method, "", "", "GraphID is in wrong format in json = " + metricInfo);
								errMsg = "GraphID is in wrong format in json = " + metricInfo;
								return false;
							}
						}else{
							this.cmonLog.errorLog(className, method, "", "", "Mandatory metric property (id) is missing in json = " + metricInfo);
							errMsg = "Mandatory metric property (id) is missing in json = " + metricInfo;
							return false;
						}
						if(metricInfo.get(GRAPH_NAME) != null){
							graphName = metricInfo.get(GRAPH_NAME).toString();
						}else{
							// The graph name falls back to the metric URL.
							graphName = metricURL;
						}
						if(metricInfo.get(DESCRIPTION) != null){
							description = metricInfo.get(DESCRIPTION).toString();
						}
						// metric_id is optional and stays -1 when absent. A non-numeric value
						// throws NumberFormatException, which reaches the outer catch with its
						// generic message.
						if (metricInfo.get(METRIC_ID) != null) {
							metricIDFromKey = Integer.parseInt(metricInfo.get(METRIC_ID).toString());
						}
						// Uses the overload taking an int metric id, where multi mode passes the
						// string metric key.
						metricConfig.addMetricGraph(graphID, graphName, description, metricIDFromKey);
					}

					// multiply_by and divide_by must be integer text; other values go to the outer
					// catch.
					if(metricInfo.get(MULTIPLY_BY) != null){
						metricConfig.setMultiplyBy(Integer.parseInt(metricInfo.get(MULTIPLY_BY).toString()));
					}

					if(metricInfo.get(DIVIDE_BY) != null){
						metricConfig.setDivideBy(Integer.parseInt(metricInfo.get(DIVIDE_BY).toString()));
					}

					if(metricInfo.get(MERGE_TYPE) != null){
						metricConfig.setMergeType(metricInfo.get(MERGE_TYPE).toString());
					}

					if(metricInfo.get(GRAPH_TYPE) != null){
						String graphType = metricInfo.get(GRAPH_TYPE).toString();
						// Matching ignores case, so "avg" is accepted as Avg. The text is stored
						// exactly as written.
						if(!graphType.equalsIgnoreCase(SUM)  &&
								!graphType.equalsIgnoreCase(AVERAGE) &&
								!graphType.equalsIgnoreCase(RATE) &&
								!graphType.equalsIgnoreCase(PCT)){
							this.cmonLog.errorLog(className, method, "", "", "Graph type is wrong for Graph = "  + graphName + ", Expected is Sum|Average|Rate|Pct.");
							errMsg = "Graph type is wrong for Graph = " + graphName + ", Expected is Sum|Average|Rate|Pct.";
							return false;
						}
						// Avg and Pct graphs must name count_by_metric_id. For Sum and Rate that
						// key is never read.
						if ((graphType.equalsIgnoreCase(AVERAGE) || graphType.equalsIgnoreCase(PCT)) && metricInfo.get(COUNT_BY_METRIC_ID) == null) {
							this.cmonLog.errorLog(className, method, "", "", "'count_by_metric_id' is not defined for Graph = " + graphName + ", But graph_type is = " + graphType);
							errMsg = "'count_by_metric_id' is not defined for Graph = " + graphName + ", But graph_type is = " + graphType;
							return false;
						}
						metricConfig.setGraphType(graphType);

						if ((graphType.equalsIgnoreCase(AVERAGE) || graphType.equalsIgnoreCase(PCT)) && metricInfo.get(COUNT_BY_METRIC_ID) != null) {
							int countMetricID = Integer.parseInt(metricInfo.get(COUNT_BY_METRIC_ID).toString());
							metricConfig.setCountByMetricId(countMetricID);
							if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
								this.cmonLog.debugLog(className, method, "", "", "For metric '" + graphName + "' [graph_type = " + graphType + ", calculated with (count_by_metric_id) = " + countMetricID + "]");
						}
					}

					if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
						this.cmonLog.debugLog(className, method, "", "", "Metric '" + graphName + "' configured with " + metricConfig);
					//add in list				
					if(metricGraphConfigList == null){
						metricGraphConfigList = new ArrayList<PrometheusMetricConfiguration>();
					}
					metricGraphConfigList.add(metricConfig);
				}
				if(this.cmonLog.debugLevel >= CmonLog.DEBUG)
					this.cmonLog.debugLog(className, method, "", "", "Metric configuration = " + metricGraphConfigList);
				return true;
			}else{
				this.cmonLog.errorLog(className, method, "", "", "metrics metadata is missing!");
				errMsg = "metrics metadata is missing!";
				return false;
			}
		}catch(Exception e){
			this.cmonLog.stackTraceLog(className, method, "", "", "Caught Exception at parsing Metric Configuration.", e);
			errMsg = "Caught Exception at parsing Metric Configuration. Error = " + e.getMessage();
		}
		return false;
	}
}

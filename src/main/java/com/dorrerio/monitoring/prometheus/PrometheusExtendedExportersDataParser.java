/*
 * Turns one Prometheus result entry into a graph value on a per-vector PrometheusDataModel. The
 * entry holds a "metric" label map plus a "value" or "values" sample. The code builds a vector
 * name from the configured label keys and finds or creates the model for that name. It then takes
 * the last sample, looks up the metric's configuration by name through metricInfoCache, and scales
 * the value. The value goes to either one graph or to the graphs matching a "state" label.
 * vectorDataMap is shared across calls and accumulates models, while prevVectorDataMap supplies
 * the prior model for a new vector.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PrometheusExtendedExportersDataParser implements PrometheusConstants {

	private static String className = "PrometheusExtendedExportersDataParser";
	private CmonLog cmonLog = null;
	private ArrayList<PrometheusMetricConfiguration> metricConfigList = null;
	private ArrayList<PrometheusVectorProp> proVectorPropList = null;
	private PrometheusMemorizer<String, JSONObject> metricInfoCache = null;

	public PrometheusExtendedExportersDataParser(CmonLog cmonLog, ArrayList<PrometheusMetricConfiguration> metricConfigList,
	    ArrayList<PrometheusVectorProp> proVectorPropList, PrometheusMemorizer<String, JSONObject> metricInfoCache) 
	{
		this.cmonLog = cmonLog;
		this.metricConfigList = metricConfigList;
		this.proVectorPropList = proVectorPropList;
		this.metricInfoCache = metricInfoCache;
	}

	public void parseAndSetExporterMetrics(JSONObject rootJsonObject, HashMap<String, Model> vectorDataMap, HashMap<String, Model> prevVectorDataMap, PrometheusConfiguration proConfiguration, String customURLName) 
	{
		try 
		{
			if(cmonLog.debugLevel >= 3)
				cmonLog.debugLogAlways(className, "parseAndSetExporterMetrics", "", "", "Vector-wise JSON object = " + rootJsonObject);

			String vectorName = "";
			PrometheusDataModel prometheusDataModel = null;
			String value = null;
			JSONObject metricJson = (JSONObject) rootJsonObject.get("metric");
			
			// For each vector property, the first comma-separated key with a non-blank label wins,
			// else its default value. Parts are joined with the vector separator. Example: props
			// "pod" and "namespace,ns", labels pod=a and ns=b, and a separator ">" give "a>b".
			for(int i = 0; i < proVectorPropList.size(); i++)
			{
				value = null;
				PrometheusVectorProp vectorProp = proVectorPropList.get(i);
				String[] vectorPropKey = vectorProp.getKey().split(",");

				boolean flag = false;
				for(String keyName : vectorPropKey)
				{
					// Label values are cast to String, so a non-string label throws and is handled
					// by the outer catch.
					if(metricJson.get(keyName) != null && !((String)metricJson.get(keyName)).trim().equals(""))
					{
						value = metricJson.get(keyName).toString();
						flag = true;
						break;
					}
				}

				if(!flag)
					value = vectorProp.getDefaultValue();
				
				if(i == 0) 
				{
					vectorName += value;
				}
				else
					vectorName += proConfiguration.getVectorSeperator() + value;
			}

			if(cmonLog.debugLevel >= 2)
				cmonLog.debugLogAlways(className, "parseAndSetExporterMetrics", "", "", "Vector Name = " + vectorName);

			PrometheusDataModel prevPrometheusDataModel = null;
			double tempValue = 0;
	      
	      if(prevVectorDataMap != null)
	       	prevPrometheusDataModel = (PrometheusDataModel) prevVectorDataMap.get(vectorName);

	    	// Results from a custom URL only add to vectors that already have a model. They never
	    	// create one. Standard results create a model linked to the previous cycle's model for
	    	// the same name.
	    	if(vectorDataMap.get(vectorName) == null)
	    	{
	    	  if(customURLName != null)
	    	  {
	    	    if(cmonLog.debugLevel >= 1)
	    	      cmonLog.debugLogAlways(className, "parseAndSetExporterMetrics", "", "", "Custom Metric is not defined for this vector = " + vectorName);
	    	    return;
	    	  }

	      	prometheusDataModel = new PrometheusDataModel(vectorName, prevPrometheusDataModel, proConfiguration, cmonLog, metricConfigList); 
			}
	    	else
	    		prometheusDataModel = (PrometheusDataModel) vectorDataMap.get(vectorName);

			JSONArray jArray = null;
			// An instant result carries "value" as [timestamp, value], and a range result carries
			// "values" as a list of such pairs. Only the last pair is used, so [[t1,"3"],[t2,"5"]]
			// gives 5.0.
			if((jArray = (JSONArray) rootJsonObject.get("values")) == null)
				tempValue = Double.parseDouble(((JSONArray) rootJsonObject.get("value")).get(1).toString());
			else
				tempValue = Double.parseDouble(((JSONArray) jArray.get(jArray.size() - 1)).get(1).toString());


	  
	    String key = null;
	    // The metric name comes from the __name__ label. Custom queries, whose results may lack
	    // it, fall back to customURLName.
	    if(metricJson.get("__name__") != null)
	    {
	      key = metricJson.get("__name__").toString();
	      if(cmonLog.debugLevel >= 3)
	        cmonLog.debugLogAlways(className, "parseAndSetExporterMetrics", "", "", "Metric [" + key + "] of Vector [" + vectorName + "]");
	    }
	    else if(customURLName != null)
	    {
        key = customURLName;
	      if(cmonLog.debugLevel >= 3)
	        cmonLog.debugLogAlways(className, "parseAndSetExporterMetrics", "", "", "Custom metric name = " + key);
	    }

			// A name with no configuration is logged as an error, and the entry is dropped.
			JSONObject metricJsonObject = metricInfoCache.processValue(key);

			if(metricJsonObject == null)
			{
				cmonLog.errorLog(className, "parseAndSetExporterMetrics", "", "", "metricJsonObject is null for Metric [" + key + "]");
				return;
			}

			if(cmonLog.debugLevel >= 4)
				cmonLog.debugLogAlways(className, "parseAndSetExporterMetrics", "", "", "Configured JSON Object [" + metricJsonObject + "] for Metric = " + key);

			String oper = null;
			String stateKey = null;
			int id = -1;
			String graphName = null;
			boolean isCurPMDataModelCachedMetricValue = false;
			double multiplyedValue = 1;
			double dividedValue = 1;

	      /*check if multimetric defined for this metric*/
	      boolean isMultiMetrics = false;
        
        // Both flags use Boolean.valueOf on the string form, so any text other than "true" in any
        // case reads as false.
        if(metricJsonObject.get("isMultiMetrics") != null)
	        isMultiMetrics = Boolean.valueOf(metricJsonObject.get("isMultiMetrics").toString());

        if(metricJsonObject.get("cached_metric_json") != null)
	        isCurPMDataModelCachedMetricValue = Boolean.valueOf(metricJsonObject.get("cached_metric_json").toString());

	        // In multi-metric mode, each graph_names entry scales its own copy of the sample. The
	        // value is added only where the entry's metric_key equals the "state" label, ignoring
	        // case.
	        if(isMultiMetrics && metricJson.get("state") != null)
	        {
		        stateKey = metricJson.get("state").toString();
		        JSONObject graphJSON = null;
		        JSONArray graphArray = (JSONArray)metricJsonObject.get("graph_names");
		        
		        for(Iterator it = graphArray.iterator(); it.hasNext();)
		        {
		        	graphJSON = (JSONObject)it.next();
		        	id = Integer.parseInt(graphJSON.get("id").toString());
		        	graphName = graphJSON.get("graph_name").toString();
		        	String metricKey = graphJSON.get("metric_key").toString();
		        	double graphValue = tempValue;

				    // Factors are parsed as integers, and a factor of 1 or less leaves the value
				    // unscaled. Example: 2048 with divide_by 1024 gives 2.0.
				    if(graphJSON.get("multiply_by") != null){
				    	multiplyedValue = Integer.parseInt(graphJSON.get("multiply_by").toString());
				    	if(multiplyedValue > 1)
				    		graphValue = graphValue * multiplyedValue;
				    }
				    
				    if(graphJSON.get("divide_by") != null){
				    	dividedValue = Integer.parseInt(graphJSON.get("divide_by").toString());
				    	if(dividedValue > 1)
				    		graphValue = graphValue / dividedValue;
				    }
		      	
		         	//Checking Key
		         	if(stateKey.equalsIgnoreCase(metricKey))
		         	  prometheusDataModel.addGraphValue(rootJsonObject, id, graphName, graphValue, null, isCurPMDataModelCachedMetricValue);
		        }
	        }
	      else
	      {
	      	// In single-graph mode, multiply runs before divide. Example: 10 with multiply_by 100
	      	// and divide_by 8 gives 125.0. The optional merge_type is handed to the model as the
	      	// merge operation, and null means none.
	      	oper = null;	
	        id = Integer.parseInt(metricJsonObject.get("id").toString());
	        graphName = metricJsonObject.get("graph_name").toString();
	      
		    if(metricJsonObject.get("multiply_by") != null){
		    	multiplyedValue = Integer.parseInt(metricJsonObject.get("multiply_by").toString());
		    	if(multiplyedValue > 1)
		    		tempValue = tempValue * multiplyedValue;
		    }
		    
		    if(metricJsonObject.get("divide_by") != null){
		    	dividedValue = Integer.parseInt(metricJsonObject.get("divide_by").toString());
		    	if(dividedValue > 1)
		    		tempValue = tempValue / dividedValue;
		    }

	      	if(metricJsonObject.get("merge_type") != null)
	        	oper = metricJsonObject.get("merge_type").toString();
	       
	       prometheusDataModel.addGraphValue(rootJsonObject, id, graphName, tempValue, oper, isCurPMDataModelCachedMetricValue);
	      }

			// Storing the model registers a newly created one. For an existing entry it replaces
			// the value with the same model.
			vectorDataMap.put(vectorName, prometheusDataModel);
		}
		catch(Exception e) 
		{	
			// Any failure is logged with its stack trace and not rethrown, so the caller continues
			// with the next entry.
			cmonLog.stackTraceLog(className, "parseAndSetExporterMetrics", "", "", "Exception", e);
		}
	}
}

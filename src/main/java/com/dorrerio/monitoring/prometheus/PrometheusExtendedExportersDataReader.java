/*
 * Fetches Prometheus query results for one exporter and hands each result entry to the exporter
 * parser, rebuilding the vector map on every cycle. metricURLParse runs once to build the URLs,
 * the metric-info lookup and the parser. parseAndSetData then fetches the standard URL first and
 * each custom URL after it, filling vectorDataMap from that data and from prevVectorDataMap.
 * getAndParseData performs the request and returns the data.result array, or null on any failure.
 */
package com.dorrerio.monitoring.prometheus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Reads one standard URL that covers all standard metrics, then one URL per custom metric.
 */
public class PrometheusExtendedExportersDataReader extends PrometheusDataReader implements PrometheusConstants 
{
	private  static String className = "PrometheusExtendedExportersDataReader";
	
	/**
	 * Wraps the lookup built from the metric config JSON array; the parser calls processValue with
	 * a metric name to get that metric's graph configuration.
	 */
	PrometheusMemorizer<String, JSONObject> metricInfoCache = null;
	
	/**
	 * Null when no standard metric is enabled; parseAndSetData then skips the request and parses
	 * only custom URLs.
	 */
	private String standardURL = null;
	
	/**
	 * Keyed by the raw configured metric URL, with the full request URL as value; null when no
	 * metric has the custom URL type.
	 */
	private HashMap<String, String> customURLMap = null;

	PrometheusExtendedExportersDataParser exporterParser = null;

	/**
	 * Also builds the metric-info cache and the parser. This must succeed before parseAndSetData,
	 * which relies on exporterParser.
	 */
	@Override
	protected boolean metricURLParse() 
	{
		try 
		{
			PrometheusExtendedURLGenerator urlGenerator = new PrometheusExtendedURLGenerator(proConfiguration, 
				configFileParser.getMetricConfigList(), configFileParser.getProVectorPropList(), cmonLog);
			
			// False comes from a filter element that cannot be parsed or from an exception while
			// building the URL.
			if(urlGenerator.loadMetricURL() == false) 
			{
				cmonLog.errorLog(className, "metricURLParse", "", "", "Unable to load metric URL for Prometheus [exporter = " + proConfiguration.getExporterType() +
					", base URL = " + proConfiguration.getBaseRequestURL() + "]");

				return false;
			}

			standardURL = urlGenerator.getStandardMetricURL();

			cmonLog.debugLogAlways(className, "metricURLParse", "", "", "Standard URL = " + standardURL +
				", for Prometheus [exporter = " + proConfiguration.getExporterType() +
				", base URL = " + proConfiguration.getBaseRequestURL() + "]");

			customURLMap = urlGenerator.getCustomURLMap();

			if(customURLMap != null) 
			{
				cmonLog.debugLogAlways(className, "metricURLParse", "", "", "Custom URL(s) = " + customURLMap.values() +
					", for Prometheus [exporter = " + proConfiguration.getExporterType() +
					", base URL = " + proConfiguration.getBaseRequestURL() + "]");
			}
		  
		  // Built from the same config JSON array as the metric list, so processValue can return
		  // the settings for each configured metric name.
		  PrometheusComputeMetricJSONInfo metricInfo = new PrometheusComputeMetricJSONInfo(configFileParser.getMetricConfigJSONArray());
		  
		  metricInfoCache = new PrometheusMemorizer<String, JSONObject>(metricInfo);
		  
		  exporterParser = new PrometheusExtendedExportersDataParser(cmonLog, configFileParser.getMetricConfigList(), configFileParser.getProVectorPropList(), metricInfoCache);
		}
		catch(Exception e) 
		{ 
			cmonLog.stackTraceLog(className, "metricURLParse", "", "", "Exception occured at making URL for Prometheus [exporter = " + proConfiguration.getExporterType() +
				", base URL = " + proConfiguration.getBaseRequestURL() + "]", e);

			return false; 
		}
		return true;
	}

	@Override
	protected boolean parseAndSetData() 
	{
		try 
		{
			/* Creating the hash Map */
			this.vectorDataMap = new HashMap<>();

			// Starts empty so the loop below does nothing when there is no standard URL.
			JSONArray jsonArray = new JSONArray();

			// A failed standard URL aborts the whole cycle, while a failed custom URL only skips
			// that URL. With no standard metric enabled there is no standard URL.
			if(standardURL != null && (jsonArray = getAndParseData(standardURL)) == null)
			{
				cmonLog.errorLog(className, "parseAndSetData", "", "", "Unable to parse standard URL = " + standardURL);
				return false;
			}

		  for(Iterator it1 = jsonArray.iterator(); it1.hasNext();) 
		  {
		    JSONObject rootJsonObject = (JSONObject) it1.next();
		   	// A null custom name marks a standard entry, which is allowed to create new vectors.
		   	exporterParser.parseAndSetExporterMetrics(rootJsonObject, vectorDataMap, prevVectorDataMap, proConfiguration, null);
		  }

			// Custom results come after the standard ones because the parser only adds custom
			// values to vectors that already exist.
			if(customURLMap != null)
			{
				for (Map.Entry<String, String> entryCustomURLMap : customURLMap.entrySet()) 
				{
					if((jsonArray = getAndParseData(entryCustomURLMap.getValue())) == null)
					{
						cmonLog.errorLog(className, "parseAndSetData", "", "", "Unable to parse custom URL = " + entryCustomURLMap.getValue());
						continue;
					}
				
				  for(Iterator it1 = jsonArray.iterator(); it1.hasNext();) 
				  {
				    JSONObject rootJsonObject = (JSONObject) it1.next();
				   	// The map key, the raw metric URL, is passed as the custom name and becomes
				   	// the metric name for results without a __name__ label.
				   	exporterParser.parseAndSetExporterMetrics(rootJsonObject, vectorDataMap, prevVectorDataMap, proConfiguration, entryCustomURLMap.getKey());
				  }
				}
			}
		}
		catch(Exception e) 
		{ 
			cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Unable to parse URL.", e);
			return false; 
		}

		return true;
	}

	/**
	 * This method send request to server and return Data array 
	 */
	private JSONArray getAndParseData(String url)
	{
			// Elapsed time covers both the request and the JSON conversion.
			long startTS = System.currentTimeMillis();
			String response = monitor.sendRequestToServer(url);
			// A null or empty response is treated the same as a failed request.
			if(response == null || response.equals("")) 
			{
				cmonLog.errorLog(className, "getAndParseData", "", "", "Error to get Response from URL = " + url);
				return null;
			}

  		if(cmonLog.debugLevel >= 4)
  			cmonLog.debugLog(className, "getAndParseData", "", "", "Prometheus URL [" + url + "] Response = " + response);

  		JSONObject jsonObject = monitor.getJSONObject(response);

   	  if(jsonObject == null || jsonObject.isEmpty())
   	  {
   	  	cmonLog.errorLog(className, "getAndParseData", "", "", "Error in converting response in json hence excluding this response");
   	  	return null;
   	  }

   	  cmonLog.debugLogAlways(className, "getAndParseData", "", "", "Time taken (" + (System.currentTimeMillis() - startTS) + " ms) to get Response from Prometheus Server and convert it to JSONObject.");

   	  String status = (String) jsonObject.get("status");
      // Any status other than "success", compared ignoring case, rejects the whole response.
      if(status == null || !status.equalsIgnoreCase("success"))
      {
      	cmonLog.errorLog(className, "getAndParseData", "", "", "Status is not success. URL [" + url + "] has not proper response.");
      	return null;
      }
      
    	JSONArray jsonArray;

    	// An empty result array returns null, so callers log it as a parse failure; a response
    	// without a data object throws here, and parseAndSetData's catch then ends the cycle with
    	// false.
    	if((jsonArray = (JSONArray) ((JSONObject) jsonObject.get("data")).get("result")).size() < 1)
    	{
    	  cmonLog.errorLog(className, "getAndParseData", "", "", "result JsonArray is blank for URL = " + url);
  			return null;
    	}

    	return jsonArray;
	}
}

/*
 * Turns a monitoring metrics response into one transaction value per vector. The caller passes an
 * already parsed JSON object and a map that the caller owns. parseJson walks each entry of
 * results, then each entry of its series, builds a key from the series tags and stores a DataModel
 * holding the last reported number of that series. A missing or empty results array, or a result
 * without series, ends the parse with false. A series that lacks tags or values is logged and
 * skipped.
 */
package com.dorrerio.monitoring.apigee;

import java.util.HashMap;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ApigeeTXJsonParser {
	private CmonLog cmonLog;
	private static String className = "HPAGCPJsonParser";
	/**
	 * Joins env, org and region into the vector key; the constructor always replaces this default,
	 * and a null passed there is concatenated as the text null.
	 */
	private String strVectorSeparator = "_";
	public ApigeeTXJsonParser(CmonLog cmonLog, String strVectorSeparator)
	{
		this.cmonLog = cmonLog;
		this.strVectorSeparator = strVectorSeparator; 
	}
	
	String sampleResponse ="{\"results\":[{\"series\":[{\"name\":\"proxy\",\"tags\":{\"env\":\"prod\",\"intervalSeconds\":\"60\",\"org\":\"sampleorg\",\"region\":\"us-east-1\"},\"columns\":[\"time\",\"tps\"],\"values\":[[\"2018-11-12T00:00:00Z\",88.00000]]},{\"name\":\"proxy\",\"tags\":{\"env\":\"prod\",\"intervalSeconds\":\"60\",\"org\":\"sampleorg\",\"region\":\"us-west-2\"},\"columns\":[\"time\",\"tps\"],\"values\":[[\"2018-11-12T00:00:00Z\",16.966782407407408],[\"2018-11-12T00:00:00Z\",99.96678240740741]]}]}]}";
	JSONParser parser = new JSONParser();

	//parse method is used to parse the json response and fill transaction values for txn metrics.
	public boolean parseJson(JSONObject json, HashMap<String, DataModel> map)
	{
		// Returns true only when the whole walk finishes; on false the caller's map may already
		// hold entries, since each one is put as its series is read.
		cmonLog.debugLog(className, "parse", "", "", "method callled, JSON = " + json);
		try 
		{

			JSONArray mainResultsArray = null;
			JSONArray valuresArray = null;
			if(json == null)
			{
				cmonLog.debugLogAlways(className, "parse", "", "", "JSON Object is = "  + json);
				cmonLog.errorLog(className, "parse", "", "", "JSON Object is = "  + json);
				return false;
			}
			if(json.get("results") == null)
			{
				cmonLog.debugLogAlways(className, "parse", "", "", "results array is not present in = "  + json);
				cmonLog.errorLog(className, "parse", "", "", "results array is not present in = "  + json);
				return false;
			}

			mainResultsArray = (JSONArray) json.get("results");
			// An empty results array counts as a failure, not as a successful parse with nothing
			// to add.
			if (mainResultsArray.size() < 1)
			{
				cmonLog.debugLogAlways(className, "parse", "", "", "results array size is less then one.");
				cmonLog.errorLog(className, "parse", "", "", "results array is size is less then one. ");
				return false; 
			}

			Iterator<JSONObject> mainArrayIterator = mainResultsArray.iterator();
			while (mainArrayIterator.hasNext()) 
			{
				JSONObject innerArrayData = (JSONObject) mainArrayIterator.next();
				// Unlike the per-series checks below, a result without series ends the whole parse
				// with false rather than moving on to the next result.
				if(innerArrayData.get("series") == null)
				{
					cmonLog.debugLogAlways(className, "parse", "", "", "series array is not present in = "  + json);
					cmonLog.errorLog(className, "parse", "", "", "series array is not present in = "  + json);
					return false;
				}

				JSONArray series = (JSONArray) innerArrayData.get("series");
				Iterator<JSONObject> seriesArrayIterator = series.iterator();
				while (seriesArrayIterator.hasNext()) 
				{
					JSONObject tagsObjectData = seriesArrayIterator.next();
					if(tagsObjectData.get("tags") == null)
					{
						cmonLog.debugLogAlways(className, "parse", "", "", "tag object is not present in = "  + json);
						cmonLog.errorLog(className, "parse", "", "", "tag object is not present in = "  + json);
						// continue moves on to the next series; entries already stored stay in the
						// map.
						continue;
					}
					JSONObject tagsData = (JSONObject) tagsObjectData.get("tags");

					if(tagsData.get("env") == null || tagsData.get("org") == null || tagsData.get("region") == null)
					{
						cmonLog.debugLogAlways(className, "parse", "", "", "Ignoring object because env,org or  region value is not present in = "  + json);
						cmonLog.errorLog(className, "parse", "", "", "Ignoring object because env,org or  region value is not present in = "  + json);
						continue;
					}
					
					/**
					 * Vector name is combination of env, org and region
					 */
					String vectorName = tagsData.get("env") + strVectorSeparator + tagsData.get("org") + strVectorSeparator + tagsData.get("region");
					// For tags env prod, org sampleorg and region us-east-1 with separator _ the
					// key is prod_sampleorg_us-east-1; two series with the same three tags give
					// the same key, and the later one overwrites the earlier in the map.
					cmonLog.debugLog(className, "parse", "", "", "Vector name = " + vectorName);
					if(tagsObjectData.get("values") == null)
					{
						cmonLog.debugLogAlways(className, "parse", "", "", "Ignoring object because value array is not present in = "  + json);
						cmonLog.errorLog(className, "parse", "", "", "Ignoring object because value array is not present in = "  + json);
						continue;
					}

					// A new model per series, so each map entry holds its own value.
					DataModel tntDataModel = new DataModel();
					valuresArray = (JSONArray) tagsObjectData.get("values");
					/**
					 * Getting last value from array of values
					 */
					JSONArray lastArray = (JSONArray) valuresArray.get(valuresArray.size()-1);
					// Index 1 is the second column of the row, the number after the time stamp;
					// for rows ending in 16.966782407407408 and then 99.96678240740741 only
					// 99.96678240740741 is kept. An empty values array makes the size-1 lookup
					// above throw, which the catch turns into false.
					if(lastArray.get(1) == null)
					{
						cmonLog.debugLogAlways(className, "parse", "", "", "value getting null from 'values' JSONArray so setting NaN.");
						tntDataModel.setTransactions(Double.NaN);
					}else
					{
						// Text that is not a number makes parseDouble throw, which ends the whole
						// parse with false rather than skipping this series.
						tntDataModel.setTransactions(Double.parseDouble(lastArray.get(1).toString()));
					}
					cmonLog.debugLog(className, "parse", "", "", "Vector name = " + vectorName + ", Model = " + tntDataModel.getTransactions());
					map.put(vectorName, tntDataModel);
				}
			}
			cmonLog.debugLog(className, "parse", "", "", "Model Map = " + map);

		} catch (Exception e) 
		{
			// Any failure, including a cast to the wrong JSON type, is logged with the input and
			// reported as false.
			cmonLog.stackTraceLog(className, "parse", "", "", "caught exception in parsing output = " + json, e);
			return false;
		} 
		return true;
	}
}

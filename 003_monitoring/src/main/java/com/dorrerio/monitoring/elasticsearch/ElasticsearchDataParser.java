/*
 * Polls an HTTP endpoint that returns a whitespace-separated table with a header row, groups rows
 * into one model per vector and formats them as sequenced metric lines. makeURL must run first,
 * because it stores requestURL. parseAndSetData rebuilds vectorDataMap from the response each
 * cycle, and may first fetch a JSON node-to-cluster map. generateMetricData then reads
 * vectorDataMap and tags each vector with a stable id from vecSeqMap. prevVectorDataMap outlives
 * each cycle, so every new model is handed its model from the previous poll.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ElasticsearchDataParser 
{

	private String className = "ElasticsearchDataParser";
	/**
	 * Current cycle's models, keyed by vector tuple; emptied at the start of every parseAndSetData
	 * call.
	 */
	protected HashMap<String, Model> vectorDataMap = new HashMap<String, Model>();
	/**
	 * Never cleared: after each row it receives a copy of vectorDataMap, so it keeps every vector
	 * ever seen, including ones no longer reported.
	 */
	protected HashMap<String, Model> prevVectorDataMap = new HashMap<String, Model>();
	
	/**
	 * Maps vector name (after character replacement) to the id it got on first sight; ids come
	 * from vecSeqCount, which starts at 0 and only grows.
	 */
	protected HashMap<String, Long> vecSeqMap = new HashMap<String, Long>();
	protected long vecSeqCount;
	private CmonLog cmonLog;
	private CmonUtils cmonUtils;
	private ElasticsearchConfiguration configuration = null;
	private cm_elastic_search_generic_monitor monitorObj = null;
	private String requestURL = null;
	/**
	 * Number of enabled metrics, computed once on the first generateMetricData call and passed to
	 * the delete-vector check.
	 */
	private int dataLength;
	private boolean isFirstTime = true;
	
	public ElasticsearchDataParser(CmonUtils cmonUtils, CmonLog cmonLog, ElasticsearchConfiguration configuration, cm_elastic_search_generic_monitor monitorObj) 
	{
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.configuration = configuration;
		this.monitorObj = monitorObj;
	}
	
	
	/* Builds the request URL: prefix, host, port and URL section, followed by
		 	the enabled metrics and the vector keys in the h parameter.
		 	
		 	in response get total memory per vector/index
		 	For each vector, create a model, so store its value on its particular model.
		 	*/
	public boolean makeURL()
	{
		try
		{
			cmonLog.debugLogAlways(className, "makeURL", "", "", "Method called for "+ configuration.getStatsType());
			
			// Result shape: prefix + host + ":" + port + section + "&h=" + enabled metrics and
			// vector keys, comma-joined; e.g. metric memory and key index give
			// "...&h=memory,index".
			StringBuffer buffer = new StringBuffer();
			buffer.append(configuration.getUrlPrefix()).append(configuration.getHost())
		          .append(":").append(configuration.getPort()).append(configuration.getUrlSection())
		          .append("&h=");
			
			// Only a null list fails here; an empty list builds a URL holding just the vector
			// keys.
			if(configuration.getMetricConfigList() == null)
			{
				cmonLog.errorLog(className, "makeURL", "", "", "No metric configured for = "+ configuration.getStatsType());
				return false;
			}
			
			for(ElasticsearchMetricConfiguration elastic : configuration.getMetricConfigList())
			{
				if(!elastic.isMetricMode())
				{
					cmonLog.errorLog(className, "makeURL", "", "", "Graph ["+ elastic.getGraphName() +"] is in disable mode, So ignoring it.)");
					continue;
				}
				
				buffer.append(elastic.getMetric()).append(",");
			}
			
			/*
			 * appending vector keys aslso with metric keys
			 */
			
			if(configuration.getVectorKeys() != null)
			{
				String[] vectorKeys = configuration.getVectorKeys();
				for(String s : vectorKeys)
				{
					buffer.append(s).append(",");
				}
			}
			
			// Drops the comma left after the last metric or key.
			buffer.setLength(buffer.length() - 1);
			requestURL = buffer.toString();
			cmonLog.debugLogAlways(className, "makeURL", "", "", "Elasticsearch URL = "+ requestURL + " , for Stat Type = "+ configuration.getStatsType());
			return true;
		}catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "makeURL", "", "", "Exception in making URL for "+ configuration.getStatsType(), e);
			return false;
		}
	}
	
	
	public boolean parseAndSetData() 
	{
		try 
		{
			// Clearing first means a failed poll leaves only the rows added before the failure.
			vectorDataMap.clear();
			String response = monitorObj.sendRequestToServer(requestURL);
			
			if(response == null || response.equals(""))
			{
				cmonLog.errorLog(className, "parseAndSetData", "", "", "Response got null/blank for URL = "+ requestURL);
				return false;
			}
			
			/*
			* Sample response format :
			* index              remoteVersion        memory
			* temperature-data        -        326036108
			* 
			* Response splited till /n
			* Parse each response till #
			*/
			cmonLog.debugLog(className, "parseAndSetData", "", "", "Response of URL [" + requestURL +"] -\n"+ response);
			
			String [] responseArray = response.split("\n");
			// Header row becomes the key list: runs of whitespace turn into '#' before splitting,
			// e.g. "index   remoteVersion   memory" gives [index, remoteVersion, memory].
			String [] keyHeader = responseArray[0].trim().replaceAll("\\s+", "#").split("#");
			
			ArrayList<String> responseList = new ArrayList<String>();
			
			// Starts at 1 to skip the header row.
			for(int j = 1; j<responseArray.length; j++)
			{
				responseList.add(responseArray[j].trim().replaceAll("\\s+", "#"));
			}
			
			cmonLog.debugLog(className, "parseAndSetData", "", "", "URL [" + requestURL +"]\n responseArray = "+ Arrays.toString(responseArray));
			
			Iterator<String> itr = responseList.iterator();
			HashMap<String, String> nodeClusterMap = null;
			
			// The node-to-cluster map is needed only when a vector URL is configured; if it can't
			// be built, the whole parse fails.
			if(configuration.getVectorURL() != null)
			{
				nodeClusterMap = getVectorUrlDataMap(configuration.getVectorURL());
				
				if(nodeClusterMap == null)
				{
					cmonLog.errorLog(className, "parseAndSetData", "", "", "nodeClusterMap is null for vectorURL = "+ configuration.getVectorURL());
					return false;
				}
			}
			
			/*
			 * This loop will parse each response line and match with its key
			 */
			while(itr.hasNext())
			{	
				LinkedHashMap<String, String> responseMap = new LinkedHashMap<String, String>();
				String responseLine = itr.next();
				
				String[] reponseSeprated = responseLine.trim().split("#");
				
				/*
				 * This is to avoid exception in case response comes partial.
				 * If it is not equal, then this line is skipped.
				 */
				if(keyHeader.length != reponseSeprated.length)
				{
					cmonLog.debugLogAlways(className, "parseAndSetData", "", "", "Response is partial for this response line = "+ responseLine +". So continue to next response line.");
					continue;
				}
	     
				/*
				 * for each keyHeader it will add its value in hashmap
				 */
				try
				{
					for(int i=0; i<keyHeader.length; i++)
					{
						responseMap.put(keyHeader[i], reponseSeprated[i]);
					}
				}catch(Exception e)
				{
					cmonLog.errorLog(className, "parseAndSetData", "", "", "Response values are less then keys. URL = "+ requestURL +", Response = "+ Arrays.toString(responseArray));
					return false;
				}

				StringBuffer buffer = new StringBuffer();
				// With a vector URL, the tuple starts with the cluster looked up by the first
				// key's value. Node stats use cluster + separator + that value; other types also
				// append the second key's value, so they need at least two vector keys.
				if(configuration.getVectorURL() != null)
				{
					String[] vectorKeys = configuration.getVectorKeys();
					String clusterName = nodeClusterMap.get(responseMap.get(vectorKeys[0]));
					
					if(configuration.getStatsType().equalsIgnoreCase(cm_elastic_search_generic_monitor.EC_NODE))
					{
						buffer.append(clusterName).append(configuration.getVectorSeperator());
						buffer.append(responseMap.get(vectorKeys[0]));
					}
					else
					{
						buffer.append(clusterName).append(configuration.getVectorSeperator());
						buffer.append(responseMap.get(vectorKeys[0])).append(configuration.getVectorSeperator());
						buffer.append(responseMap.get(vectorKeys[1]));
					}
				}
				else
				{
					// Without a vector URL, present key values are joined with the separator, and
					// missing ones are logged and left out. If none are present the buffer is
					// empty, setLength(-1) throws, and the outer catch returns false.
					for(String s: configuration.getVectorKeys())
					{
						if(responseMap.get(s) != null)
							buffer.append(responseMap.get(s)).append(configuration.getVectorSeperator());
						else
							cmonLog.errorLog(className, "parseAndSetData", "", "", "Vector key ("+ s + ")'s value is not present in response = "+ responseLine);
					}
					buffer.setLength(buffer.length() - 1);
				}
				String vectorTuple = buffer.toString();
				
				// E.g. prefix "ES", separator "_" and tuple "temperature-data" give
				// "ES_temperature-data".
				if(configuration.getVectorPrefix() != null && !configuration.getVectorPrefix().equals(""))
				{
					vectorTuple = configuration.getVectorPrefix() + configuration.getVectorSeperator() + vectorTuple;
				}				
				/*
				* This block of code is to create a model for each vector
				*/
			
				ElasticsearchDataModel eachVectorModel;
				ElasticsearchDataModel prevModel = null;
				
				// Model from an earlier cycle for the same vector, handed to the new model.
				if(prevVectorDataMap.get(vectorTuple) != null)
					prevModel = (ElasticsearchDataModel) prevVectorDataMap.get(vectorTuple);
				
				// A repeated tuple within one response reuses the model already built, so
				// addGraphValue adds that row to it.
				if(vectorDataMap.get(vectorTuple) == null)
				{
					eachVectorModel = new ElasticsearchDataModel(configuration, cmonLog, prevModel);
				}
				else
				{
					eachVectorModel = (ElasticsearchDataModel) vectorDataMap.get(vectorTuple);	
				}
			
				// One failing row aborts the whole parse and returns false.
				if(!eachVectorModel.addGraphValue(responseMap, vectorTuple))
				{
					cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in adding Graph's value in Model for vector = "+ vectorTuple);
					return false;
				}
			
				vectorDataMap.put(vectorTuple, eachVectorModel);	
				prevVectorDataMap.putAll(vectorDataMap);
			}	
			
			// Reached with an empty map when every row was skipped.
			if(vectorDataMap.size() < 1)
			{
				cmonLog.errorLog(className, "parseAndSetData", "", "", "Response is either Null/Partail.");
				return false;
			}
			
			return true;	
		} 
		catch(Exception e)
		{
			cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured in parsing response for URL = "+ requestURL, e);
			return false;
		}
	}
	
	/*  
	* Builds a map from the vector URL response.
	* Node name is used as key and clusterName is used as value
	*/
	private HashMap<String, String> getVectorUrlDataMap(String vectorURL) 
	{
		try 
		{
			// Fills the $proto$, $host$ and $port$ placeholders from the same settings used for
			// the main URL.
			vectorURL = vectorURL.replace("$proto$", configuration.getUrlPrefix()).replace("$host$", configuration.getHost()).replace("$port$", configuration.getPort());
			
			String response = monitorObj.sendRequestToServer(vectorURL);
			
			if(response == null || response.equals(""))
			{
				cmonLog.errorLog(className, "getVectorUrlDataMap", "", "", "Response is null/blank for vectorURL = "+ vectorURL);
				return null;
			}
			
			JSONParser parser = new JSONParser();
			JSONObject jsonObj = (JSONObject) parser.parse(response);
			cmonLog.debugLog(className, "getVectorUrlDataMap", "", "", "Vector URL ("+ vectorURL +")'s Response = "+ jsonObj);
			
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject nodesMap;
			
			// Expects a top-level "cluster_name" string and a "nodes" object; each node's "name"
			// maps to that one cluster name. Only ParseException is caught here, so a cast failure
			// reaches parseAndSetData's catch.
			if(jsonObj.get("cluster_name") != null)
			{
			  String cluster_name = (String) jsonObj.get("cluster_name");
				if(jsonObj.get("nodes") != null)
				{
				  nodesMap = (JSONObject) jsonObj.get("nodes");
				
					for(Object nodeId : nodesMap.keySet())
					{
						JSONObject nodeArr = (JSONObject) nodesMap.get(nodeId.toString());
						map.put((String) nodeArr.get("name"), cluster_name);
					}
					return map;
				}
				else
				{
					cmonLog.errorLog(className, "getVectorUrlDataMap", "", "", "nodes is not define for "+ cluster_name);
					return null;
				}
			}
			else
			{
				cmonLog.errorLog(className, "getVectorUrlDataMap", "", "", "cluster_name is not define for "+ response);
				return null;
			}
		}
		catch (ParseException e) 
		{
			cmonLog.stackTraceLog(className, "getVectorUrlDataMap", "", "", "Error in parsing response of vectorURL = "+ vectorURL, e);
			return null;
		}
	}


	public ArrayList<String> generateMetricData()
	{
		cmonLog.debugLog(className, "generateMetricData", "", "", "method called.");
		
		try
		{
			Set<String> sampleVecList = new HashSet<String>();
			Iterator<Map.Entry<String, Model>> vecItr = vectorDataMap.entrySet().iterator();
			ArrayList<String> vecVal = new ArrayList<String>();
			
			// dataLength is fixed on the first call; later config changes don't update it.
			if(isFirstTime)
			{
				dataLength = getMetricCount();
				isFirstTime = false;
			}
			
			while(vecItr.hasNext())
			{
				Map.Entry<String, Model> vecSetVal = vecItr.next();
				// Different tuples that reduce to the same name after replacement share one
				// sequence id.
				String vecName = cmonUtils.getReplacedCharString(vecSetVal.getKey(), configuration.getVecReplace());
				Model value = vecSetVal.getValue();
				
				// make a sample list for max vector limit scenario
				if(!sampleVecList.contains(vecName))
					sampleVecList.add(vecName);
				
				// A new vector is sent as "id:name|values", and later cycles send just
				// "id|values"; e.g. "0:ES_temperature-data|..." first, then "0|...".
				if(vecSeqMap.get(vecName) == null)
				{
					vecSeqMap.put(vecName, vecSeqCount++);				
					vecVal.add(vecSeqMap.get(vecName) + ":" + vecName + "|" + value.printResult());
				}
				else
				{
					vecVal.add(vecSeqMap.get(vecName) + "|" + value.printResult());	
				}
			}
			
			/**
			 * In case of maxLimitVector reached, then check for deleted vector and send delete vector message
			 */
			ArrayList<String> deletedVecList = monitorObj.getDeleteVectorsFromSample(vecSeqMap, sampleVecList, dataLength);
			if(deletedVecList != null)
			{
				cmonLog.debugLogAlways(className, "generateMetricData", "", "", "Sending delete vector messsage for "+ deletedVecList);
				
				/**
				 * Add deleted vector list to actual metric
				 */
				vecVal.addAll(deletedVecList);
			}
			return vecVal;
		}catch(Exception e) 
		{
			cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception: ", e);
		}
		// Reached only when an exception was logged above.
		return null;
	}


	/**
	 * Counts only graphs with metricMode on, matching the metrics makeURL puts in the URL.
	 */
	private int getMetricCount()
	{
		int count = 0;
		for(ElasticsearchMetricConfiguration elastic : configuration.getMetricConfigList())
		{
			if(elastic.isMetricMode())
				count++;
		}
		return count;
	}
}

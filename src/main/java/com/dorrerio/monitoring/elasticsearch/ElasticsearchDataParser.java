/*
 * Turns a whitespace-aligned text table from an Elasticsearch endpoint into per-vector data
 * models, and turns those models into sequence-numbered output lines. makeURL must run first,
 * because it builds requestURL, which parseAndSetData then fetches. parseAndSetData uses the
 * header row as keys, builds a vector name from configured key columns (optionally mapped to a
 * cluster name through a second JSON request), and stores one model per vector. generateMetricData
 * then walks those models and emits one line per vector, plus whatever delete-vector lines the
 * monitor object returns.
 */
package com.dorrerio.monitoring.elasticsearch;

import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ElasticsearchDataParser {

	private String className = "ElasticsearchDataParser";
	/**
	 * Holds the models built from the latest response only; parseAndSetData clears it at the start
	 * of each call.
	 */
	protected Map<String, Model> vectorDataMap = new HashMap<String, Model>();

	/**
	 * Grows across calls and is never cleared here, so a vector keeps its last model even after it
	 * drops out of a response; each new model is given that earlier model.
	 */
	protected Map<String, Model> prevVectorDataMap = new HashMap<String, Model>();

	// Vector name to sequence id
	protected HashMap<String,Long> vecSeqMap = new HashMap<String,Long>();
	/**
	 * Next sequence id to hand out; it starts at 0 and is only incremented, so an id is never
	 * reused for a different vector name.
	 */
	protected long vecSeqCount;
	private CmonLog cmonLog;
	private CmonUtils cmonUtils;
	private ElasticsearchConfiguration configuration = null;
	private GenericRestConfiguration genericRestConfig = null;
	private cm_elastic_search_generic_monitor monitorObj = null;
	/**
	 * Stays null until makeURL succeeds, and parseAndSetData sends whatever value it holds.
	 */
	private String requestURL = null;
	/**
	 * Number of enabled metrics, taken once on the first generateMetricData call and passed on
	 * with the delete-vector request.
	 */
	private int dataLength;
  private boolean isFirstTime = true;
  
	public ElasticsearchDataParser(CmonUtils cmonUtils, CmonLog cmonLog, ElasticsearchConfiguration config, GenericRestConfiguration genericRestConfig, 
			               cm_elastic_search_generic_monitor monitorObj) {
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
		this.configuration = config;
		this.monitorObj = monitorObj;
		this.genericRestConfig = genericRestConfig;
	}
	
/**
 * The URL is base URL + URL section + each enabled metric + each vector key, each name followed by
 * a comma. The final character is then cut off, which drops the trailing comma. Disabled metrics
 * are skipped with an error log. Any exception is reported through usage and yields false.
 */
public boolean makeURL() {
  		
		try {
		  if (cmonLog.debugLevel > 0)
	      cmonLog.debugLog(className, "makeURL", "", "", "Method called.");
		  
				StringBuilder sb = new StringBuilder();
				sb.append(genericRestConfig.getBaseURL()).append(configuration.getUrlSection());
				for (ElasticsearchMetricConfiguration metricConf : configuration.getMetricConfigList()) {
				  if (!metricConf.isMetricMode()) {
				    cmonLog.errorLog(className, "makeURL", "", "", "Graph [" + metricConf.getGraphName() + "] is in disable mode, So ignoring it.)");
				    continue;
				  }
				  sb.append(metricConf.getMetric()).append(",");
				}				  
				if(configuration.getVectorKeys() != null) {
				  String[] vectorKeysArray = configuration.getVectorKeys();
				  for(String key : vectorKeysArray) {
				    sb.append(key).append(",");
				  }
				}
				// When no metric is enabled and there are no vector keys, nothing was appended
				// after the URL section, so this cuts its last character instead.
				sb.setLength(sb.length() - 1);
				requestURL = sb.toString();
				if (cmonLog.debugLevel > 1)
		       cmonLog.debugLog(className, "makeURL", "", "", "Elasticsearch URL = " + requestURL);
			return true;
		} catch (Exception ex) {
			monitorObj.usage(ex.toString());
			cmonLog.stackTraceLog(className, "makeURL", "", "", "Exception in making URL for ", ex);
			return false;
		}
	}
	/**
	 * This will send request to server and saves data in the data map.
	 */
	public boolean parseAndSetData() throws Exception {
		if (cmonLog.debugLevel > 0)
			cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called.");
		try {

			// Clearing first means a failed parse leaves this map empty or partial, not holding
			// the previous cycle's data.
			vectorDataMap.clear();
			String responseStr = monitorObj.sendRequestToServer(requestURL);
			if (responseStr == null || monitorObj.isEventPresent() || responseStr.isEmpty())
				throw new Exception(monitorObj.getEventRespMsg(null));

			if (cmonLog.debugLevel > 0)
				cmonLog.debugLog(className, "parseAndSetData", "", "", "Response of URL [" + requestURL + "] -\n" + responseStr);
			String[] responseArray = responseStr.split("\n");
			// The header is trimmed like the rows (a right-aligned first column pads it on the left)
			// and split on runs of whitespace, so every key name must be a single token.
			String[] metricsKeyArray = responseArray[0].trim().split("\\s+");
			
			List<String> responseStrList = new ArrayList<String>();
			for (int index = 1; index < responseArray.length; index++){
				// Whitespace runs become '#' so a row splits into one token per column. For
				// example, "  logs   green  42" becomes "logs#green#42". A value that itself holds
				// a space or '#' yields an extra token, and the length check below then skips that
				// row.
				responseStrList.add(responseArray[index].trim().replaceAll("\\s+", "#"));
			}		
			
			if (cmonLog.debugLevel > 1)
				cmonLog.debugLog(className, "parseAndSetData", "", "", "URL [" + requestURL + "]\n responseArray = " + Arrays.toString(responseArray));
			Iterator<String> itr = responseStrList.iterator();
			Map<String, String> graphValues = null;
			Map<String, String> vectorUrlMap = null;
			
			if(configuration.getVectorURL() != null) {
			  // Fetched once per parse, before the row loop, so every row looks up its cluster
			  // name in the same node-to-cluster map.
			  vectorUrlMap = getVectorUrlDataMap(configuration.getVectorURL());
			}
			ElasticsearchDataModel dataModel = null;
			ElasticsearchDataModel prevDataModel = null;
			while (itr.hasNext()) {

				graphValues = new LinkedHashMap<String, String>();
				String value = itr.next();
				String[] responseMetricValueArray = value.trim().split("#");

				// Skip lines that do not carry a value for every key
				if (metricsKeyArray.length != responseMetricValueArray.length) {
					if (cmonLog.debugLevel >= 1)
						cmonLog.debugLog(className, "parseAndSetData", "", "", "Response is partial" + " for this response line = " + value
								+ ". So continue to next response line.");
						continue;
				}

				try {
					for (int index = 0; index < metricsKeyArray.length; index++) {
							graphValues.put(metricsKeyArray[index], responseMetricValueArray[index]);
					}

				} catch (Exception ex) {
					cmonLog.errorLog(className, "parseAndSetData", "", "", "Response values are less then keys." + " URL = " + requestURL + ", Response = "
							+ Arrays.toString(responseArray));
					return false;
				}

				StringBuilder sb = new StringBuilder();
	         
				if(configuration.getVectorURL() != null) {
				  String[] vectorKeysArray = configuration.getVectorKeys();
				  
				   // The first vector key's value (a node name) selects the cluster name. A node
				   // missing from the map gives null, which StringBuilder appends as the text
				   // "null".
				   String clusterVectorName = vectorUrlMap.get(graphValues.get(vectorKeysArray[0]));
				    // EC_NODE names are cluster + separator + first key value. Every other stats
				    // type also needs a second vector key, so vectorKeys must hold at least two
				    // entries there.
				    if(configuration.getStatsType().equalsIgnoreCase(cm_elastic_search_generic_monitor.EC_NODE)) {
				      sb.append(clusterVectorName).append(((cm_elastic_search_generic_monitor)monitorObj).strVectorSeparator);
				      sb.append(graphValues.get(vectorKeysArray[0]));
				    } else {
  				    sb.append(clusterVectorName).append(((cm_elastic_search_generic_monitor)monitorObj).strVectorSeparator);
  				    sb.append(graphValues.get(vectorKeysArray[0])).append(((cm_elastic_search_generic_monitor)monitorObj).strVectorSeparator);
  				    sb.append(graphValues.get(vectorKeysArray[1]));
				    }
				} else {
				  // Key values are joined in configured order. A missing key is logged, raised as
				  // an Info event and left out, so the name is built from the keys that are
				  // present.
				  for (String vectorKey : configuration.getVectorKeys()) {
				    if (graphValues.get(vectorKey) != null) {
				      sb.append(graphValues.get(vectorKey)).append(((cm_elastic_search_generic_monitor)monitorObj).strVectorSeparator);
				    } else {
				      cmonLog.errorLog(className, "parseAndSetData", "", "", "Vector key (" + vectorKey + ")'s value is not present in response = " + value);
				      ((cm_elastic_search_generic_monitor)monitorObj).logEvent("Info", "Vector key (" + vectorKey + ")'s value is not present in response = " + value);
				    }
				  }
				  // The last character is cut to drop the trailing separator. For example, keys
				  // [index] with the row above give "logs" followed by the separator, and cutting
				  // one character leaves "logs" when the separator is one character.
				  if(sb != null)
				    sb.setLength(sb.length() - 1);
				}
	       
				if(sb == null) {
	         throw new Exception("Vector name is either not present in  response or null");
				}
				String vectorName = sb.toString();
				if (this.monitorObj.vectorPrefix != null && !this.monitorObj.vectorPrefix.isEmpty()){
					vectorName = this.monitorObj.vectorPrefix + ((cm_elastic_search_generic_monitor)monitorObj).strVectorSeparator + vectorName;
				}
				dataModel = null;
				prevDataModel = null;
				if (prevVectorDataMap.get(vectorName) != null) {
					prevDataModel = (ElasticsearchDataModel)prevVectorDataMap.get(vectorName);
				}

				// A vector name seen twice in one response reuses the model built earlier in this
				// pass, so both rows' values go into the same model.
				if (vectorDataMap.get(vectorName) == null) {

					dataModel = new ElasticsearchDataModel(configuration, cmonLog, prevDataModel);
				} else {
					dataModel = (ElasticsearchDataModel) (vectorDataMap.get(vectorName));
				}
				if (!dataModel.addGraphValue(graphValues, vectorName))
					throw new Exception(monitorObj.getEventRespMsg("Error in adding Graph's value in Model for vector = " + vectorName));

				vectorDataMap.put(vectorName, dataModel);
				// Copies every current model into the long-lived map after each row, so later
				// cycles can find it as the previous model.
				prevVectorDataMap.putAll(vectorDataMap);
			}
			
			// A response with only a header, or with no row whose token count matches the header,
			// produces no vectors and is treated as a failure.
			if (vectorDataMap.size() < 1){
				throw new Exception (monitorObj.getEventRespMsg("Response is either Null/Partail."));
			}

			return true;
		}
		catch (Exception ex) {
			cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception occured in parsing response for URL = " + requestURL,
					ex);
			// Every failure, including the ones thrown above, is logged with its stack trace and
			// rethrown as a new Exception carrying only the text of the original.
			throw new Exception(ex.toString());
		}
	}
	
	/**
	 * Expects a JSON object with "cluster_name" and a "nodes" object, and maps each node entry's
	 * "name" field to that one cluster name. A missing field or a JSON parse error throws, and so
	 * does an empty or event-flagged response.
	 */
	private Map<String, String> getVectorUrlDataMap(String vectorURL) throws Exception {
	  try {
  	  String responseStr = monitorObj.sendRequestToServer(vectorURL);
  	  
      if (responseStr == null || monitorObj.isEventPresent() || responseStr.isEmpty()) {
        cmonLog.errorLog(className, "getVectorUrlDataMap", "", "", "Response is null/blank for vectorURL = "+vectorURL);
        throw new Exception(monitorObj.getEventRespMsg(null));
      }
      
      JSONParser jsonParser = new JSONParser();
      JSONObject vectorObj = (JSONObject) jsonParser.parse(responseStr);
      if (cmonLog.debugLevel > 0)
        cmonLog.debugLog(className, "getVectorUrlDataMap", "", "", "Vector URL (" + vectorURL + ")'s Response = " + vectorObj);
      
      // Node name to cluster name
      Map<String, String> vectorUrlMap = new HashMap<String, String>();
      if(vectorObj.get("cluster_name") != null) {
        String clusterName = (String) vectorObj.get("cluster_name");
        if(vectorObj.get("nodes") != null) {
          JSONObject nodeObj = (JSONObject) vectorObj.get("nodes");
          Set vectorSet = nodeObj.keySet();
          for(Object key : vectorSet) {
            vectorUrlMap.put((String)((JSONObject)nodeObj.get(key.toString())).get("name"), clusterName);
          }
        } else {
          cmonLog.errorLog(className, "getVectorUrlDataMap", "", "", "nodes is not define for "+clusterName);
          throw new Exception("nodes is not define for "+clusterName);
        }
      } else {
        cmonLog.errorLog(className, "getVectorUrlDataMap", "", "", "cluster_name is not define for "+responseStr);
        throw new Exception("cluster_name is not define for "+responseStr);
      }
      return vectorUrlMap;
    } catch(ParseException pe) {
      cmonLog.stackTraceLog(className, "getVectorUrlDataMap", "", "", "Error in parsing response of vectorURL = "+vectorURL, pe);
      throw new Exception("Error in parsing response"+pe.toString());
    }
	}

	/**
	 * Both collections are fields reused on every call, so the list returned by generateMetricData
	 * is cleared and refilled by the next call.
	 */
	private Set<String> currentVectorList = new HashSet<String>();
  private ArrayList<String> dataList = new ArrayList<String>();

	/**
	 * A vector with no id yet gets the next id, and its line carries the name as "id:name|result".
	 * Later cycles send only "id|result". For example, the first cycle with vectors A and B might
	 * give "0:A|…" and "1:B|…", and the next "0|…" (map order decides which gets 0). Returns null
	 * if any exception occurs.
	 */
	public ArrayList<String> generateMetricData() {
		
		if (cmonLog.debugLevel >= 1)
		  cmonLog.debugLog(className, "generateMetricData", "", "", "method called.");
		try {
			currentVectorList.clear();

			Set<Map.Entry<String, Model>> vectorModelSet = vectorDataMap.entrySet();
			Iterator<Map.Entry<String, Model>> mdlItr = vectorModelSet.iterator();
			dataList.clear();
			
			// Put vector names in the current Vector List and also add data lines
			// to the data list.
			if(isFirstTime) {
			  dataLength = getMetricCount();
			  isFirstTime = false;
			}
      while (mdlItr.hasNext()) {
	      Map.Entry<String, Model> entry = mdlItr.next();
				String vector = entry.getKey();
				Model dataModel = entry.getValue();
				if (!currentVectorList.contains(vector)) {
				currentVectorList.add(vector);
			}
			// The id is assigned before the line is built, so the lookup on the next line always
			// finds it.
			if(vecSeqMap.get(vector) == null){  
				vecSeqMap.put(vector,vecSeqCount++);  
				// New vector: send its name along with the sequence id
	       dataList.add(vecSeqMap.get(vector)+":"+ vector + "|"+ dataModel.printResult());
			}
			else {
				dataList.add(vecSeqMap.get(vector)+"|"+dataModel.printResult());
			}
		
    }
      
		// Get deleted vector list and text to be send to server
			ArrayList<String> dataListTemp = monitorObj.getDeleteVectorsFromSample(vecSeqMap, currentVectorList, dataLength);
		 
		  if (dataListTemp != null) {
		    if (cmonLog.debugLevel >= 1)
		      cmonLog.debugLog(className, "generateMetricData", "", "", "Sending delete vector messsage for " + dataListTemp);
		    dataList.addAll(dataListTemp);
		  }
		  return dataList;
      } catch (Exception e) {
        cmonLog.stackTraceLog(className, "generateMetricData", "", "", "Exception: ", e);
        return null;
      }
    }
	
	/**
	 * Counts only metrics whose mode is enabled, matching the metrics makeURL puts into the URL.
	 */
	private int getMetricCount() {
    int count = 0;
    for (ElasticsearchMetricConfiguration config : configuration.getMetricConfigList()) {
      if (config.isMetricMode()) {
        count++;
      }
    }
    return count;
  }
}

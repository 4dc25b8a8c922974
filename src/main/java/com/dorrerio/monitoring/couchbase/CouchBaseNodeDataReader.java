/*
 * Fetches the /pools/default JSON from the configured Couchbase host and turns each entry of its
 * "nodes" array into a CouchBaseNodeModel keyed by the node's name. parseAndSetData does all of
 * the work. It clears the inherited vectorDataMap, then requests and parses the response through
 * cm_couch_base_monitor_ref. For each key in the inherited metricSet it looks the value up in
 * systemStats, then interestingStats, then the node object itself. Keys found in none of them are
 * set to NaN by settingNaN, and the two usage percentages are derived after that loop from fields
 * already filled. Every failure yields null instead of the map.
 */
package com.dorrerio.monitoring.couchbase;

import com.dorrerio.monitoring.common.Model;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * parseAndSetData uses the inherited configurationOBJ, cm_couch_base_monitor_ref, cmonLog,
 * metricSet and vectorDataMap without null checks, so the base class must have set them before it
 * runs.
 */
public class CouchBaseNodeDataReader extends CouchBaseDataReader {

  /**
   * Passed as the first argument of each log call in this class.
   */
  private String className = CouchBaseNodeDataReader.class.getSimpleName();

  
  /**
   *  Parsing the json of Node response and fill the required things in model 
   * 
   * @return Vector data map each Vector have model data
   */
  @Override
  protected LinkedHashMap<String, Model> parseAndSetData() {
    
    // On success this returns the inherited vectorDataMap instance itself, so the next call clears
    // the map an earlier caller received; each failure path returns null instead.
    cmonLog.debugLog(className, "parseAndSetData", "", "", "Method called.");
    
    JSONArray jsonArray = null;
    
    try 
    {
      // Cleared before the request, so nodes missing from this response do not carry over. A call
      // that later fails leaves the map empty or partly filled while still returning null.
      vectorDataMap.clear();
      
      //sending request to server
      String url = "http://" + configurationOBJ.getCouchhBaseHostName() + ":" + configurationOBJ.getCouchBasePortNumber() + "/pools/default";
      cmonLog.debugLog(className, "parseAndSetData", "", "", "URL for CouchBase Node : " + url);
      String jsonResponse = cm_couch_base_monitor_ref.sendRequestToServer(url);

      // A null or empty body records the URL through setErrorResponseURL and ends the call with
      // null.
      if(jsonResponse == null || jsonResponse.equals(""))
      {  
        configurationOBJ.setErrorResponseURL(url);
        cmonLog.errorLog(className, "parseAndSetData", "", "", "URL for CouchBase Node : " + url + " have not response so going to close monitor.");
        return null;
      }
      
      cmonLog.debugLog(className, "parseAndSetData", "", "", "Couchbase Nodes's Response : " + jsonResponse);
                  
      //converting string response into json object
      JSONObject jsonObj = cm_couch_base_monitor_ref.getJSONObject(jsonResponse);
      // An unparsable body or an empty top-level object is handled like a missing response: the
      // URL is recorded and null is returned.
      if(jsonObj == null || jsonObj.isEmpty())
      {
        configurationOBJ.setErrorResponseURL(url);
      	cmonLog.errorLog(className, "parseAndSetData", "", "", "Error in converting response " + jsonResponse + " into json from ulr = " + url);
      	return null;
      }
     
      // If "nodes" is absent, jsonArray stays null and the iterator call below throws, which the
      // catch turns into a null result.
      jsonArray = (JSONArray) jsonObj.get("nodes");
      cmonLog.debugLog(className, "parseAndSetData", "", "", "array of nodes response = " + jsonArray);
      
      Iterator iterator = jsonArray.iterator();
      while (iterator.hasNext()) {

        // Each element must be a JSON object; anything else fails the cast and ends the whole call
        // with null.
        JSONObject nodeObj = (JSONObject) iterator.next();        
        String vectorName = "";
        
        // "hostname" wins when present, otherwise "otpNode" is used; if both are missing, toString
        // on null throws and the call returns null.
        if(nodeObj.get("hostname") != null)
        	vectorName = nodeObj.get("hostname").toString();
        else
        	vectorName = nodeObj.get("otpNode").toString();
        
        CouchBaseNodeModel modelData = new CouchBaseNodeModel();                      
        
        // Both stats objects are read without checks, so a node lacking either one throws on the
        // first metric lookup.
        JSONObject systemStateJsonObj = (JSONObject) nodeObj.get("systemStats");
        
        JSONObject interestingStateJsonObj = (JSONObject) nodeObj.get("interestingStats");
        
        // The first source holding the key decides the branch. A key that is present in
        // systemStats but handled only under interestingStats is therefore never set, because the
        // later sources are not consulted.
        for (String metricItemsKey: metricSet) 
        {
          if(systemStateJsonObj.get(metricItemsKey) != null){
            if(metricItemsKey.equals("cpu_utilization_rate")){
              // The JSON value goes through toString and parseDouble, so Long and Double numbers
              // are both accepted; non-numeric text throws NumberFormatException and is caught
              // below.
              modelData.setCpuUtilizationRate(Double.parseDouble(systemStateJsonObj.get(metricItemsKey).toString()));
            }
            else if(metricItemsKey.equals("swap_total")){
              // Size values pass through getByteToGB before storing, while cpu_utilization_rate,
              // the item and operation counts and uptime are stored exactly as parsed.
              modelData.setSwapTotal(getByteToGB(Double.parseDouble(systemStateJsonObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("swap_used")){
              modelData.setSwapUsed(getByteToGB(Double.parseDouble(systemStateJsonObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("mem_total")){
              modelData.setMemoryTotal(getByteToGB(Double.parseDouble(systemStateJsonObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("mem_free")){
              modelData.setMemoryFree(getByteToGB(Double.parseDouble(systemStateJsonObj.get(metricItemsKey).toString())));
            } 
          }
          else if(interestingStateJsonObj.get(metricItemsKey) != null)
          {
            if(metricItemsKey.equals("mem_used")){
              modelData.setMemUsed(getByteToGB(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("couch_docs_actual_disk_size")){
              modelData.setCouchDocsActualDiskSize(getByteToGB(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("couch_docs_data_size")){
              modelData.setCouchDocsDataSize(getByteToGB(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("couch_views_actual_disk_size")){
          	  modelData.setCouchViewsActualDiskSize(getByteToGB(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("couch_views_data_size")){
          	  modelData.setCouchViewsDataSize(getByteToGB(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("curr_items")){
              modelData.setCurrItems(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString()));
            }
            else if(metricItemsKey.equals("curr_items_tot")){
          	  modelData.setCurrItemsTotal(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString()));
            }
            else if(metricItemsKey.equals("ep_bg_fetched")){
          	  modelData.setEpBgFetched(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString()));
            }
            else if(metricItemsKey.equals("get_hits")){
          	  modelData.setGetHits(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString()));
            }
            else if(metricItemsKey.equals("cmd_get")){
          	  modelData.setCmdGet(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString()));
            }
            else if(metricItemsKey.equals("ops")){
          	  modelData.setOps(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString()));
            }
            else if(metricItemsKey.equals("vb_replica_curr_items")){
          	  modelData.setVbReplicaCurrItems(Double.parseDouble(interestingStateJsonObj.get(metricItemsKey).toString()));
            }
           
          }
          else if(nodeObj.get(metricItemsKey) != null)
          {
            if(metricItemsKey.equals("uptime")){
          	  modelData.setUpTime(Double.parseDouble(nodeObj.get(metricItemsKey).toString()));
            }
            else if(metricItemsKey.equals("mcdMemoryReserved")){
              modelData.setMcdMemoryReserved(getByteToGB(Double.parseDouble(nodeObj.get(metricItemsKey).toString())));
            }
            else if(metricItemsKey.equals("mcdMemoryAllocated")){
          	  modelData.setMcdMemoryAllocated(getByteToGB(Double.parseDouble(nodeObj.get(metricItemsKey).toString())));
            }
           
          }
          else if(metricItemsKey.equals("swap_usedPct") || metricItemsKey.equals("mem_usedPct"))
          {
            continue;
          }
          else
          {
            // Setting NaN for missing required value.
            settingNaN(metricItemsKey, vectorName, modelData);
          }
        }
        
        // Example: swap_used 2 and swap_total 8 give 2/8*100 = 25. A zero total gives 0 instead of
        // dividing by zero, and NaN inputs also give 0 because NaN > 0 is false.
        if(metricSet.contains("swap_usedPct"))
        {
          if(modelData.getSwapUsed() > 0 && modelData.getSwapTotal() > 0)
            modelData.setSwapUsedPct(((modelData.getSwapUsed()/modelData.getSwapTotal()) * 100));
          else
            modelData.setSwapUsedPct(0);
        }
        
        if(metricSet.contains("mem_usedPct"))
        {
          // mem_used comes from interestingStats and mem_total from systemStats. For example, 3 of
          // 12 gives 25; a zero or NaN operand yields 0.
          if(modelData.getMemUsed() > 0 && modelData.getMemoryTotal() > 0)
            modelData.setMemUsedPct(((modelData.getMemUsed()/modelData.getMemoryTotal()) * 100));
          else
            modelData.setMemUsedPct(0);
        }
        
        // A second node with the same name replaces the earlier model, and the key keeps the
        // position of its first insertion.
        vectorDataMap.put(vectorName, (CouchBaseNodeModel) modelData);
        // The whole map is logged after each node, so this message grows with every node
        // processed.
        cmonLog.debugLog(className, "parseAndSetData", "", "", "Data for vector = " + vectorName + " data = [ " + vectorDataMap.toString() + " ]");
      }
     
    } 
    catch (Exception exceptionObj) 
    {
      // Every runtime failure in the loop or the request ends here. Models already added stay in
      // vectorDataMap even though the caller gets null.
      cmonLog.stackTraceLog(className, "parseAndSetData", "", "", "Exception in parsing response of nodes = ",exceptionObj);
      return null;
    }
    
    return vectorDataMap;
  }

	/**
	 * Sets NaN on the field matching metricItemsKey so that a missing value can be told apart from
	 * a real zero. Keys with no branch here leave the model unchanged.
	 */
	private void settingNaN(String metricItemsKey, String node_name, CouchBaseNodeModel modelData) 
	{
	  // Logged through debugLogAlways rather than debugLog, unlike the parse steps above.
	  cmonLog.debugLogAlways(className, "settingNaN", "", "", "Setting NaN for metric key - " + metricItemsKey + " of Node = " +  node_name);
	  
	  if(metricItemsKey.equals("cpu_utilization_rate")){
	    modelData.setCpuUtilizationRate(Double.NaN);
	  }
	  else if(metricItemsKey.equals("swap_total")){
		  modelData.setSwapTotal(Double.NaN);
	  }
	  else if(metricItemsKey.equals("swap_used")){
		  modelData.setSwapUsed(Double.NaN);
	  }
	  else if(metricItemsKey.equals("mem_total")){
		  modelData.setMemoryTotal(Double.NaN);
	  }
	  else if(metricItemsKey.equals("mem_free")){
		  modelData.setMemoryFree(Double.NaN);
	  }
	  else if(metricItemsKey.equals("mem_used")){
		  modelData.setMemUsed(Double.NaN);
	  }
	  else if(metricItemsKey.equals("couch_docs_actual_disk_size")){
	    modelData.setCouchDocsActualDiskSize(Double.NaN);
	  }
	  else if(metricItemsKey.equals("couch_docs_data_size")){
		  modelData.setCouchDocsDataSize(Double.NaN);
	  }
	  else if(metricItemsKey.equals("couch_views_actual_disk_size")){
		  modelData.setCouchViewsActualDiskSize(Double.NaN);
	  }
	  else if(metricItemsKey.equals("couch_views_data_size")){
		  modelData.setCouchViewsDataSize(Double.NaN);
	  }
	  else if(metricItemsKey.equals("curr_items")){
		  modelData.setCurrItems(Double.NaN);
	  }
	  else if(metricItemsKey.equals("curr_items_tot")){
		  modelData.setCurrItemsTotal(Double.NaN);
	  }
	  else if(metricItemsKey.equals("ep_bg_fetched")){
		  modelData.setEpBgFetched(Double.NaN);
	  }
	  else if(metricItemsKey.equals("get_hits")){
		  modelData.setGetHits(Double.NaN);
	  }
	  else if(metricItemsKey.equals("cmd_get")){
		  modelData.setCmdGet(Double.NaN);
	  }
	  else if(metricItemsKey.equals("ops")){
		  modelData.setOps(Double.NaN);
	  }
	  else if(metricItemsKey.equals("vb_replica_curr_items")){
		  modelData.setVbReplicaCurrItems(Double.NaN);
	  }
	  else if(metricItemsKey.equals("uptime")){
		  modelData.setUpTime(Double.NaN);
	  }
	  else if(metricItemsKey.equals("mcdMemoryReserved")){
		  modelData.setMcdMemoryReserved(Double.NaN);
	  }
	  else if(metricItemsKey.equals("mcdMemoryAllocated")){
		  modelData.setMcdMemoryAllocated(Double.NaN);
	  }
	}
  
  
}

/*
 * Turns a YARN fair-scheduler REST response into one YarnFairModel per collected queue object and
 * writes them, keyed by name, into a map the caller supplies. parseResponseJson parses the text
 * with json-simple and walks scheduler, then schedulerInfo, then rootQueue. It hands the root
 * queue, the child-list key names and a builder seeded with the prefix plus ">" to the inherited
 * checkAndGetLeafNode, which fills the hashMap field. parseAndSetData then copies the numeric
 * fields of every object in that map into a model. hashMap lives on the instance and is cleared at
 * the start of each parse, so the reader carries state from one call to the next.
 */
package com.dorrerio.monitoring.yarn;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Fair-scheduler counterpart of YarnCapacityProcessDataReader; cm_yarn_rest_monitor picks its
 * output branch by testing which of these two classes the reader is, so the model type put into
 * dataMap must match that branch.
 */
public class YarnFairProcessDataReader extends AbstarctDataReader{
	
	/**
	 * Reused for every response; json-simple turns JSON integers into Long and true/false into
	 * Boolean, which is why the casts below are to Long and Boolean.
	 */
	protected JSONParser parser = new JSONParser();
	/**
	 * Working map of queue key to queue JSON object, filled during parseResponseJson and read by
	 * parseAndSetData; it is cleared before each fill, so queues from an earlier response never
	 * leak into a later one.
	 */
	protected Map<String, JSONObject> hashMap = new HashMap<String, JSONObject>();

	/**
	 * parseResponseJson reads cmonLog.debugLevel on every call, so the logger passed here must not
	 * be null.
	 */
	public YarnFairProcessDataReader(CmonLog cmonLog){
		this.cmonLog = cmonLog;
		className = "YarnFairProcessDataReader";
	
	}
	
	/**
	 * Sets only className and leaves cmonLog to whatever the base class gives it; main uses this
	 * form.
	 */
	public YarnFairProcessDataReader() {
    className = "YarnCapacityProcessDataReader";
  }
	
	/** parses response json
	 * @param response
	 * @param prefix
	 * @param dataMap
	 * @throws Exception 
	 */
	@Override
	public void parseResponseJson(String response, String prefix, Map<String, Object> dataMap) throws Exception{
		
		
 		// Level above 1 logs entry only; above 4 also logs the whole response body.
 		if(cmonLog.debugLevel > 1)
		  cmonLog.debugLog(className, "parseResponseJson", "", "", "method called");
		
 		if(cmonLog.debugLevel > 4)
 	    cmonLog.debugLog(className, "parseResponseJson", "", "", "Response = " + response);
 		
 		JSONObject schedulerJsonObect, schedulerInfoJsonObject, rootQueueJsonObject;
 		try{
 			
 			
 			// A missing scheduler, schedulerInfo or rootQueue key makes get return null and the
 			// next get throw NullPointerException; malformed text makes parse throw
 			// ParseException; both reach the catch below.
 			schedulerJsonObect = (JSONObject) parser.parse(response);
 			schedulerInfoJsonObject = (JSONObject) schedulerJsonObect.get("scheduler");
 			schedulerInfoJsonObject = (JSONObject) schedulerInfoJsonObject.get("schedulerInfo");
 			rootQueueJsonObject = (JSONObject) schedulerInfoJsonObject.get("rootQueue");
 			
 			// Key names handed to the walker; they match the sample in main, where children sit in
 			// childQueues.queue as an array and each queue names itself in queueName.
 			String queues = "childQueues";
		  String queue = "queue";
		  String queueName = "queueName";
	    StringBuilder builder = new StringBuilder();
	    // For the prefix "Clusterdd" used by main the builder starts as "Clusterdd>".
	    builder.append(prefix+">");
	    
	    // Cleared here rather than inside parseAndSetData because the walker fills it first.
	    hashMap.clear();
	    //This method fill the hashmap which has key as a child queue and value as childqueue json object
		  checkAndGetLeafNode(rootQueueJsonObject, queues, queue, queueName, builder, hashMap);
		  //this method is use for parsing all hashmap's json object and set it data in a model 
		  parseAndSetData(hashMap, dataMap);
 		} catch(Exception e){
 			// Logs the full response with the stack trace and rethrows the same exception, so
 			// runOnce still sees the failure and skips that sample.
 			cmonLog.stackTraceLog(className, "parseFairJson", "", "", "Caught exception in parsing response = " + response, e);
 			throw e;
 		}
	}

  /** parsing map that has value of every leaf node and set the data in leaf node model
   * @param queueMap
   * @param dataMap
   */
  private void parseAndSetData(Map<String, JSONObject> queueMap, Map<String, Object> dataMap) {
   
    // parse each leaf queue
    for(String key : queueMap.keySet()) {
      // A fresh model per map entry; any field whose key is absent keeps the value YarnFairModel
      // starts with.
      YarnFairModel fairPScheduler = new YarnFairModel();
      
      // The key from queueMap is used unchanged as the key in dataMap.
      JSONObject fairChildQueueObj = queueMap.get(key);

      // Every scalar is read only when present; a fractional number would be a Double in
      // json-simple and the Long cast would throw ClassCastException, which leaves
      // parseResponseJson through its catch.
      if(fairChildQueueObj.get("allocatedContainers") != null)
          fairPScheduler.setAllocatedContainers((Long)fairChildQueueObj.get("allocatedContainers"));

      // Stored as 1L only when the key exists and is true; false or absent leaves the setter
      // uncalled. For root.default in the sample in main this gives 1.
      if(fairChildQueueObj.get("preemptable") != null && (Boolean)fairChildQueueObj.get("preemptable"))
          fairPScheduler.setPreemptable(1L);

      // Each nested resource object and each of its memory and vCores members is checked
      // separately, so an object holding only memory sets only memory. For root.default in the
      // sample this gives 8192 and 8.
      JSONObject clusterResourcesJsonObject = (JSONObject) fairChildQueueObj.get("clusterResources");
      if(clusterResourcesJsonObject != null)
      {
          if(clusterResourcesJsonObject.get("memory") != null)
          fairPScheduler.setClusterResourcesMemory((Long)clusterResourcesJsonObject.get("memory"));
          
          if(clusterResourcesJsonObject.get("vCores") != null)
              fairPScheduler.setClusterResourcesvCores((Long)clusterResourcesJsonObject.get("vCores"));
      }

      // Same memory/vCores pattern as clusterResources; root.default in the sample gives 0 and 0.
      JSONObject demandResourcesJsonObject = (JSONObject) fairChildQueueObj.get("demandResources");
      if(demandResourcesJsonObject != null)
      {
          if(demandResourcesJsonObject.get("memory") != null)
          fairPScheduler.setDemandResourcesMemory((Long)demandResourcesJsonObject.get("memory"));
          
          if(demandResourcesJsonObject.get("vCores") != null)
              fairPScheduler.setDemandResourcesVCores((Long)demandResourcesJsonObject.get("vCores"));
      }
      
      // root.sample_queue.sample_sub_queue in the sample gives memory 10000 and vCores 0 here.
      JSONObject fairResourcesJsonObject  = (JSONObject) fairChildQueueObj.get("fairResources");
      if(fairResourcesJsonObject != null)
      {
        if(fairResourcesJsonObject.get("memory") != null)
            fairPScheduler.setFairResourcesMemory((Long)fairResourcesJsonObject.get("memory"));
        
        if(fairResourcesJsonObject.get("vCores") != null)
            fairPScheduler.setFairResourcesVCores((Long)fairResourcesJsonObject.get("vCores"));
      }
      
    
      // The sample value 2147483647 still arrives as a Long and fits.
      if(fairChildQueueObj.get("maxApps") != null)
          fairPScheduler.setMaxApps((Long)fairChildQueueObj.get("maxApps"));
      
      // root.sample_queue in the sample has memory 8192 but vCores 0 here.
      JSONObject maxResourcesJsonObject = (JSONObject) fairChildQueueObj.get("maxResources");
      if(maxResourcesJsonObject != null)
      {
        if(maxResourcesJsonObject.get("memory") != null)
            fairPScheduler.setMaxResourcesMemory((Long)maxResourcesJsonObject.get("memory"));
        if(maxResourcesJsonObject.get("vCores") != null)
          fairPScheduler.setMaxResourcesVCores((Long)maxResourcesJsonObject.get("vCores"));
      }
      
      // root.sample_queue.sample_sub_queue in the sample gives memory 5000 and vCores 0.
      JSONObject minResourcesJsonObject = (JSONObject) fairChildQueueObj.get("minResources");
      if(minResourcesJsonObject != null)
      {
        if(minResourcesJsonObject.get("memory") != null)
            fairPScheduler.setMinResourcesMemory((Long)minResourcesJsonObject.get("memory"));

        if(minResourcesJsonObject.get("vCores") != null)
          fairPScheduler.setMinResourcesVCores((Long)minResourcesJsonObject.get("vCores"));
      }
      
      // root.sample_queue in the sample has neither numActiveApps nor numPendingApps, so for such
      // an object both setters are skipped.
      if(fairChildQueueObj.get("numActiveApps") != null)
          fairPScheduler.setNumActiveApps((Long)fairChildQueueObj.get("numActiveApps"));
      
      if(fairChildQueueObj.get("numPendingApps") != null)
          fairPScheduler.setNumPendingApps((Long)fairChildQueueObj.get("numPendingApps"));

      // pendingContainers and reservedContainers follow the same present-then-cast rule as the
      // other scalars.
      if(fairChildQueueObj.get("pendingContainers") != null)
          fairPScheduler.setPendingContainers((Long)fairChildQueueObj.get("pendingContainers"));

      if(fairChildQueueObj.get("reservedContainers") != null)
          fairPScheduler.setReservedContainers((Long)fairChildQueueObj.get("reservedContainers"));

      
      // Steady fair share; root.default in the sample gives memory 4096 and vCores 0.
      JSONObject steadyFairResourcesJsonObject = (JSONObject) fairChildQueueObj.get("steadyFairResources");
      if(steadyFairResourcesJsonObject != null)
      {
          if(steadyFairResourcesJsonObject.get("memory") != null)
          fairPScheduler.setSteadyFairResourcesMemory((Long)steadyFairResourcesJsonObject.get("memory"));

          if(steadyFairResourcesJsonObject.get("vCores") != null)
            fairPScheduler.setSteadyFairResourcesVCores((Long)steadyFairResourcesJsonObject.get("vCores"));
      }
      
      // Last field read; schedulingPolicy, type and queueName of the queue object are never copied
      // into the model.
      JSONObject usedResourcesJsonObject = (JSONObject) fairChildQueueObj.get("usedResources");
      if(usedResourcesJsonObject != null)
      {
          if(usedResourcesJsonObject.get("memory") != null)
          fairPScheduler.setUsedResourcesMemory((Long)usedResourcesJsonObject.get("memory"));

          if(usedResourcesJsonObject.get("vCores") != null)
          fairPScheduler.setUsedResourcesVCores((Long)usedResourcesJsonObject.get("vCores"));
      }
      
      // put replaces any earlier model under the same key; dataMap itself is not cleared here, so
      // runOnce clears it before each call.
      dataMap.put(key, fairPScheduler);  
    
    }
    
  }

  /**
   * Manual run against a built-in response: root with child root.default and child
   * root.sample_queue, which holds root.sample_queue.sample_sub_queue. The filled map is thrown
   * away, so it only exercises parsing and logging.
   */
  public static void main(String[] args) {
    
    YarnFairProcessDataReader processDataReader = new YarnFairProcessDataReader();
    
    // Literal JSON with CRLF line breaks; the parser ignores that whitespace.
    String data = "{\r\n" + 
        "    \"scheduler\": {\r\n" + 
        "        \"schedulerInfo\": {\r\n" + 
        "            \"rootQueue\": {\r\n" + 
        "                \"allocatedContainers\": 0,\r\n" + 
        "                \"childQueues\": {\r\n" + 
        "                    \"queue\": [\r\n" + 
        "                        {\r\n" + 
        "                            \"allocatedContainers\": 0,\r\n" + 
        "                            \"clusterResources\": {\r\n" + 
        "                                \"memory\": 8192,\r\n" + 
        "                                \"vCores\": 8\r\n" + 
        "                            },\r\n" + 
        "                            \"demandResources\": {\r\n" + 
        "                                \"memory\": 0,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"fairResources\": {\r\n" + 
        "                                \"memory\": 0,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"maxApps\": 2147483647,\r\n" + 
        "                            \"maxResources\": {\r\n" + 
        "                                \"memory\": 8192,\r\n" + 
        "                                \"vCores\": 8\r\n" + 
        "                            },\r\n" + 
        "                            \"minResources\": {\r\n" + 
        "                                \"memory\": 0,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"numActiveApps\": 0,\r\n" + 
        "                            \"numPendingApps\": 0,\r\n" + 
        "                            \"pendingContainers\": 0,\r\n" + 
        "                            \"preemptable\": true,\r\n" + 
        "                            \"queueName\": \"root.default\",\r\n" + 
        "                            \"reservedContainers\": 0,\r\n" + 
        "                            \"schedulingPolicy\": \"fair\",\r\n" + 
        "                            \"steadyFairResources\": {\r\n" + 
        "                                \"memory\": 4096,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"type\": \"fairSchedulerLeafQueueInfo\",\r\n" + 
        "                            \"usedResources\": {\r\n" + 
        "                                \"memory\": 0,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            }\r\n" + 
        "                        },\r\n" + 
        "                        {\r\n" + 
        "                            \"allocatedContainers\": 0,\r\n" + 
        "                            \"childQueues\": {\r\n" + 
        "                                \"queue\": [\r\n" + 
        "                                    {\r\n" + 
        "                                        \"allocatedContainers\": 0,\r\n" + 
        "                                        \"clusterResources\": {\r\n" + 
        "                                            \"memory\": 8192,\r\n" + 
        "                                            \"vCores\": 8\r\n" + 
        "                                        },\r\n" + 
        "                                        \"demandResources\": {\r\n" + 
        "                                            \"memory\": 0,\r\n" + 
        "                                            \"vCores\": 0\r\n" + 
        "                                        },\r\n" + 
        "                                        \"fairResources\": {\r\n" + 
        "                                            \"memory\": 10000,\r\n" + 
        "                                            \"vCores\": 0\r\n" + 
        "                                        },\r\n" + 
        "                                        \"maxApps\": 2147483647,\r\n" + 
        "                                        \"maxResources\": {\r\n" + 
        "                                            \"memory\": 8192,\r\n" + 
        "                                            \"vCores\": 8\r\n" + 
        "                                        },\r\n" + 
        "                                        \"minResources\": {\r\n" + 
        "                                            \"memory\": 5000,\r\n" + 
        "                                            \"vCores\": 0\r\n" + 
        "                                        },\r\n" + 
        "                                        \"numActiveApps\": 0,\r\n" + 
        "                                        \"numPendingApps\": 0,\r\n" + 
        "                                        \"pendingContainers\": 0,\r\n" + 
        "                                        \"preemptable\": true,\r\n" + 
        "                                        \"queueName\": \"root.sample_queue.sample_sub_queue\",\r\n" + 
        "                                        \"reservedContainers\": 0,\r\n" + 
        "                                        \"schedulingPolicy\": \"fair\",\r\n" + 
        "                                        \"steadyFairResources\": {\r\n" + 
        "                                            \"memory\": 4096,\r\n" + 
        "                                            \"vCores\": 0\r\n" + 
        "                                        },\r\n" + 
        "                                        \"type\": \"fairSchedulerLeafQueueInfo\",\r\n" + 
        "                                        \"usedResources\": {\r\n" + 
        "                                            \"memory\": 0,\r\n" + 
        "                                            \"vCores\": 0\r\n" + 
        "                                        }\r\n" + 
        "                                    }\r\n" + 
        "                                ]\r\n" + 
        "                            },\r\n" + 
        "                            \"clusterResources\": {\r\n" + 
        "                                \"memory\": 8192,\r\n" + 
        "                                \"vCores\": 8\r\n" + 
        "                            },\r\n" + 
        "                            \"demandResources\": {\r\n" + 
        "                                \"memory\": 0,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"fairResources\": {\r\n" + 
        "                                \"memory\": 10000,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"maxApps\": 50,\r\n" + 
        "                            \"maxResources\": {\r\n" + 
        "                                \"memory\": 8192,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"minResources\": {\r\n" + 
        "                                \"memory\": 10000,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"pendingContainers\": 0,\r\n" + 
        "                            \"preemptable\": true,\r\n" + 
        "                            \"queueName\": \"root.sample_queue\",\r\n" + 
        "                            \"reservedContainers\": 0,\r\n" + 
        "                            \"schedulingPolicy\": \"fair\",\r\n" + 
        "                            \"steadyFairResources\": {\r\n" + 
        "                                \"memory\": 4096,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            },\r\n" + 
        "                            \"usedResources\": {\r\n" + 
        "                                \"memory\": 0,\r\n" + 
        "                                \"vCores\": 0\r\n" + 
        "                            }\r\n" + 
        "                        }\r\n" + 
        "                    ]\r\n" + 
        "                },\r\n" + 
        "                \"clusterResources\": {\r\n" + 
        "                    \"memory\": 8192,\r\n" + 
        "                    \"vCores\": 8\r\n" + 
        "                },\r\n" + 
        "                \"demandResources\": {\r\n" + 
        "                    \"memory\": 0,\r\n" + 
        "                    \"vCores\": 0\r\n" + 
        "                },\r\n" + 
        "                \"fairResources\": {\r\n" + 
        "                    \"memory\": 8192,\r\n" + 
        "                    \"vCores\": 8\r\n" + 
        "                },\r\n" + 
        "                \"maxApps\": 2147483647,\r\n" + 
        "                \"maxResources\": {\r\n" + 
        "                    \"memory\": 8192,\r\n" + 
        "                    \"vCores\": 8\r\n" + 
        "                },\r\n" + 
        "                \"minResources\": {\r\n" + 
        "                    \"memory\": 0,\r\n" + 
        "                    \"vCores\": 0\r\n" + 
        "                },\r\n" + 
        "                \"pendingContainers\": 0,\r\n" + 
        "                \"preemptable\": true,\r\n" + 
        "                \"queueName\": \"root\",\r\n" + 
        "                \"reservedContainers\": 0,\r\n" + 
        "                \"schedulingPolicy\": \"fair\",\r\n" + 
        "                \"steadyFairResources\": {\r\n" + 
        "                    \"memory\": 8192,\r\n" + 
        "                    \"vCores\": 8\r\n" + 
        "                },\r\n" + 
        "                \"usedResources\": {\r\n" + 
        "                    \"memory\": 0,\r\n" + 
        "                    \"vCores\": 0\r\n" + 
        "                }\r\n" + 
        "            },\r\n" + 
        "            \"type\": \"fairScheduler\"\r\n" + 
        "        }\r\n" + 
        "    }\r\n" + 
        "}";
    try {
      processDataReader.parseResponseJson(data, "Clusterdd", new HashMap<String, Object>());
    } catch (Exception e) {
      // Any failure from parsing has already been logged and rethrown by parseResponseJson, so
      // here it is only printed.
      e.printStackTrace();
    }
  }

}

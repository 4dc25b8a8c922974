/*
 * Parses a JSON scheduler report into one YarnFairModel per queue and stores the models in a map
 * the caller passes in, keyed by queue name. parseFairJson walks scheduler, then schedulerInfo,
 * then rootQueue. It hands the root queue to checkAndGetLeafNode along with the child-list and
 * name keys, a name builder seeded with the prefix, and an empty map that collects queue objects
 * by name. parseAndSetData then turns each collected object into a model by copying the numeric
 * and nested memory/vCores fields it finds. Failures are caught and logged, never thrown, so the
 * caller's map is the only output.
 */
package com.dorrerio.monitoring.yarn;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Uses the cmonLog and className fields and the checkAndGetLeafNode method from
 * AbstarctDataReader. Both constructors set className to this class's simple name, which every log
 * call here passes as its first argument.
 */
public class YarnFairProcessDataReader extends AbstarctDataReader {
  
  /**
   * Stores the logger that parseFairJson writes its entry and failure messages to.
   */
  public YarnFairProcessDataReader(CmonLog cmonLog) {
    
    this.cmonLog = cmonLog;
    className = YarnFairProcessDataReader.class.getSimpleName();
  }
  
  /**
   * Sets only className, so cmonLog keeps whatever value the base class gives it, even though
   * parseFairJson calls it on its first line.
   */
  public YarnFairProcessDataReader() {
    className = YarnFairProcessDataReader.class.getSimpleName();
  }
  
  /**
   * Fills queueNameYarnFairModel in place and returns nothing. A malformed response, a missing
   * scheduler, schedulerInfo or rootQueue level, or a value of the wrong type ends in the catch
   * block with a stack-trace log. The log is therefore the only way a caller can tell a failure
   * from an empty result. Entries already in the map stay unless a queue with the same name
   * replaces them.
   */
  public void parseFairJson(String schedulerResponse, String prefix, HashMap<String, YarnFairModel> queueNameYarnFairModel){
    // Logs the whole raw response at debug level, so a large report produces an equally large
    // debug line.
    cmonLog.debugLog(className, "parseJobJson", "", "", "method called. Response = " + schedulerResponse);
    
    try {
      // A new parser is created on each call, so calls share no parser state.
      JSONParser jsonParser = new JSONParser();
      
      // The casts assume each level is a JSON object, and any other type throws
      // ClassCastException. A missing key returns null, so the next get throws
      // NullPointerException. Both are caught below.
      JSONObject schedulerProfile = (JSONObject) jsonParser.parse(schedulerResponse);
      // The same local is reused for two nested levels: first the "scheduler" object, then on the
      // next line its "schedulerInfo" child.
      JSONObject schedulerInfo = (JSONObject) schedulerProfile.get("scheduler");
      schedulerInfo = (JSONObject) schedulerInfo.get("schedulerInfo");
      JSONObject rootQueue = (JSONObject) schedulerInfo.get("rootQueue");
      
      // Keys used to walk the queue tree. In the sample response below, a queue with children
      // holds them as an array under childQueues.queue, and each queue carries its own name under
      // queueName.
      String childQueuesString = "childQueues";
      String queueString = "queue";
      String queueNameStr = "queueName";
      
      StringBuilder queueNamesFromJson = new StringBuilder();
      // Seeded with the prefix followed by ">" before the walk, so prefix "Clusterdd" gives
      // "Clusterdd>".
      queueNamesFromJson.append(prefix + ">");
      
      // Starts empty. Whatever checkAndGetLeafNode puts here is exactly what parseAndSetData turns
      // into models.
      HashMap<String, JSONObject> leafQueueNameJson = new HashMap<String, JSONObject>();
      checkAndGetLeafNode(rootQueue, childQueuesString, queueString, queueNameStr, queueNamesFromJson, leafQueueNameJson);
      
      // Runs only after the walk completes, so a failure during the walk leaves the caller's map
      // untouched. A failure inside parseAndSetData keeps the queues it had already stored.
      parseAndSetData(leafQueueNameJson, queueNameYarnFairModel);
      
    } catch (Exception e) {
      // Catches Exception, so parse errors, ClassCastException and NullPointerException from any
      // step above are all logged with the full response and then swallowed.
      cmonLog.stackTraceLog(className, "parseFairJson", "", "", "Caught exception in parsing response = " + schedulerResponse, e);
    }
  }
  
  /**
   * Each numeric read is a (long) cast of the boxed value. This works because json-simple returns
   * whole numbers as Long. A fractional number comes back as Double, and its cast throws
   * ClassCastException, which propagates to parseFairJson's catch and stops the loop. Any field
   * whose key is absent keeps the model's own default.
   */
  private void parseAndSetData(HashMap<String, JSONObject> leafQueueNameJson, HashMap<String, YarnFairModel> queueNameYarnFairModel){
    // HashMap key order is unspecified, so after a mid-loop failure, which queues were already
    // stored is not predictable.
    for(String queueName : leafQueueNameJson.keySet()){
      // A fresh model is built for each queue, so no value carries over from the previous one. The
      // model is put into the output map only at the end of its iteration, so an exception part
      // way through loses this queue and all later ones.
      YarnFairModel yarnFairModel = new YarnFairModel();
      
      JSONObject leafQueueJsonData = leafQueueNameJson.get(queueName);
      
      // Each key is read twice, once for the null test and once for the value. A key present with
      // a JSON null value also reads as null and is skipped.
      if(leafQueueJsonData.get("allocatedContainers") != null)
        yarnFairModel.setAllocatedContainers((long) leafQueueJsonData.get("allocatedContainers"));
      
      // preemptable is stored as a number: true becomes 1. For false or a missing key the setter
      // is never called, so the model keeps its default.
      if(leafQueueJsonData.get("preemptable") != null){
        // The cast expects a JSON boolean; a string such as "true" throws ClassCastException.
        boolean preemptableBoolean = (boolean) leafQueueJsonData.get("preemptable");
        if(preemptableBoolean == true)
          yarnFairModel.setPreemptable((long)1);
      }
        
      // Each nested resource object holds memory and vCores. A missing object skips both fields,
      // and either field can also be absent on its own. For the first queue in the sample, this
      // sets cluster memory to 8192 and vCores to 8.
      JSONObject clusterResources = (JSONObject) leafQueueJsonData.get("clusterResources");
      if(clusterResources != null){
        if(clusterResources.get("memory") != null)
          yarnFairModel.setClusterResourcesMemory((long) clusterResources.get("memory"));
        if(clusterResources.get("vCores") != null)
          yarnFairModel.setClusterResourcesvCores((long) clusterResources.get("vCores"));        
      }
        
      JSONObject demandResources = (JSONObject) leafQueueJsonData.get("demandResources");
      if(demandResources != null){
        if(demandResources.get("memory") != null)
          yarnFairModel.setDemandResourcesMemory((long) demandResources.get("memory"));
        if(demandResources.get("vCores") != null)
          yarnFairModel.setDemandResourcesVCores((long) demandResources.get("vCores"));
      }
        
      JSONObject fairResources = (JSONObject) leafQueueJsonData.get("fairResources");
      if(fairResources != null){
        if(fairResources.get("memory") != null)
          yarnFairModel.setFairResourcesMemory((long) fairResources.get("memory"));
        if(fairResources.get("vCores") != null)
          yarnFairModel.setFairResourcesVCores((long) fairResources.get("vCores"));
      }
        
      // The sample's maxApps of 2147483647 arrives as a Long, so the cast and setter hold it
      // unchanged.
      if(leafQueueJsonData.get("maxApps") != null)
        yarnFairModel.setMaxApps((long) leafQueueJsonData.get("maxApps"));
      
      JSONObject maxResources = (JSONObject) leafQueueJsonData.get("maxResources");
      if(maxResources != null){
        if(maxResources.get("memory") != null)
          yarnFairModel.setMaxResourcesMemory((long) maxResources.get("memory"));
        if(maxResources.get("vCores") != null)
          yarnFairModel.setMaxResourcesVCores((long) maxResources.get("vCores"));
      }
        
      JSONObject minResources = (JSONObject) leafQueueJsonData.get("minResources");
      if(minResources != null){
        if(minResources.get("memory") != null)
          yarnFairModel.setMinResourcesMemory((long) minResources.get("memory"));
        if(minResources.get("vCores") != null)
          yarnFairModel.setMinResourcesVCores((long) minResources.get("vCores"));
      }
        
      // The sample's root and root.sample_queue objects have no numActiveApps or numPendingApps. A
      // model built from either would keep default values for both.
      if(leafQueueJsonData.get("numActiveApps") != null)
        yarnFairModel.setNumActiveApps((long) leafQueueJsonData.get("numActiveApps"));
      
      if(leafQueueJsonData.get("numPendingApps") != null)
        yarnFairModel.setNumPendingApps((long) leafQueueJsonData.get("numPendingApps"));
      
      if(leafQueueJsonData.get("pendingContainers") != null)
        yarnFairModel.setPendingContainers((long) leafQueueJsonData.get("pendingContainers"));
      
      if(leafQueueJsonData.get("reservedContainers") != null)
        yarnFairModel.setReservedContainers((long) leafQueueJsonData.get("reservedContainers"));
      
      // Copied as given, with no check against fairResources. In the sample,
      // root.sample_queue.sample_sub_queue has fair memory 10000 but steady fair memory 4096.
      JSONObject steadyFairResources = (JSONObject) leafQueueJsonData.get("steadyFairResources");
      if(steadyFairResources != null){
        if(steadyFairResources.get("memory") != null)
          yarnFairModel.setSteadyFairResourcesMemory((long) steadyFairResources.get("memory"));      
        if(steadyFairResources.get("vCores") != null)
          yarnFairModel.setSteadyFairResourcesVCores((long) steadyFairResources.get("vCores"));
      }
        
      JSONObject usedResources = (JSONObject) leafQueueJsonData.get("usedResources");
      if(usedResources != null){
        if(usedResources.get("memory") != null)
          yarnFairModel.setUsedResourcesMemory((long) usedResources.get("memory"));
        if(usedResources.get("vCores") != null)
          yarnFairModel.setUsedResourcesVCores((long) usedResources.get("vCores"));
      }
      
      // put replaces any model already stored under the same name, so parsing twice into one map
      // keeps the latest values for each queue.
      queueNameYarnFairModel.put(queueName, yarnFairModel);
    }
    
  }
  /**
   * Runs parseFairJson on a sample response whose root has two children: root.default, which has
   * no childQueues, and root.sample_queue, which holds one child,
   * root.sample_queue.sample_sub_queue. The resulting map is local and never printed, so the only
   * visible effect of a run is what the logger writes.
   */
  public static void main(String[] args) {
    // Built with \r\n line breaks and indentation, which the JSON parser treats as whitespace.
    String s = "{\r\n" + 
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
    
    		HashMap<String, YarnFairModel> hashMap = new HashMap<String, YarnFairModel>();
    		// Built with the no-argument constructor, so logging goes through whatever cmonLog the
    		// base class provides.
    		YarnFairProcessDataReader fs = new YarnFairProcessDataReader ();
    		// Passes "Clusterdd" as the prefix, so the name builder starts as "Clusterdd>".
    		fs.parseFairJson(s, "Clusterdd", hashMap);
  }
}

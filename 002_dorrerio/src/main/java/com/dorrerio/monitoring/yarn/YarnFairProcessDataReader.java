/*
 * Reads a YARN fair scheduler's JSON report and fills a caller's map with one YarnFairModel per
 * leaf queue, keyed by full queue name. parseResponseJson parses the text and walks scheduler,
 * then schedulerInfo, then rootQueue. It hands that root to the inherited checkAndGetLeafNode,
 * together with the key names of the nesting layout and a name builder seeded from the prefix.
 * parseAndSetData then copies the numeric fields of each collected queue object into a model. The
 * leaf map is an instance field cleared at the start of each call, so a reader holds the leaves of
 * only its latest response, and any parse or cast error is logged with the raw response and
 * rethrown.
 */
package com.dorrerio.monitoring.yarn;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Subclass of AbstarctDataReader that supplies the fair scheduler layout through its
 * parseResponseJson override; cmonLog, className and checkAndGetLeafNode are not declared here and
 * come from that parent.
 */
public class YarnFairProcessDataReader extends AbstarctDataReader {

  /**
   * One json-simple parser per reader, reused on every call; json-simple yields integer values as
   * Long and true/false as Boolean, and the casts in parseAndSetData depend on that.
   */
  protected JSONParser parser = new JSONParser();
  /**
   * Shared between the two steps of one call: checkAndGetLeafNode fills it and parseAndSetData
   * reads each key as the full queue name and each value as that queue's JSON object.
   */
  protected Map<String, JSONObject> hashMap = new HashMap<String, JSONObject>();

  /**
   * Sets the logger that parseResponseJson uses for its debug and error lines, and the class name
   * that tags those lines.
   */
  public YarnFairProcessDataReader(CmonLog cmonLog) {
    this.cmonLog = cmonLog;
    this.className = "YarnFairProcessDataReader";
  }

  public YarnFairProcessDataReader() {
    this.className = "YarnCapacityProcessDataReader";
  }

  @Override
  public void parseResponseJson(String response, String prefix, Map<String, Object> models) throws Exception {
    // A debug level above 1 logs the call; above 4 the raw response text is logged as well.
    if(cmonLog.debugLevel > 1)
      cmonLog.debugLog(className, "parseResponseJson", "", "", "method called");
    if(cmonLog.debugLevel > 4)
      cmonLog.debugLog(className, "parseResponseJson", "", "", "Response = " + response);
    
    try {
      // A response whose top level is not a JSON object fails this cast, and a missing scheduler
      // or schedulerInfo key yields null and an exception on the next get; both land in the catch
      // below.
      JSONObject schedulerJSON = (JSONObject) parser.parse(response);
      JSONObject schedulerInfoJSON = (JSONObject) schedulerJSON.get("scheduler"); 
      JSONObject rootQueue = (JSONObject) ((JSONObject) schedulerInfoJSON.get("schedulerInfo")).get("rootQueue");
      
      // Key names of the fair scheduler nesting, as in main's sample: a queue's childQueues object
      // holds a queue array of child queue objects, and each of those names itself under
      // queueName.
      String childQueues = "childQueues";
      String queue = "queue";
      String queueName = "queueName";
      
      // Seeds the name builder with the prefix and a '>' separator, so the prefix Clusterdd from
      // main starts it as Clusterdd>.
      StringBuilder currentQueueFullName = new StringBuilder();
      currentQueueFullName.append(prefix + ">");
      
      // collect leaf queues by full name, then build one model per leaf
      hashMap.clear();
      // Must run before parseAndSetData, which sees only what this step put into hashMap.
      checkAndGetLeafNode(rootQueue,childQueues, queue, queueName, currentQueueFullName, hashMap);
      parseAndSetData(hashMap, models);
      
    } catch (Exception e) {
      // The log line carries the whole response for diagnosis, and the same exception is rethrown
      // so the caller still sees the failure. Nothing is undone, so models may already hold
      // entries for leaves processed before the error.
      cmonLog.stackTraceLog(className, "parseFairJson", "", "", "Caught exception in parsing response = " + response, e);
      throw e;
    }
  }
  
  /**
   * Builds one YarnFairModel per entry of leafNodes and puts it in models under the same key. Each
   * value is read only when its key is present, so an absent key leaves the model's 0. A number
   * json-simple parsed as a Double, or a non-object under a resources key, raises
   * ClassCastException, which reaches parseResponseJson's catch.
   */
  private void parseAndSetData(Map<String, JSONObject> leafNodes, Map<String, Object> models) {
    
    for(String fullQueueName: leafNodes.keySet()) {
      YarnFairModel fairModel = new YarnFairModel();
      
      JSONObject leafNodeJSON = leafNodes.get(fullQueueName);
      
      // Example from main's sample: root.default has allocatedContainers 0, so the setter receives
      // 0 after the Long that json-simple produced is unboxed.
      if(leafNodeJSON.get("allocatedContainers") != null)
       fairModel.setAllocatedContainers((Long)leafNodeJSON.get("allocatedContainers"));
      
      // The null check has to come first, because casting and unboxing a missing value would
      // throw. A true value stores 1, while false or an absent key keeps 0.
      if(leafNodeJSON.get("preemptable") != null && (Boolean)leafNodeJSON.get("preemptable"))
        fairModel.setPreemptable(1);
      
      // Resource blocks are nested objects holding memory and vCores. The block and each of its
      // two keys may be absent independently. In the sample, root.default's clusterResources gives
      // memory 8192 and vCores 8.
      JSONObject clusterResources = (JSONObject)leafNodeJSON.get("clusterResources");
      if(clusterResources != null) {
        if(clusterResources.get("memory") != null)
          fairModel.setClusterResourcesMemory((Long)((Long)clusterResources.get("memory")));
        if(clusterResources.get("vCores") != null)
          fairModel.setClusterResourcesvCores((Long)((Long)clusterResources.get("vCores")));
      }
      
      JSONObject demandResources = (JSONObject)leafNodeJSON.get("demandResources");
      if(demandResources != null) {
        if(demandResources.get("memory") != null)
          fairModel.setDemandResourcesMemory((Long)((Long)demandResources.get("memory")));
        if(demandResources.get("vCores") != null)
          fairModel.setDemandResourcesVCores((Long)((Long)demandResources.get("vCores")));
      }
      
      JSONObject fairResources = (JSONObject)leafNodeJSON.get("fairResources");
      if(fairResources != null) {
        if(fairResources.get("memory") != null)
          fairModel.setFairResourcesMemory((Long)((Long)fairResources.get("memory")));
        if(fairResources.get("vCores") != null)
          fairModel.setFairResourcesVCores((Long)((Long)fairResources.get("vCores")));
      }
      
      // maxApps sits directly on the queue object, not inside a resource block.
      if(leafNodeJSON.get("maxApps") != null)
        fairModel.setMaxApps((Long)((Long)leafNodeJSON.get("maxApps")));
      
      JSONObject maxResources = (JSONObject)leafNodeJSON.get("maxResources");
      if(maxResources != null) {
        if(maxResources.get("memory") != null)
          fairModel.setMaxResourcesMemory((Long)((Long)maxResources.get("memory")));
        if(maxResources.get("vCores") != null)
          fairModel.setMaxResourcesVCores((Long)((Long)maxResources.get("vCores")));
      }
      
      JSONObject minResources = (JSONObject)leafNodeJSON.get("minResources");
      if(minResources != null) {
        if(minResources.get("memory") != null)
          fairModel.setMinResourcesMemory((Long)((Long)minResources.get("memory")));
        if(minResources.get("vCores") != null)
          fairModel.setMinResourcesVCores((Long)((Long)minResources.get("vCores")));
      }
      
      // In main's sample the root and root.sample_queue objects have no numActiveApps or
      // numPendingApps keys, so a model built from either would keep 0 for both.
      if(leafNodeJSON.get("numActiveApps") != null)
        fairModel.setNumActiveApps((Long)((Long)leafNodeJSON.get("numActiveApps")));
      
      if(leafNodeJSON.get("numPendingApps") != null)
        fairModel.setNumPendingApps((Long)((Long)leafNodeJSON.get("numPendingApps")));
      
      if(leafNodeJSON.get("pendingContainers") != null)
        fairModel.setPendingContainers((Long)((Long)leafNodeJSON.get("pendingContainers")));
      
      if(leafNodeJSON.get("reservedContainers") != null)
        fairModel.setReservedContainers((Long)((Long)leafNodeJSON.get("reservedContainers")));
      
      // From root.default in the sample: memory 4096 and vCores 0 land in the steady fair pair.
      JSONObject steadyFairResources = (JSONObject)leafNodeJSON.get("steadyFairResources");
      if(steadyFairResources != null) {
        if(steadyFairResources.get("memory") != null)
          fairModel.setSteadyFairResourcesMemory((Long)((Long)steadyFairResources.get("memory")));
        if(steadyFairResources.get("vCores") != null)
          fairModel.setSteadyFairResourcesVCores((Long)((Long)steadyFairResources.get("vCores")));
      }
      
      JSONObject usedResources = (JSONObject)leafNodeJSON.get("usedResources");
      if(usedResources != null) {
        if(usedResources.get("memory") != null)
          fairModel.setUsedResourcesMemory((Long)((Long)usedResources.get("memory")));
        if(usedResources.get("vCores") != null)
          fairModel.setUsedResourcesVCores((Long)((Long)usedResources.get("vCores")));
      }
      
      // Uses the same key as leafNodes, so a key already present in models, whether from this
      // response or an earlier one, is overwritten.
      models.put(fullQueueName, fairModel);
    }
  }

  /**
   * Runs the reader on a built-in sample. The root queue has root.default and root.sample_queue as
   * children, and root.sample_queue in turn holds root.sample_queue.sample_sub_queue. The two
   * entries typed fairSchedulerLeafQueueInfo are root.default and that sub queue. The result map
   * is discarded, so only log output or a printed stack trace shows the outcome.
   */
  public static void main(String[] args) {
    
    YarnFairProcessDataReader parser = new YarnFairProcessDataReader();
    
    // The CR LF pairs and indentation are only whitespace between JSON tokens, so the parser skips
    // them.
    String response = "{\r\n" + 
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
      parser.parseResponseJson(response, "Clusterdd", new HashMap<String, Object>());
    } catch (Exception e) {
      // Prints only here; parseResponseJson has already logged the failure and rethrown it.
      e.printStackTrace();
    }
    
  }

}

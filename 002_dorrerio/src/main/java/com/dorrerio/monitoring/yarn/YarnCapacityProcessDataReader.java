/*
 * Turns a JSON scheduler response into one YarnCapacityModel per queue entry, stored in a map the
 * caller supplies. parseResponseJson parses the text and descends to scheduler.schedulerInfo. It
 * then hands that node to the inherited checkAndGetLeafNode along with the nesting key names and a
 * prefix built from serviceName, and that call fills the shared hashMap field. parseAndSetData
 * then walks that map and copies each present field as a string into a fresh model, reducing state
 * to a flag and cutting the two numbers out of the usedResources text. hashMap is instance state
 * cleared at the start of every parse, so one reader can serve successive responses, but
 * overlapping parses on the same instance would share and clear the same map.
 */
package com.dorrerio.monitoring.yarn;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reader for capacity-scheduler responses, returned by YarnFactory for the type "capacity". Both
 * its parser and its queue map are per-instance fields reused by every call on the instance.
 */
public class YarnCapacityProcessDataReader extends AbstarctDataReader {

	/**
	 * One JSONParser per reader, reused by every parseResponseJson call on this instance rather
	 * than created per response.
	 */
	protected JSONParser parser = new JSONParser();
	/**
	 * Filled by checkAndGetLeafNode and then read by parseAndSetData: its keys become the keys of
	 * resultMap and its values are the queue JSON objects. Being protected, subclasses can see
	 * what the last parse left in it.
	 */
	protected Map<String, JSONObject> hashMap = new HashMap<>();

	/**
	 * Constructor used by YarnFactory; stores the logger whose debugLevel and logging methods
	 * parseResponseJson uses, and sets className, which every log entry from this class carries.
	 */
	public YarnCapacityProcessDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
		this.className = "YarnCapacityProcessDataReader";
	}

	/**
	 * Sets only className, leaving cmonLog as the base class has it; parseResponseJson reads
	 * cmonLog.debugLevel as its first step, so a logger must be in place before parsing.
	 */
	public YarnCapacityProcessDataReader() {
		this.className = "YarnCapacityProcessDataReader";
	}

	/**
	 * method to perform parsing on input data and set all parsed data in Map
	 * 
	 * @param response
	 *            this is data on which parsing will be applied.
	 * @param serviceName
	 *            name of service to which data belongs to.
	 * @param resultMap
	 *            data all parsed data is set .
	 * @throws Exception
	 */

	@Override
	public void parseResponseJson(String response, String serviceName, Map<String, Object> resultMap) throws Exception {

		// A debug level above 1 records that the method was entered.
		if (cmonLog.debugLevel > 1) {
			cmonLog.debugLog(className, "parseResponseJson", "", "", "method called");
		}
		// Only above level 4 is the whole response text logged, since it can be very long; the
		// sample built in main spans many lines.
		if (cmonLog.debugLevel > 4) {
			cmonLog.debugLog(className, "parseResponseJson", "", "", "Response = " + response);
		}
		// Any failure below, whether bad JSON, a missing node, a wrong type in a cast or a
		// malformed usedResources string, is logged together with the full response and then
		// rethrown as the same exception object, so the caller still sees the original type.
		try {

			// json-simple returns a JSONObject for a top-level JSON object; a top-level array or
			// scalar fails this cast with ClassCastException, and text that is not valid JSON
			// raises ParseException.
			JSONObject startNode = (JSONObject) parser.parse(response);
			// get returns null for an absent key, so a response without "scheduler" fails with
			// NullPointerException on the next dereference instead of producing an empty result.
			JSONObject scheduler = (JSONObject) startNode.get("scheduler");

			// The same holds one level down: without "schedulerInfo" the null reaches
			// checkAndGetLeafNode as its starting node.
			JSONObject schedulerInfo = (JSONObject) scheduler.get("schedulerInfo");
			// These names match the nesting in the sample in main: child queues sit in an array
			// under "queues" and then "queue", and each queue names itself under "queueName".
			String key = "queues";
			String subKey = "queue";
			String keyStr = "queueName";
			// The prefix starts as the service name followed by '>'; with "cluater" from main it
			// is "cluater>". It is passed as a StringBuilder, so the callee receives a mutable
			// buffer rather than a fixed string.
			StringBuilder headStr = new StringBuilder();
			headStr.append(serviceName + ">");

			// Clearing first stops queues from an earlier response on this instance from reaching
			// parseAndSetData again, which would otherwise keep reporting a queue that has
			// vanished from the cluster.
			hashMap.clear();
			// Fills hashMap from the tree under schedulerInfo; parseAndSetData must run after this
			// call, because it reads nothing but what this call left in the map.
			checkAndGetLeafNode(schedulerInfo, key, subKey, keyStr, headStr, hashMap);

			// start to parse
			parseAndSetData(hashMap, resultMap);

		} catch (Exception e) {
			// The full response is logged with the stack trace so the exact input that failed can
			// be inspected afterwards.
			cmonLog.stackTraceLog(className, "parseResponseJson", "", "", "Caught exception in parsing response = " + response, e);
			// Rethrowing keeps the failure visible to the caller; resultMap may already hold
			// models for queues handled before the failure, because parseAndSetData writes into it
			// entry by entry.
			throw e;
		}

	}

	/**
	 * method to set all parsed data in Map
	 * 
	 * @param hashMap
	 *            data will all needed parsed data.
	 * @param resultMap
	 *            data all parsed data is set .
	 * 
	 */
	private void parseAndSetData(Map<String, JSONObject> hashMap, Map<String, Object> resultMap) {

		// Iteration follows HashMap key order, not the order of queues in the response; the result
		// does not depend on it because each entry is written under its own key.
		for (String key : hashMap.keySet()) {

			// A fresh model per queue means fields absent from that queue's JSON stay at the
			// model's own defaults instead of carrying over values from the previous queue.
			YarnCapacityModel yarnCapacityModel = new YarnCapacityModel();

			// The JSON object for one queue; every field below is read from it by name.
			JSONObject queueData = hashMap.get(key);
			// Each field is copied only when present and stored in its toString form: json-simple
			// parses 10.5 as a Double, giving "10.5", and 267 as a Long, giving "267", so 100.0
			// stays "100.0" rather than "100".
			if (queueData.get("absoluteCapacity") != null)
				yarnCapacityModel.setAbsoluteCapacity(queueData.get("absoluteCapacity").toString());
			if (queueData.get("absoluteMaxCapacity") != null)
				yarnCapacityModel.setAbsoluteMaxCapacity(queueData.get("absoluteMaxCapacity").toString());
			if (queueData.get("absoluteUsedCapacity") != null)
				yarnCapacityModel.setAbsoluteUsedCapacity(queueData.get("absoluteUsedCapacity").toString());
			if (queueData.get("capacity") != null)
				yarnCapacityModel.setCapacity(queueData.get("capacity").toString());
			if (queueData.get("maxActiveApplications") != null)
				yarnCapacityModel.setMaxActiveApplications(queueData.get("maxActiveApplications").toString());
			if (queueData.get("maxActiveApplicationsPerUser") != null)
				yarnCapacityModel.setMaxActiveApplicationsPerUser(queueData.get("maxActiveApplicationsPerUser").toString());
			if (queueData.get("maxApplications") != null)
				yarnCapacityModel.setMaxApplications(queueData.get("maxApplications").toString());
			if (queueData.get("maxApplicationsPerUser") != null)
				yarnCapacityModel.setMaxApplicationsPerUser(queueData.get("maxApplicationsPerUser").toString());
			if (queueData.get("maxCapacity") != null)
				yarnCapacityModel.setMaxCapacity(queueData.get("maxCapacity").toString());

			// Counters are copied the same way; a queue in the sample such as "a" has only
			// numApplications, so its other counters stay unset.
			if (queueData.get("numActiveApplications") != null)
				yarnCapacityModel.setNumActiveApplications(queueData.get("numActiveApplications").toString());

			if (queueData.get("numApplications") != null)
				yarnCapacityModel.setNumApplications(queueData.get("numApplications").toString());

			if (queueData.get("numContainers") != null)
				yarnCapacityModel.setNumContainers(queueData.get("numContainers").toString());

			if (queueData.get("numPendingApplications") != null)
				yarnCapacityModel.setNumPendingApplications(queueData.get("numPendingApplications").toString());

			// Unlike the guarded fields above, resourcesUsed is cast and dereferenced with no null
			// check, so every queue object in hashMap must carry a resourcesUsed object or a
			// NullPointerException ends the parse; every queue in the sample, parent or not, has
			// one.
			JSONObject resourcesUsed = (JSONObject) queueData.get("resourcesUsed");

			// These memory and vCores values come from the structured resourcesUsed object, apart
			// from the memory and vCores cut out of the usedResources text further down; the model
			// keeps both pairs.
			if (resourcesUsed.get("memory") != null) {
				yarnCapacityModel.setResourcesUsedMemory(resourcesUsed.get("memory").toString());
			}

			if (resourcesUsed.get("vCores") != null) {
				yarnCapacityModel.setResourcesUsedVCores(resourcesUsed.get("vCores").toString());
			}

			// State becomes a flag: "RUNNING" in any letter case sets "1"; any other value or a
			// missing state leaves setState uncalled, so the model keeps its default.
			if (queueData.get("state") != null && queueData.get("state").toString().equalsIgnoreCase("RUNNING"))
				yarnCapacityModel.setState("1");

			// usedCapacity and userLimit follow the same copy-if-present rule as the fields above.
			if (queueData.get("usedCapacity") != null)
				yarnCapacityModel.setUsedCapacity(queueData.get("usedCapacity").toString());

			if (queueData.get("userLimit") != null)
				yarnCapacityModel.setUserLimit(queueData.get("userLimit").toString());

			// usedResources arrives as text such as "<memory:0, vCores:0>", not as an object, so
			// its two numbers are cut out by splitting instead of being read as JSON fields.
			if (queueData.get("usedResources") != null) {
				// Splitting "<memory:333333, vCores:44444>" on ',' gives "<memory:333333" and "
				// vCores:44444>"; the leading '<' and the space both lie before a ':' and so drop
				// out in the next splits.
				String temp[] = queueData.get("usedResources").toString().split(",");
				// Taking element 1 after splitting on ':' keeps the text between the first and any
				// second colon: "<memory:333333" gives "333333", with nothing trimmed from its
				// end.
				yarnCapacityModel.setUsedResourcesMemory(temp[0].split(":")[1]);
				// The text after the ':' in the second part is "44444>", and dropping its last
				// character gives "44444". Only a trailing '>' is removed; a value without it is
				// kept whole. A string without a ',' or without a ':' in either part
				// throws ArrayIndexOutOfBoundsException.
				yarnCapacityModel.setUsedResourcesVCores(temp[1].split(":")[1].replaceFirst(">$", ""));
			}

			// This is read after usedResources, so a malformed usedResources string throws before
			// this field is set and this queue never reaches resultMap.
			if (queueData.get("userLimitFactor") != null)
				yarnCapacityModel.setUserLimitFactor(queueData.get("userLimitFactor").toString());

			// The model is stored under the key hashMap used; resultMap itself is never cleared
			// here, so entries from an earlier call that no key of this call overwrites stay in
			// the caller's map.
			resultMap.put(key, yarnCapacityModel);

		}

	}

	/**
	 * Runs the reader against a built-in capacity-scheduler response and only prints a stack trace
	 * on failure; the filled map is thrown away, so a run shows whether parsing succeeds, plus
	 * whatever the debug logging emits.
	 */
	public static void main(String[] args) {
		YarnCapacityProcessDataReader yarnCapacityProcessDataReader = new YarnCapacityProcessDataReader();
		// Sample response: root holds queues a (a1 with a1a and a1b, then a2) and b (b1, b2, b3).
		// b2's usedResources lacks the closing '>', so both the trimmed and the untrimmed vCores
		// cases occur, and the "health" section beside "queues" is never accessed by the code in
		// this file.
		String response = "{\r\n" + "    \"scheduler\": {\r\n" + "        \"schedulerInfo\": {\r\n" + "            \"capacity\": 100.0,\r\n"
				+ "            \"maxCapacity\": 100.0,\r\n" + "            \"queueName\": \"root\",\r\n"
				+ "            \"queues\": {\r\n" + "                \"queue\": [\r\n" + "                    {\r\n"
				+ "                        \"absoluteCapacity\": 10.5,\r\n" + "                        \"absoluteMaxCapacity\": 50.0,\r\n"
				+ "                        \"absoluteUsedCapacity\": 0.0,\r\n" + "                        \"capacity\": 10.5,\r\n"
				+ "                        \"maxCapacity\": 50.0,\r\n" + "                        \"numApplications\": 0,\r\n"
				+ "                        \"queueName\": \"a\",\r\n" + "                        \"queues\": {\r\n"
				+ "                            \"queue\": [\r\n" + "                                {\r\n"
				+ "                                    \"absoluteCapacity\": 3.15,\r\n"
				+ "                                    \"absoluteMaxCapacity\": 25.0,\r\n"
				+ "                                    \"absoluteUsedCapacity\": 0.0,\r\n"
				+ "                                    \"capacity\": 30.000002,\r\n"
				+ "                                    \"maxCapacity\": 50.0,\r\n"
				+ "                                    \"numApplications\": 0,\r\n"
				+ "                                    \"queueName\": \"a1\",\r\n"
				+ "                                    \"queues\": {\r\n" + "                                        \"queue\": [\r\n"
				+ "                                            {\r\n"
				+ "                                                \"absoluteCapacity\": 2.6775,\r\n"
				+ "                                                \"absoluteMaxCapacity\": 25.0,\r\n"
				+ "                                                \"absoluteUsedCapacity\": 0.0,\r\n"
				+ "                                                \"capacity\": 85.0,\r\n"
				+ "                                                \"maxActiveApplications\": 1,\r\n"
				+ "                                                \"maxActiveApplicationsPerUser\": 1,\r\n"
				+ "                                                \"maxApplications\": 267,\r\n"
				+ "                                                \"maxApplicationsPerUser\": 267,\r\n"
				+ "                                                \"maxCapacity\": 100.0,\r\n"
				+ "                                                \"numActiveApplications\": 0,\r\n"
				+ "                                                \"numApplications\": 0,\r\n"
				+ "                                                \"numContainers\": 0,\r\n"
				+ "                                                \"numPendingApplications\": 0,\r\n"
				+ "                                                \"queueName\": \"a1a\",\r\n"
				+ "                                                \"resourcesUsed\": {\r\n"
				+ "                                                    \"memory\": 0,\r\n"
				+ "                                                    \"vCores\": 0\r\n"
				+ "                                                },\r\n"
				+ "                                                \"state\": \"RUNNING\",\r\n"
				+ "                                                \"type\": \"capacitySchedulerLeafQueueInfo\",\r\n"
				+ "                                                \"usedCapacity\": 0.0,\r\n"
				+ "                                                \"usedResources\": \"<memory:0, vCores:0>\",\r\n"
				+ "                                                \"userLimit\": 100,\r\n"
				+ "                                                \"userLimitFactor\": 1.0,\r\n"
				+ "                                                \"users\": null\r\n"
				+ "                                            },\r\n"
				+ "                                            {\r\n"
				+ "                                                \"absoluteCapacity\": 0.47250003,\r\n"
				+ "                                                \"absoluteMaxCapacity\": 25.0,\r\n"
				+ "                                                \"absoluteUsedCapacity\": 0.0,\r\n"
				+ "                                                \"capacity\": 15.000001,\r\n"
				+ "                                                \"maxActiveApplications\": 1,\r\n"
				+ "                                                \"maxActiveApplicationsPerUser\": 1,\r\n"
				+ "                                                \"maxApplications\": 47,\r\n"
				+ "                                                \"maxApplicationsPerUser\": 47,\r\n"
				+ "                                                \"maxCapacity\": 100.0,\r\n"
				+ "                                                \"numActiveApplications\": 0,\r\n"
				+ "                                                \"numApplications\": 0,\r\n"
				+ "                                                \"numContainers\": 0,\r\n"
				+ "                                                \"numPendingApplications\": 0,\r\n"
				+ "                                                \"queueName\": \"a1b\",\r\n"
				+ "                                                \"resourcesUsed\": {\r\n"
				+ "                                                    \"memory\": 0,\r\n"
				+ "                                                    \"vCores\": 0\r\n"
				+ "                                                },\r\n"
				+ "                                                \"state\": \"RUNNING\",\r\n"
				+ "                                                \"type\": \"capacitySchedulerLeafQueueInfo\",\r\n"
				+ "                                                \"usedCapacity\": 0.0,\r\n"
				+ "                                                \"usedResources\": \"<memory:0, vCores:0>\",\r\n"
				+ "                                                \"userLimit\": 100,\r\n"
				+ "                                                \"userLimitFactor\": 1.0,\r\n"
				+ "                                                \"users\": null\r\n"
				+ "                                            }\r\n"
				+ "                                        ]\r\n"
				+ "                                    },\r\n"
				+ "                                    \"resourcesUsed\": {\r\n"
				+ "                                        \"memory\": 0,\r\n"
				+ "                                        \"vCores\": 0\r\n"
				+ "                                    },\r\n"
				+ "                                    \"state\": \"RUNNING\",\r\n"
				+ "                                    \"usedCapacity\": 0.0,\r\n"
				+ "                                    \"usedResources\": \"<memory:0, vCores:0>\"\r\n"
				+ "                                },\r\n" + "                                {\r\n"
				+ "                                    \"absoluteCapacity\": 7.35,\r\n"
				+ "                                    \"absoluteMaxCapacity\": 50.0,\r\n"
				+ "                                    \"absoluteUsedCapacity\": 0.0,\r\n"
				+ "                                    \"capacity\": 70.0,\r\n"
				+ "                                    \"maxActiveApplications\": 1,\r\n"
				+ "                                    \"maxActiveApplicationsPerUser\": 100,\r\n"
				+ "                                    \"maxApplications\": 735,\r\n"
				+ "                                    \"maxApplicationsPerUser\": 73500,\r\n"
				+ "                                    \"maxCapacity\": 100.0,\r\n"
				+ "                                    \"numActiveApplications\": 0,\r\n"
				+ "                                    \"numApplications\": 0,\r\n"
				+ "                                    \"numContainers\": 0,\r\n"
				+ "                                    \"numPendingApplications\": 0,\r\n"
				+ "                                    \"queueName\": \"a2\",\r\n"
				+ "                                    \"resourcesUsed\": {\r\n"
				+ "                                        \"memory\": 0,\r\n"
				+ "                                        \"vCores\": 0\r\n"
				+ "                                    },\r\n"
				+ "                                    \"state\": \"RUNNING\",\r\n"
				+ "                                    \"type\": \"capacitySchedulerLeafQueueInfo\",\r\n"
				+ "                                    \"usedCapacity\": 0.0,\r\n"
				+ "                                    \"usedResources\": \"<memory:0, vCores:0>\",\r\n"
				+ "                                    \"userLimit\": 100,\r\n"
				+ "                                    \"userLimitFactor\": 100.0,\r\n"
				+ "                                    \"users\": null\r\n" + "                                }\r\n"
				+ "                            ]\r\n" + "                        },\r\n"
				+ "                        \"resourcesUsed\": {\r\n" + "                            \"memory\": 0,\r\n"
				+ "                            \"vCores\": 0\r\n" + "                        },\r\n"
				+ "                        \"state\": \"RUNNING\",\r\n" + "                        \"usedCapacity\": 0.0,\r\n"
				+ "                        \"usedResources\": \"<memory:0, vCores:0>\"\r\n" + "                    },\r\n"
				+ "                    {\r\n" + "                        \"absoluteCapacity\": 89.5,\r\n"
				+ "                        \"absoluteMaxCapacity\": 100.0,\r\n"
				+ "                        \"absoluteUsedCapacity\": 0.0,\r\n" + "                        \"capacity\": 89.5,\r\n"
				+ "                        \"maxCapacity\": 100.0,\r\n" + "                        \"numApplications\": 2,\r\n"
				+ "                        \"queueName\": \"b\",\r\n" + "                        \"queues\": {\r\n"
				+ "                            \"queue\": [\r\n" + "                                {\r\n"
				+ "                                    \"absoluteCapacity\": 53.7,\r\n"
				+ "                                    \"absoluteMaxCapacity\": 100.0,\r\n"
				+ "                                    \"absoluteUsedCapacity\": 0.0,\r\n"
				+ "                                    \"capacity\": 60.000004,\r\n"
				+ "                                    \"maxActiveApplications\": 1,\r\n"
				+ "                                    \"maxActiveApplicationsPerUser\": 100,\r\n"
				+ "                                    \"maxApplications\": 5370,\r\n"
				+ "                                    \"maxApplicationsPerUser\": 537000,\r\n"
				+ "                                    \"maxCapacity\": 100.0,\r\n"
				+ "                                    \"numActiveApplications\": 1,\r\n"
				+ "                                    \"numApplications\": 2,\r\n"
				+ "                                    \"numContainers\": 0,\r\n"
				+ "                                    \"numPendingApplications\": 1,\r\n"
				+ "                                    \"queueName\": \"b1\",\r\n"
				+ "                                    \"resourcesUsed\": {\r\n"
				+ "                                        \"memory\": 0,\r\n"
				+ "                                        \"vCores\": 0\r\n"
				+ "                                    },\r\n"
				+ "                                    \"state\": \"RUNNING\",\r\n"
				+ "                                    \"type\": \"capacitySchedulerLeafQueueInfo\",\r\n"
				+ "                                    \"usedCapacity\": 0.0,\r\n"
				+ "                                    \"usedResources\": \"<memory:0, vCores:0>\",\r\n"
				+ "                                    \"userLimit\": 100,\r\n"
				+ "                                    \"userLimitFactor\": 100.0,\r\n"
				+ "                                    \"users\": {\r\n" + "                                        \"user\": [\r\n"
				+ "                                            {\r\n"
				+ "                                                \"numActiveApplications\": 0,\r\n"
				+ "                                                \"numPendingApplications\": 1,\r\n"
				+ "                                                \"resourcesUsed\": {\r\n"
				+ "                                                    \"memory\": 0,\r\n"
				+ "                                                    \"vCores\": 0\r\n"
				+ "                                                },\r\n"
				+ "                                                \"username\": \"user2\"\r\n"
				+ "                                            },\r\n"
				+ "                                            {\r\n"
				+ "                                                \"numActiveApplications\": 1,\r\n"
				+ "                                                \"numPendingApplications\": 0,\r\n"
				+ "                                                \"resourcesUsed\": {\r\n"
				+ "                                                    \"memory\": 0,\r\n"
				+ "                                                    \"vCores\": 0\r\n"
				+ "                                                },\r\n"
				+ "                                                \"username\": \"user1\"\r\n"
				+ "                                            }\r\n" + "                                        ]\r\n"
				+ "                                    }\r\n" + "                                },\r\n"
				+ "                                {\r\n" + "                                    \"absoluteCapacity\": 35.3525,\r\n"
				+ "                                    \"absoluteMaxCapacity\": 100.0,\r\n"
				+ "                                    \"absoluteUsedCapacity\": 0.0,\r\n"
				+ "                                    \"capacity\": 39.5,\r\n"
				+ "                                    \"maxActiveApplications\": 1,\r\n"
				+ "                                    \"maxActiveApplicationsPerUser\": 100,\r\n"
				+ "                                    \"maxApplications\": 3535,\r\n"
				+ "                                    \"maxApplicationsPerUser\": 353500,\r\n"
				+ "                                    \"maxCapacity\": 100.0,\r\n"
				+ "                                    \"numActiveApplications\": 0,\r\n"
				+ "                                    \"numApplications\": 0,\r\n"
				+ "                                    \"numContainers\": 0,\r\n"
				+ "                                    \"numPendingApplications\": 0,\r\n"
				+ "                                    \"queueName\": \"b2\",\r\n"
				+ "                                    \"resourcesUsed\": {\r\n"
				+ "                                        \"memory\": 0,\r\n"
				+ "                                        \"vCores\": 0\r\n"
				+ "                                    },\r\n"
				+ "                                    \"state\": \"RUNNING\",\r\n"
				+ "                                    \"type\": \"capacitySchedulerLeafQueueInfo\",\r\n"
				+ "                                    \"usedCapacity\": 0.0,\r\n"
				+ "                                    \"usedResources\": \"<memory:555555, vCores:666666\",\r\n"
				+ "                                    \"userLimit\": 100,\r\n"
				+ "                                    \"userLimitFactor\": 100.0,\r\n"
				+ "                                    \"users\": null\r\n" + "                                },\r\n"
				+ "                                {\r\n" + "                                    \"absoluteCapacity\": 0.4475,\r\n"
				+ "                                    \"absoluteMaxCapacity\": 100.0,\r\n"
				+ "                                    \"absoluteUsedCapacity\": 0.0,\r\n"
				+ "                                    \"capacity\": 0.5,\r\n"
				+ "                                    \"maxActiveApplications\": 1,\r\n"
				+ "                                    \"maxActiveApplicationsPerUser\": 100,\r\n"
				+ "                                    \"maxApplications\": 44,\r\n"
				+ "                                    \"maxApplicationsPerUser\": 4400,\r\n"
				+ "                                    \"maxCapacity\": 100.0,\r\n"
				+ "                                    \"numActiveApplications\": 0,\r\n"
				+ "                                    \"numApplications\": 0,\r\n"
				+ "                                    \"numContainers\": 0,\r\n"
				+ "                                    \"numPendingApplications\": 0,\r\n"
				+ "                                    \"queueName\": \"b3\",\r\n"
				+ "                                    \"resourcesUsed\": {\r\n"
				+ "                                        \"memory\": 0,\r\n"
				+ "                                        \"vCores\": 0\r\n"
				+ "                                    },\r\n"
				+ "                                    \"state\": \"RUNNING\",\r\n"
				+ "                                    \"type\": \"capacitySchedulerLeafQueueInfo\",\r\n"
				+ "                                    \"usedCapacity\": 0.0,\r\n"
				+ "                                    \"usedResources\": \"<memory:0, vCores:0>\",\r\n"
				+ "                                    \"userLimit\": 100,\r\n"
				+ "                                    \"userLimitFactor\": 100.0,\r\n"
				+ "                                    \"users\": null\r\n" + "                                }\r\n"
				+ "                            ]\r\n" + "                        },\r\n"
				+ "                        \"resourcesUsed\": {\r\n" + "                            \"memory\": 0,\r\n"
				+ "                            \"vCores\": 0\r\n" + "                        },\r\n"
				+ "                        \"state\": \"RUNNING\",\r\n" + "                        \"usedCapacity\": 0.0,\r\n"
				+ "                        \"usedResources\": \"<memory:333333, vCores:44444>\"\r\n"
				+ "                    }\r\n" + "                ]\r\n" + "            },\r\n"
				+ "            \"health\": {\r\n" + "                \"lastrun\": 1326381444693,\r\n"
				+ "                \"operationsInfo\": [\r\n" + "                    {\r\n"
				+ "                        \"operation\": \"last-allocation\",\r\n"
				+ "                        \"nodeId\": \"N/A\",\r\n"
				+ "                        \"containerId\": \"N/A\",\r\n"
				+ "                        \"queue\": \"N/A\"\r\n" + "                    },\r\n"
				+ "                    {\r\n" + "                        \"operation\": \"last-release\",\r\n"
				+ "                        \"nodeId\": \"host.domain.com:8041\",\r\n"
				+ "                        \"containerId\": \"container_1326821518301_0005_01_000001\",\r\n"
				+ "                        \"queue\": \"root.default\"\r\n" + "                    },\r\n"
				+ "                    {\r\n" + "                        \"operation\": \"last-preemption\",\r\n"
				+ "                        \"nodeId\": \"N/A\",\r\n"
				+ "                        \"containerId\": \"N/A\",\r\n"
				+ "                        \"queue\": \"N/A\"\r\n" + "                    },\r\n"
				+ "                    {\r\n" + "                        \"operation\": \"last-reservation\",\r\n"
				+ "                        \"nodeId\": \"N/A\",\r\n"
				+ "                        \"containerId\": \"N/A\",\r\n"
				+ "                        \"queue\": \"N/A\"\r\n" + "                    }\r\n"
				+ "                ],\r\n" + "                \"lastRunDetails\": [\r\n" + "                    {\r\n"
				+ "                        \"operation\": \"releases\",\r\n"
				+ "                        \"count\": 0,\r\n" + "                        \"resources\": {\r\n"
				+ "                            \"memory\": 0,\r\n" + "                            \"vCores\": 0\r\n"
				+ "                        }\r\n" + "                    },\r\n" + "                    {\r\n"
				+ "                        \"operation\": \"allocations\",\r\n"
				+ "                        \"count\": 0,\r\n" + "                        \"resources\": {\r\n"
				+ "                            \"memory\": 0,\r\n" + "                            \"vCores\": 0\r\n"
				+ "                        }\r\n" + "                    },\r\n" + "                    {\r\n"
				+ "                        \"operation\": \"reservations\",\r\n"
				+ "                        \"count\": 0,\r\n" + "                        \"resources\": {\r\n"
				+ "                            \"memory\": 0,\r\n" + "                            \"vCores\": 0\r\n"
				+ "                        }\r\n" + "                    }\r\n" + "                ]\r\n"
				+ "            },\r\n" + "            \"type\": \"capacityScheduler\",\r\n"
				+ "            \"usedCapacity\": 0.0\r\n" + "        }\r\n" + "    }\r\n" + "}";

		// parseResponseJson declares Exception, so the call needs this catch even though the
		// method logs the failure itself.
		try {
			// Built with the no-argument constructor, so the reader works with whatever cmonLog
			// the base class provides; a fresh map is passed each run, so no earlier result mixes
			// in.
			yarnCapacityProcessDataReader.parseResponseJson(response, "cluater", new HashMap<>());
		} catch (Exception e) {
			// Failures go to standard error and main still returns normally.
			e.printStackTrace();
		}
	}
}

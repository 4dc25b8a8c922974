/*
 * Parses a capacity-scheduler REST response and fills a map supplied by the caller with
 * YarnCapacityModel objects built from the queue tree. parseCapacityJson parses the text and
 * descends to scheduler.schedulerInfo. It hands that object and a key prefix to the inherited
 * checkAndGetLeafNode, then passes the resulting key-to-object map to parseAndSetData, which turns
 * each entry into a model whose fields are all strings. The caller's map is the only output: it is
 * changed in place, never returned, and it keeps whatever it held before. Exceptions are caught
 * and passed to the cmonLog set by the constructor, so the caller sees a failure only as missing
 * or partial entries. main runs one pass over an embedded sample.
 */
package com.dorrerio.monitoring.yarn;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Turns a capacity-scheduler JSON response into one YarnCapacityModel per leaf queue. Each model
 * is keyed by cluster name and queue path.
 */
public class YarnCapacityProcessDataReader extends AbstarctDataReader {

    /**
     * Stores the log that the catch block in parseCapacityJson writes to. Both cmonLog and
     * className are inherited fields rather than fields declared here, so this class depends on
     * the superclass keeping those names.
     */
    public YarnCapacityProcessDataReader(CmonLog cmonLog) {
        this.cmonLog = cmonLog;
        // The label is a fixed literal and becomes the first argument of the stackTraceLog call,
        // so renaming the class leaves log entries under this text until the literal is changed
        // too.
        className = "YarnCapacityProcessDataReader";
    }

    /**
     * Used by main; cmonLog stays null with this constructor.
     */
    public YarnCapacityProcessDataReader() {
        // Sets the same label as the other constructor. The two constructors differ only in
        // whether a log reference is assigned.
        className = "YarnCapacityProcessDataReader";
    }

    /**
     * Fills Settings in place. A queue whose key is already present is replaced, and other entries
     * are kept. For the sample in main with cluster "cluater", the keys are
     * "cluater>root_a_a1_a1a", "cluater>root_a_a1_a1b", "cluater>root_a_a2", "cluater>root_b_b1",
     * "cluater>root_b_b2" and "cluater>root_b_b3".
     */
    public void parseCapacityJson(String jsonstr,String clusterName ,HashMap<String, YarnCapacityModel> Settings) {
        // The whole body sits in one try, so a parse or traversal exception does not reach the
        // caller. The method returns void, so the caller can tell success from failure only by
        // what appeared in Settings.
        try {
            // A new parser is created for each call, so no parser state is shared between calls,
            // or between threads that call this method at the same time.
            JSONParser parser = new JSONParser();
            // The response must be an object holding scheduler.schedulerInfo. If either level is
            // missing or not an object, the exception is caught below and nothing is added.
            JSONObject jsbj = (JSONObject) parser.parse(jsonstr);
            JSONObject jsObj = (JSONObject) jsbj.get("scheduler");
            // jsObj is reused, so from here on only schedulerInfo is referenced, and the scheduler
            // wrapper and its other keys are dropped.
            jsObj = (JSONObject) jsObj.get("schedulerInfo");
            // The capacity scheduler nests child queues as queues.queue[] and names each queue in
            // queueName.
            String parent = "queues";
            // These three names are only passed to checkAndGetLeafNode. This method never looks
            // them up itself, so the traversal decides how they are used.
            String multiChild = "queue";
            String pathsubstring = "queueName";
            // The builder is handed to the traversal after the prefix is appended. The keys that
            // traversal puts into queueObjects are later used unchanged as keys in Settings, so
            // the prefix format set here is the key format callers see. If clusterName is null,
            // Java string concatenation makes the prefix the text "null>".
            StringBuilder path = new StringBuilder();
            // ">" separates the cluster name from the "_"-joined queue path that is appended after
            // it.
            path.append(clusterName+">");
            // The map is local and new on each call, so no leaf from an earlier response carries
            // over here. Settings, by contrast, builds up across calls because entries are only
            // ever added or replaced.
            HashMap<String, JSONObject> queueObjects = new HashMap<>();
            // Traversal starts at schedulerInfo itself, so its queueName (the root queue) leads
            // every key. If the root has no queues object, the root alone becomes the single
            // entry. Sections other than the queue tree, such as health, are never read.
            checkAndGetLeafNode(jsObj, parent, multiChild, pathsubstring, path, queueObjects);
            // Model building starts only after the traversal returns normally. An exception thrown
            // during traversal therefore leaves Settings exactly as the caller passed it.
            parseAndSetData(queueObjects, Settings);
        } catch (Exception e) {
            // This catches parse errors, type mismatches and missing keys from both traversal and
            // model filling. Models already put into Settings before the failure stay there.
            cmonLog.stackTraceLog(className, "parseJobJson", "", "", "Caught exception in parsing response = " + jsonstr, e);
        }
    }



    /**
     * Builds a fresh model for every leaf and copies each field as its JSON text. A key that is
     * absent, or set to JSON null, leaves that setter uncalled.
     */
    private void parseAndSetData(HashMap<String, JSONObject> queueObjects, HashMap<String, YarnCapacityModel> appCapacity) {
        // HashMap iteration order is unspecified. If one leaf fails partway through, which other
        // leaves were already stored is not fixed.
        for (String key : queueObjects.keySet()) {
            // A new model for each leaf means no value carries from one queue to the next. A
            // setter that is skipped leaves that field at whatever the new model starts with.
            YarnCapacityModel yarnJMXModel = new YarnCapacityModel();
            JSONObject mp = queueObjects.get(key);
            // json-simple parses decimal numbers as Double and whole numbers as Long, and toString
            // keeps that form. For sample leaf a1a, absoluteCapacity 2.6775 is stored as "2.6775",
            // with no rounding or reformatting.
            if(mp.get("absoluteCapacity")!=null) 
                yarnJMXModel.setAbsoluteCapacity(mp.get("absoluteCapacity").toString());
            
            // Double text keeps a trailing zero, so a1a's absoluteMaxCapacity 25.0 is stored as
            // "25.0", not "25".
            if(mp.get("absoluteMaxCapacity")!=null) 
                yarnJMXModel.setAbsoluteMaxCapacity(mp.get("absoluteMaxCapacity").toString());
            
            // A value of 0.0 is still stored, as "0.0". Only an absent key or a JSON null skips
            // the setter, so zero usage and missing data stay distinguishable on the model.
            if(mp.get("absoluteUsedCapacity")!=null) 
                yarnJMXModel.setAbsoluteUsedCapacity(mp.get("absoluteUsedCapacity").toString());
            
            // In the sample, a1a has capacity 85.0 under a1, whose absoluteCapacity is 3.15, and
            // 0.85 × 3.15 = 2.6775, which is a1a's absoluteCapacity. The code stores both values
            // as given and never checks that relation.
            if (mp.get("capacity")!=null)
                yarnJMXModel.setCapacity(mp.get("capacity").toString());
            
            // Counts such as this arrive as Long, so a1a's value 1 is stored as "1", with no
            // decimal point, unlike the Double percentages above.
            if(mp.get("maxActiveApplications")!=null) 
                yarnJMXModel.setMaxActiveApplications(mp.get("maxActiveApplications").toString());
            
            // Each limit is copied on its own, with no check that the per-user value stays within
            // the queue value. Sample leaf a2 ends up with "1" for maxActiveApplications and "100"
            // here.
            if(mp.get("maxActiveApplicationsPerUser")!=null) 
                yarnJMXModel.setMaxActiveApplicationsPerUser(mp.get("maxActiveApplicationsPerUser").toString());
            
            // b1 stores "5370" here and "537000" for the per-user field below. No range check
            // applies, and any JSON type is accepted because only toString is called.
            if(mp.get("maxApplications")!=null) 
                yarnJMXModel.setMaxApplications(mp.get("maxApplications").toString());
            
            // Because there is no cast, a string or nested object here would also be accepted and
            // stored in its text form. For a json-simple object, that text form is its JSON
            // rendering.
            if(mp.get("maxApplicationsPerUser")!=null) 
                yarnJMXModel.setMaxApplicationsPerUser(mp.get("maxApplicationsPerUser").toString());
            
            // Percentages keep every digit the parser produced. For example, b1's capacity of
            // 60.000004 is stored as "60.000004" by the same kind of copy used here.
            if(mp.get("maxCapacity")!=null) 
                yarnJMXModel.setMaxCapacity(mp.get("maxCapacity").toString());
            
            // b1 reports 1 active and 1 pending application with numApplications 2. Each count is
            // stored separately, and no check ties the three together.
            if(mp.get("numActiveApplications")!=null) 
                yarnJMXModel.setNumActiveApplications(mp.get("numActiveApplications").toString());
            
            // An absent count leaves the setter uncalled rather than writing "0", so "no
            // applications" and "not reported" stay different on the model.
            if(mp.get("numApplications")!=null) 
                yarnJMXModel.setNumApplications(mp.get("numApplications").toString());
            
            // Every sample leaf has numContainers 0, which is stored as "0" like any other
            // reported zero.
            if(mp.get("numContainers")!=null) 
                yarnJMXModel.setNumContainers(mp.get("numContainers").toString());
            
            // b1's pending count of 1 is stored as "1". parseAndSetData never reads the users
            // section, so the per-user split of that pending application is not kept.
            if(mp.get("numPendingApplications")!=null) 
                yarnJMXModel.setNumPendingApplications(mp.get("numPendingApplications").toString());
            
            // Every leaf must carry a resourcesUsed object. Without one, the next line throws, the
            // loop ends, and the remaining leaves are not stored.
            JSONObject resourcesUsed = (JSONObject)mp.get("resourcesUsed");
            // The memory and vCores numbers are read from the nested object one at a time. A
            // resourcesUsed that holds only memory still stores memory and just skips vCores.
            if(resourcesUsed.get("memory")!=null) 
                yarnJMXModel.setResourcesUsedMemory(resourcesUsed.get("memory").toString());
            
            // For every sample leaf, both values are 0 and are stored as "0".
            if(resourcesUsed.get("vCores")!=null) 
                yarnJMXModel.setResourcesUsedVCores(resourcesUsed.get("vCores").toString());
            
            // State is recorded only as "1", and only for RUNNING in any letter case. Any other
            // state leaves setState uncalled.
            if(mp.get("state")!=null) {
                // Because a stopped queue and a queue without a state key both leave the field
                // unset, a consumer of the model cannot tell them apart. Only the running case
                // gets an explicit value.
                if(mp.get("state").toString().equalsIgnoreCase("RUNNING")){
                    // The stored value is the text "1", not the state name, so code that reads the
                    // model has to compare against "1".
                    yarnJMXModel.setState("1");
                }
            }
            
            // Copied unchanged. absoluteUsedCapacity above is a separate key, and neither value is
            // derived from the other here.
            if(mp.get("usedCapacity")!=null) 
                yarnJMXModel.setUsedCapacity(mp.get("usedCapacity").toString());
            
            
            // userLimit 100 arrives as Long and is stored as "100". userLimitFactor further down
            // arrives as Double and becomes "1.0" for a1a or "100.0" for a2.
            if(mp.get("userLimit")!=null) 
                yarnJMXModel.setUserLimit(mp.get("userLimit").toString());
            
            
            // Expects text like "<memory:0, vCores:0>". Without a comma, or without a colon in
            // either part, indexing throws and the loop ends.
            if(mp.get("usedResources")!=null){
                // The parsing below goes by position, not by the words memory and vCores. The
                // first part is always taken as memory, so if the order were swapped the two
                // values would land in each other's setters.
                String usedResources = mp.get("usedResources").toString();
                // Only the first two comma-separated parts are read. For "<memory:0, vCores:0,
                // gpu:1>", arr[1] is " vCores:0", vCores becomes "0", and the third part is
                // dropped without error.
                String arr[] = usedResources.split(",");
                // "<memory:0" split on ":" gives "0". The leading "<" is left behind with the key
                // part.
                String memory = arr[0].split(":")[1];
                // Splitting " vCores:0>" on ":" gives " vCores" and "0>". The space after the
                // comma stays with the key part, so the value has no leading space to trim.
                String vcores = arr[1].split(":")[1];
                // Memory needs no trimming because the closing bracket comes after vCores. For
                // b2's "<memory:555555", the stored value is "555555".
                yarnJMXModel.setUsedResourcesMemory(memory);
                // " vCores:0>" yields "0>" after the split, and only a trailing ">" is cut. The
                // sample's b2 value "vCores:666666" has no closing ">", so it stays "666666".
                yarnJMXModel.setUsedResourcesVCores(vcores.replaceFirst(">$", ""));
            }
            
            // This is the last field set. If the usedResources parsing above throws, both this
            // setter and the put below are skipped for that leaf.
            if(mp.get("userLimitFactor")!=null)  
                yarnJMXModel.setUserLimitFactor(mp.get("userLimitFactor").toString());

            // The key is the full path, so leaves sharing a name under different parents stay
            // separate.
            appCapacity.put(key, yarnJMXModel);

        }

    }

    /**
     * Runs the parser once on a sample three-level capacity-scheduler response. Only the six leaf
     * queues a1a, a1b, a2, b1, b2 and b3 become models.
     */
    public static void main(String[] args) {
        // The reader holds no data from one call to the next. The map passed in below is the only
        // place results go.
        YarnCapacityProcessDataReader yarnCapacityProcessDataReader = new YarnCapacityProcessDataReader();
        // The sample has two parent queues, a and b, with a third level under a1, plus a health
        // section. Parents lack type and userLimit, while leaves carry type
        // capacitySchedulerLeafQueueInfo, a field parseAndSetData never reads. b2's usedResources
        // has no closing bracket and b1 has a users list, so one run covers both of those shapes.
        String str = "{\r\n"
                + "    \"scheduler\": {\r\n"
                + "        \"schedulerInfo\": {\r\n"
                + "            \"capacity\": 100.0,\r\n"
                + "            \"maxCapacity\": 100.0,\r\n"
                + "            \"queueName\": \"root\",\r\n"
                + "            \"queues\": {\r\n"
                + "                \"queue\": [\r\n"
                + "                    {\r\n"
                + "                        \"absoluteCapacity\": 10.5,\r\n"
                + "                        \"absoluteMaxCapacity\": 50.0,\r\n"
                + "                        \"absoluteUsedCapacity\": 0.0,\r\n"
                + "                        \"capacity\": 10.5,\r\n"
                + "                        \"maxCapacity\": 50.0,\r\n"
                + "                        \"numApplications\": 0,\r\n"
                + "                        \"queueName\": \"a\",\r\n"
                + "                        \"queues\": {\r\n"
                + "                            \"queue\": [\r\n"
                + "                                {\r\n"
                + "                                    \"absoluteCapacity\": 3.15,\r\n"
                + "                                    \"absoluteMaxCapacity\": 25.0,\r\n"
                + "                                    \"absoluteUsedCapacity\": 0.0,\r\n"
                + "                                    \"capacity\": 30.000002,\r\n"
                + "                                    \"maxCapacity\": 50.0,\r\n"
                + "                                    \"numApplications\": 0,\r\n"
                + "                                    \"queueName\": \"a1\",\r\n"
                + "                                    \"queues\": {\r\n"
                + "                                        \"queue\": [\r\n"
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
                + "                                },\r\n"
                + "                                {\r\n"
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
                + "                                    \"users\": null\r\n"
                + "                                }\r\n"
                + "                            ]\r\n"
                + "                        },\r\n"
                + "                        \"resourcesUsed\": {\r\n"
                + "                            \"memory\": 0,\r\n"
                + "                            \"vCores\": 0\r\n"
                + "                        },\r\n"
                + "                        \"state\": \"RUNNING\",\r\n"
                + "                        \"usedCapacity\": 0.0,\r\n"
                + "                        \"usedResources\": \"<memory:0, vCores:0>\"\r\n"
                + "                    },\r\n"
                + "                    {\r\n"
                + "                        \"absoluteCapacity\": 89.5,\r\n"
                + "                        \"absoluteMaxCapacity\": 100.0,\r\n"
                + "                        \"absoluteUsedCapacity\": 0.0,\r\n"
                + "                        \"capacity\": 89.5,\r\n"
                + "                        \"maxCapacity\": 100.0,\r\n"
                + "                        \"numApplications\": 2,\r\n"
                + "                        \"queueName\": \"b\",\r\n"
                + "                        \"queues\": {\r\n"
                + "                            \"queue\": [\r\n"
                + "                                {\r\n"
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
                + "                                    \"users\": {\r\n"
                + "                                        \"user\": [\r\n"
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
                + "                                            }\r\n"
                + "                                        ]\r\n"
                + "                                    }\r\n"
                + "                                },\r\n"
                + "                                {\r\n"
                + "                                    \"absoluteCapacity\": 35.3525,\r\n"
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
                + "                                    \"users\": null\r\n"
                + "                                },\r\n"
                + "                                {\r\n"
                + "                                    \"absoluteCapacity\": 0.4475,\r\n"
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
                + "                                    \"users\": null\r\n"
                + "                                }\r\n"
                + "                            ]\r\n"
                + "                        },\r\n"
                + "                        \"resourcesUsed\": {\r\n"
                + "                            \"memory\": 0,\r\n"
                + "                            \"vCores\": 0\r\n"
                + "                        },\r\n"
                + "                        \"state\": \"RUNNING\",\r\n"
                + "                        \"usedCapacity\": 0.0,\r\n"
                + "                        \"usedResources\": \"<memory:333333, vCores:44444>\"\r\n"
                + "                    }\r\n"
                + "                ]\r\n"
                + "            },\r\n"
                + "            \"health\": {\r\n"
                + "                \"lastrun\": 1326381444693,\r\n"
                + "                \"operationsInfo\": [\r\n"
                + "                    {\r\n"
                + "                        \"operation\": \"last-allocation\",\r\n"
                + "                        \"nodeId\": \"N/A\",\r\n"
                + "                        \"containerId\": \"N/A\",\r\n"
                + "                        \"queue\": \"N/A\"\r\n"
                + "                    },\r\n"
                + "                    {\r\n"
                + "                        \"operation\": \"last-release\",\r\n"
                + "                        \"nodeId\": \"host.domain.com:8041\",\r\n"
                + "                        \"containerId\": \"container_1326821518301_0005_01_000001\",\r\n"
                + "                        \"queue\": \"root.default\"\r\n"
                + "                    },\r\n"
                + "                    {\r\n"
                + "                        \"operation\": \"last-preemption\",\r\n"
                + "                        \"nodeId\": \"N/A\",\r\n"
                + "                        \"containerId\": \"N/A\",\r\n"
                + "                        \"queue\": \"N/A\"\r\n"
                + "                    },\r\n"
                + "                    {\r\n"
                + "                        \"operation\": \"last-reservation\",\r\n"
                + "                        \"nodeId\": \"N/A\",\r\n"
                + "                        \"containerId\": \"N/A\",\r\n"
                + "                        \"queue\": \"N/A\"\r\n"
                + "                    }\r\n"
                + "                ],\r\n"
                + "                \"lastRunDetails\": [\r\n"
                + "                    {\r\n"
                + "                        \"operation\": \"releases\",\r\n"
                + "                        \"count\": 0,\r\n"
                + "                        \"resources\": {\r\n"
                + "                            \"memory\": 0,\r\n"
                + "                            \"vCores\": 0\r\n"
                + "                        }\r\n"
                + "                    },\r\n"
                + "                    {\r\n"
                + "                        \"operation\": \"allocations\",\r\n"
                + "                        \"count\": 0,\r\n"
                + "                        \"resources\": {\r\n"
                + "                            \"memory\": 0,\r\n"
                + "                            \"vCores\": 0\r\n"
                + "                        }\r\n"
                + "                    },\r\n"
                + "                    {\r\n"
                + "                        \"operation\": \"reservations\",\r\n"
                + "                        \"count\": 0,\r\n"
                + "                        \"resources\": {\r\n"
                + "                            \"memory\": 0,\r\n"
                + "                            \"vCores\": 0\r\n"
                + "                        }\r\n"
                + "                    }\r\n"
                + "                ]\r\n"
                + "            },\r\n"
                + "            \"type\": \"capacityScheduler\",\r\n"
                + "            \"usedCapacity\": 0.0\r\n"
                + "        }\r\n"
                + "    }\r\n"
                + "}";
        // The filled map is discarded and nothing is printed, so results are visible only through
        // a debugger.
        yarnCapacityProcessDataReader.parseCapacityJson(str, "cluater", new HashMap<>());
    }
}

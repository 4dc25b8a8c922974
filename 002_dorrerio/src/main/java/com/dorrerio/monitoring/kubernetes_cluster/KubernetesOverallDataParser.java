/*
 * Turns a pod list JSON object into per-container CPU and memory limits and requests, and rolls
 * them up into pod, namespace, node and whole-cluster totals. The totals go into a caller-supplied
 * map whose keys have seven '>'-separated levels. getAndSetData walks items, spec and containers.
 * It sends each CPU quantity through getCpuConvertedUnits (to cores) and each memory quantity
 * through getMemoryConvertedUnits (to bytes), then passes both through getConvertedData, which may
 * rescale them by a factor that getUnitConfigMap reads from a conversion file. Values are rounded
 * by fmtDouble; each aggregate level is seeded with a copy from getCurrentModel or summed by
 * calculateAndGetOverallModel, which skips NaN. The conversion file and its parsed map are static
 * and shared by all instances, while the reload timestamp belongs to each instance.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KubernetesOverallDataParser {

    private String className = "KubernetesPodsOverallDataParser";
    cm_kubernetes_cluster_overall_stats monitorObj = null;
    CmonLog cmonLog = null;
    /**
     * Separates the seven key levels cluster>region>zone>node>namespace>pod>container; values in
     * nodeToRegionZoneMap are expected to carry the same separator between region and zone.
     */
    private String vecSeperator = ">";
    long tokenFilelastModifiedTime = -1;
    /**
     * Resolved on first use under the work path and then shared by every instance.
     */
    protected static File metricUnitConfigFile = null;
    /**
     * Modification time of the conversion file when this instance last loaded it; -1 forces a load
     * on the first getUnitConfigMap call. Because this field belongs to each instance while the
     * map is static, every new parser reloads the file once.
     */
    long lastModifiedTime = -1;
    /**
     * CORE and SIZE name the top-level entries of unitConfigMap that are looked up for CPU and
     * memory values.
     */
    private String CORE = "core";
    private String SIZE = "size";
    private String OVERALL = "Overall";
    /**
     * region and zone are used in keys only for nodes that nodeToRegionZoneMap does not cover.
     */
    private String cluster;
    private String region;
    private String zone;
    /**
     * Maps a type such as core or size to unit text and then to a multiplying factor. It is shared
     * by all parsers and also serves as the lock for reloads.
     */
    protected static HashMap<String, HashMap<String, Double>> unitConfigMap = new HashMap<String, HashMap<String, Double>>();

    public KubernetesOverallDataParser(cm_kubernetes_cluster_overall_stats monitorObj, CmonLog cmonlog, String cluster, String region, String zone) {

        this.monitorObj = monitorObj;
        this.cmonLog = cmonlog;
        this.cluster = cluster;
        this.region = region;
        this.zone = zone;
    }

    /**
     * Fills vectorDataMap from one pod list and returns true. It returns false when the object has
     * no items, or when anything throws; the exception is logged, and entries put before the
     * failure stay in the map. The map is read as well as written: aggregate keys already present
     * are added to, so a map passed in again keeps summing. Items without spec, pods without a
     * metadata name and containers without a name add nothing.
     */
    public boolean getAndSetData(JSONObject jsonObject, LinkedHashMap<String, KubernetesOverallModel> vectorDataMap, HashMap<String, String> nodeToRegionZoneMap) {

        String method = "getAndSetData";
        String key = null;
        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, method, "", "", "Method called.");

        // A non-array items value or a non-object entry throws a ClassCastException here, which
        // ends the walk and yields false.
        try {

            if (jsonObject.get("items") == null)
                return false;


            //for key -> cluster>region>zone>node>namespace>pod>container, all levels as Overall
            String valueForAllkey = cluster + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL;

            JSONObject innerObject = null;
            JSONArray jsArray = null;
            HashMap<String, KubernetesOverallModel> prevData = null;


            //sample json- "kubectl get pods -o json --all-namespaces"
            jsArray = (JSONArray) jsonObject.get("items");//if found then get all its Values

            for (int i = 0; i < jsArray.size(); i++) {
                if (jsArray.get(i) != null) {
                    // These defaults mean nodeName and namespace are never null, so only a missing
                    // pod or container name stops a container at the key check below.
                    String nodeName = "unassigned";//defaults keeping the node as unassigned if not found in jsnObject
                    String namespace = "default_namespace";//defaults keeping the node as default_namespace if not found in jsnObject
                    String podName = null;
                    String containerName = null;

                    innerObject = (JSONObject) jsArray.get(i);
                    if (innerObject.get("metadata") != null) {
                        JSONObject metadataObject = (JSONObject) innerObject.get("metadata");
                        if (metadataObject.get("name") != null) {
                            podName = metadataObject.get("name").toString();
                        }
                        if (metadataObject.get("namespace") != null) {
                            namespace = metadataObject.get("namespace").toString();
                        }
                    }
                    //Pods stats are available in "spec" section of data
                    if (innerObject.get("spec") != null) {
                        JSONObject specObject = (JSONObject) innerObject.get("spec");
                        if (specObject.get("nodeName") != null) {
                            nodeName = specObject.get("nodeName").toString();
                        }

                        // A node found in nodeToRegionZoneMap supplies its own region>zone text,
                        // which replaces both segments at once.
                        String region_zone = region + vecSeperator + zone;
                        if (nodeToRegionZoneMap != null && nodeToRegionZoneMap.get(nodeName) != null)
                            region_zone = nodeToRegionZoneMap.get(nodeName).toString();

                        // Node-level key, e.g. c1>r>z>n1>Overall>Overall>Overall for node n1 in
                        // region r and zone z.
                        String unique_key_for_cluster = cluster + vecSeperator + region_zone + vecSeperator + nodeName + vecSeperator + OVERALL + vecSeperator + OVERALL + vecSeperator + OVERALL;
                        // Namespace-level key, e.g. c1>r>z>n1>ns>Overall>Overall.
                        String unique_key_for_node = cluster + vecSeperator + region_zone + vecSeperator + nodeName + vecSeperator + namespace + vecSeperator + OVERALL + vecSeperator + OVERALL;

                        // check for container stats
                        if (specObject.get("containers") != null) {
                            // Pod-level key, e.g. c1>r>z>n1>ns>p>Overall. It is built before
                            // podName is checked and may contain the text null, but it is only
                            // used when podName is non-null.
                            String unique_key_for_pod = cluster + vecSeperator + region_zone + vecSeperator + nodeName + vecSeperator + namespace + vecSeperator + podName + vecSeperator + OVERALL;


                            // fetch container stats

                            JSONArray containerArray = (JSONArray) specObject.get("containers"); ///if found then get all containers
                            for (int k = 0; k < containerArray.size(); k++) {
                                // Each quantity starts as NaN, so a missing limit or request stays
                                // NaN and is skipped when the levels are summed.
                                Double limit_cpu = Double.NaN;
                                Double limit_memory = Double.NaN;
                                Double request_cpu = Double.NaN;
                                Double request_memory = Double.NaN;

                                if (containerArray.get(k) != null) {
                                    JSONObject containerObject = (JSONObject) containerArray.get(k);
                                    if (containerObject.get("resources") != null) {
                                        JSONObject resourcesObject = (JSONObject) containerObject.get("resources");
                                        if (resourcesObject.get("limits") != null) {
                                            JSONObject limitsObject = (JSONObject) resourcesObject.get("limits");
                                            if (limitsObject.get("cpu") != null) {
                                                // Converts to cores first, e.g. 250m becomes 0.25.
                                                // That decimal text has no unit suffix, so
                                                // getConvertedData returns it unchanged.
                                                limit_cpu = getCpuConvertedUnits(limitsObject.get("cpu").toString());
                                                limit_cpu = getConvertedData(limit_cpu + "", CORE);
                                            }

                                            if (limitsObject.get("memory") != null) {
                                                // Converts to bytes first, e.g. 512Mi becomes
                                                // 536870912.0, before getConvertedData parses its
                                                // text.
                                                limit_memory = getMemoryConvertedUnits(limitsObject.get("memory").toString());
                                                limit_memory = getConvertedData(limit_memory + "", SIZE);
                                            }
                                        }

                                        if (resourcesObject.get("requests") != null) {
                                            JSONObject requestsObject = (JSONObject) resourcesObject.get("requests");
                                            if (requestsObject.get("cpu") != null) {
                                                request_cpu = getCpuConvertedUnits(requestsObject.get("cpu").toString());
                                                request_cpu = getConvertedData(request_cpu + "", CORE);
                                            }

                                            if (requestsObject.get("memory") != null) {
                                                request_memory = getMemoryConvertedUnits(requestsObject.get("memory").toString());
                                                request_memory = getConvertedData(request_memory + "", SIZE);

                                            }
                                        }

                                    }

                                    if (containerObject.get("name") != null) {
                                        containerName = containerObject.get("name").toString();//contatinerName
                                        // One model for each named container, with values rounded
                                        // to three decimals by fmtDouble; NaN and negative values
                                        // pass through as they are.
                                        KubernetesOverallModel podModel = new KubernetesOverallModel();
                                        podModel.setLimit_cpu(fmtDouble(limit_cpu));
                                        podModel.setLimit_memory(fmtDouble(limit_memory));
                                        podModel.setRequest_cpu(fmtDouble(request_cpu));
                                        podModel.setRequest_memory(fmtDouble(request_memory));


                                        //for Specific Container level
                                        key = null;

                                        if (nodeName != null && namespace != null && podName != null && containerName != null) {
                                            // Container key, e.g. c1>r>z>n1>ns>p>app. A second
                                            // container with the same name in the same pod
                                            // overwrites this entry, but both are still added into
                                            // the four aggregate levels.
                                            key = cluster + vecSeperator + region_zone + vecSeperator + nodeName + vecSeperator + namespace + vecSeperator + podName + vecSeperator + containerName;
                                            vectorDataMap.put(key, podModel);

                                            //for Overall Container
                                            key = unique_key_for_pod;
                                            // All four levels follow one pattern: the first
                                            // container stores a copy, and each later one replaces
                                            // the entry with a new summed model. Example: cpu
                                            // limits 0.5, NaN, then 0.25 give a pod total of 0.75.
                                            if (key != null) {
                                                // prevData is another reference to vectorDataMap,
                                                // not a snapshot, so it sees the puts made just
                                                // before.
                                                prevData = vectorDataMap;
                                                if (prevData.get(key) == null) {
                                                    vectorDataMap.put(key, getCurrentModel(podModel));
                                                } else {
                                                    vectorDataMap.put(key, calculateAndGetOverallModel(prevData.get(key), podModel));
                                                }
                                            }

                                            //for Namepsace level
                                            key = unique_key_for_node;
                                            if (key != null) {
                                                prevData = vectorDataMap;
                                                if (prevData.get(key) == null) {
                                                    vectorDataMap.put(key, getCurrentModel(podModel));
                                                } else {
                                                    vectorDataMap.put(key, calculateAndGetOverallModel(prevData.get(key), podModel));
                                                }
                                            }

                                            //for Node level
                                            key = unique_key_for_cluster;
                                            if (key != null) {
                                                prevData = vectorDataMap;
                                                if (prevData.get(key) == null) {
                                                    vectorDataMap.put(key, getCurrentModel(podModel));
                                                } else {
                                                    vectorDataMap.put(key, calculateAndGetOverallModel(prevData.get(key), podModel));
                                                }
                                            }

                                            //for Cluster level
                                            key = valueForAllkey;
                                            // The cluster-wide key is the cluster name followed by
                                            // six Overall segments. It ignores region, zone and
                                            // node, so every qualifying container in the list adds
                                            // into it.
                                            if (key != null) {
                                                prevData = vectorDataMap;
                                                if (prevData.get(key) == null) {
                                                    vectorDataMap.put(key, getCurrentModel(podModel));
                                                } else {
                                                    vectorDataMap.put(key, calculateAndGetOverallModel(prevData.get(key), podModel));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            if (cmonLog.debugLevel >= CmonLog.INFO)
                cmonLog.debugLog(className, method, "", "", "vectorDataMap = " + vectorDataMap);


            // Also reached when items is empty or no container qualified, leaving the map
            // unchanged.
            return true;

        } catch (Exception e) {
            cmonLog.stackTraceLog(className, method, "", "", "Exception occur while getting data. Exception = ", e);
        }

        return false;

    }

    /**
     * Converts a CPU quantity to cores by its last character: m divides by 1e3 (500m gives 0.5), u
     * by 1e6, n by 1e9 and p by 1e12. Text with no suffix is parsed as a whole number of cores.
     * Digits that Long.parseLong rejects are logged, and -1 is returned.
     */
    private double getCpuConvertedUnits(String value) {

        double cpu = -1;

        try {
            if (value.endsWith("m")) {
                cpu = Long.parseLong(value.split("m")[0]) / 1000.0;
            } else if (value.endsWith("u")) {
                cpu = Long.parseLong(value.split("u")[0]) / 1000000.0;
            } else if (value.endsWith("n")) {
                cpu = Long.parseLong(value.split("n")[0]) / 1000000000.0;
            } else if (value.endsWith("p")) {
                cpu = Long.parseLong(value.split("p")[0]) / 1000000000000.0;
            } else {
                cpu = Long.parseLong(value);
            }

        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getCpuConvertedUnits", "", "", "Caught Exception to convert (" + value + ") to Integer", e);
        }

        return cpu;

    }

    /**
     * Converts a binary-suffixed memory quantity to bytes by multiplying by 1024 once for each
     * step from Ki up to Ei, e.g. 2Gi gives 2147483648. Text without one of these suffixes, such
     * as a plain byte count or a decimal suffix like G, is logged and yields 0.0; so does a number
     * that will not parse.
     */
    private double getMemoryConvertedUnits(String value) {

        double memory = 0.0;

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getMemoryConvertedUnits", "", "", "method called with input- " + value);

        try {
            if (value.endsWith("Ki")) {
                memory = Double.parseDouble(value.split("Ki")[0]) * 1024;
            } else if (value.endsWith("Mi")) {
                memory = Double.parseDouble(value.split("Mi")[0]) * 1024 * 1024;
            } else if (value.endsWith("Gi")) {
                memory = Double.parseDouble(value.split("Gi")[0]) * 1024 * 1024 * 1024;
            } else if (value.endsWith("Ti")) {
                memory = Double.parseDouble(value.split("Ti")[0]) * 1024 * 1024 * 1024 * 1024;
            } else if (value.endsWith("Pi")) {
                memory = Double.parseDouble(value.split("Pi")[0]) * 1024 * 1024 * 1024 * 1024 * 1024;
            } else if (value.endsWith("Ei")) {
                memory = Double.parseDouble(value.split("Ei")[0]) * 1024 * 1024 * 1024 * 1024 * 1024 * 1024;
            } else {
                cmonLog.errorLog(className, "getMemoryConvertedUnits", "", "", "Unable to find unit for input- " + value);
            }
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getMemoryConvertedUnits", "", "", "Caught Exception ", e);
        }
        return memory;
    }

    /**
     * Each field of the new model is the sum of both inputs when both are numbers, otherwise
     * whichever one is not NaN, otherwise NaN; e.g. 1.5 and NaN give 1.5. Sums are not rounded
     * again. If a getter returns null, the exception is logged and the model is returned with its
     * unset fields still NaN.
     */
    private KubernetesOverallModel calculateAndGetOverallModel(KubernetesOverallModel prevData, KubernetesOverallModel podModel) {

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "calculateAndGetOverallModel", "", "", "Methos called.");

        KubernetesOverallModel overallData = new KubernetesOverallModel();


        try {
            if (!(prevData.getLimit_cpu().isNaN()) && !(podModel.getLimit_cpu().isNaN()))
                overallData.setLimit_cpu(prevData.getLimit_cpu() + podModel.getLimit_cpu());
            else if (!(prevData.getLimit_cpu().isNaN()))
                overallData.setLimit_cpu(prevData.getLimit_cpu());
            else
                overallData.setLimit_cpu(podModel.getLimit_cpu());


            if (!(prevData.getLimit_memory().isNaN()) && !(podModel.getLimit_memory().isNaN()))
                overallData.setLimit_memory(prevData.getLimit_memory() + podModel.getLimit_memory());
            else if (!(prevData.getLimit_memory().isNaN()))
                overallData.setLimit_memory(prevData.getLimit_memory());
            else
                overallData.setLimit_memory(podModel.getLimit_memory());


            if (!(prevData.getRequest_cpu().isNaN()) && !(podModel.getRequest_cpu().isNaN()))
                overallData.setRequest_cpu(prevData.getRequest_cpu() + podModel.getRequest_cpu());
            else if (!(prevData.getRequest_cpu().isNaN()))
                overallData.setRequest_cpu(prevData.getRequest_cpu());
            else
                overallData.setRequest_cpu(podModel.getRequest_cpu());


            if (!(prevData.getRequest_memory().isNaN()) && !(podModel.getRequest_memory().isNaN()))
                overallData.setRequest_memory(prevData.getRequest_memory() + podModel.getRequest_memory());
            else if (!(prevData.getRequest_memory().isNaN()))
                overallData.setRequest_memory(prevData.getRequest_memory());
            else
                overallData.setRequest_memory(podModel.getRequest_memory());


        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "calculateAndGetOverallModel", "", "", "Exception occur in calculateAndGetOverallModel. Exception = ", e);
        }
        return overallData;
    }

    /**
     * Copies the four values into a new model, so an aggregate key starts with its own object
     * rather than the container's.
     */
    private KubernetesOverallModel getCurrentModel(KubernetesOverallModel podModel) {

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getCurrentModel", "", "", "Method called.");

        KubernetesOverallModel overallData = new KubernetesOverallModel();


        try {

            overallData.setLimit_cpu(podModel.getLimit_cpu());
            overallData.setLimit_memory(podModel.getLimit_memory());
            overallData.setRequest_cpu(podModel.getRequest_cpu());
            overallData.setRequest_memory(podModel.getRequest_memory());

        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "calculateAndGetOverallModel", "", "", "Exception occur in calculateAndGetOverallModel. Exception = ", e);
        }
        return overallData;
    }

    /**
     * Takes the first run of digits and dots as the number and the text after that many characters
     * as the unit. Only when the type's map holds that exact unit text is the number multiplied by
     * its factor; for size it is then divided by 1048576 to give MiB. Otherwise the whole original
     * text is parsed, so 2 gives 2.0. Text with no digits gives NaN, and a parse failure is logged
     * and gives NaN.
     */
    public Double getConvertedData(String value, String type) {

        if (cmonLog.debugLevel >= CmonLog.INFO)
            cmonLog.debugLog(className, "getConvertedData", "", "", "Method called.");

        try {
            //leading numeric part of the value, Ex => 333 in "333M"
            Matcher regexMatcher = Pattern.compile("[0-9.]+").matcher(value);

            String subString = null;
            if (regexMatcher.find()) {
                //Ex => 333
                subString = regexMatcher.group();
            } else {
                return Double.NaN;
            }

            //now we will get Unit by making substring of value from length of subString
            String unit = value.substring(subString.length()).trim();//Ex => M

            // The lookup runs only when some unit text follows the number.
            if (!unit.equalsIgnoreCase("") || unit.length() > 0) {
                // A null map, returned after a failed read, skips scaling and leaves the text to
                // be parsed as is.
                HashMap<String, HashMap<String, Double>> unitConfigMapLocal = getUnitConfigMap();
                if (unitConfigMapLocal != null && unitConfigMapLocal.get(type) != null) {
                    HashMap<String, Double> unitMap = unitConfigMapLocal.get(type);
                    if (unitMap.get(unit) != null) {
                        double val = Double.parseDouble(subString) * unitMap.get(unit);
                        // sizes are reported in MiB
                        if (type.equalsIgnoreCase(SIZE))
                            val = val / 1048576.0;
                        value = Double.toString(val);
                    }
                }
            }
            return Double.parseDouble(value);
        } catch (Exception e) {
            cmonLog.stackTraceLog(className, "getConvertedData", "", "", "Exception occured while converting data. Exception = ", e);
        }
        return Double.NaN;
    }


    /**
     * Returns the shared map, reloading it when the file exists and its modification time is newer
     * than the last load by this instance. The time is checked again inside the lock so that
     * concurrent callers do not both reload. A missing file leaves the map as it is, empty if it
     * was never loaded; an IOException is logged and gives null.
     */
    public HashMap<String, HashMap<String, Double>> getUnitConfigMap() {

        try {
            if (metricUnitConfigFile == null)
                metricUnitConfigFile = new File(CmonConfig.getCmonWorkPath() + "/bin/UnitConversionConfig.json");

            if (metricUnitConfigFile.exists() && metricUnitConfigFile.lastModified() > lastModifiedTime) {
                synchronized (unitConfigMap) {
                    if (metricUnitConfigFile.lastModified() > lastModifiedTime) {

                        /*
                         * { "conversion": { "KB": {"KB": 1, "MB": 0.001, "GB":
                         * 1E-6}, "MB": {"MB": 1, "KB": 1E3, "GB": 1E-3}, "GB":
                         * {"GB": 1, "MB": 1E3, "KB": 1E6}, "Bytes": {"MB":
                         * 0.000001, "GB": 0.000000001, "KB": 0.001, "Bytes":
                         * 1}, "MIB": {"Bytes": 1048576, "KB": 1024}}
                         */


                        // read the conversion node
                        LinkedHashMap<String, LinkedHashMap<String, Object>> tmpmap = JsonPath.read(metricUnitConfigFile, "$.conversion");
                        // Entries are put over the current map, so units loaded earlier but now
                        // absent from the file stay. A factor that Double.parseDouble rejects
                        // throws out of this method to the caller.
                        for (Object unit : tmpmap.keySet()) {
                            //get 1st node from json eg KB, MB, GB
                            HashMap<String, Double> map = new HashMap<String, Double>();
                            for (Object convUnits : tmpmap.get(unit).keySet()) {
                                map.put(convUnits.toString(), Double.parseDouble(tmpmap.get(unit).get(convUnits).toString()));
                            }
                            unitConfigMap.put(unit.toString(), map);
                        }

                        // The time is recorded only after a full load, so a read that failed is
                        // tried again on the next call.
                        lastModifiedTime = metricUnitConfigFile.lastModified();
                    }
                }
            }
            return unitConfigMap;
        } catch (IOException e) {
            cmonLog.errorLog(className, "getUnitConfigMap", "", "", "Exception occur while getting unitConfigMap for metricUnitConfigFile = " + metricUnitConfigFile + ", unitConfigMap = " + unitConfigMap);
        }

        return null;
    }

    /**
     * Rounds to at most three decimals through DecimalFormat ###.###, which uses half-even
     * rounding and the default locale; e.g. 0.12345 gives 0.123. Negative and NaN values return
     * untouched. A null input, or formatted text that will not parse (as with a locale that writes
     * a decimal comma), returns the input.
     */
    public static Double fmtDouble(Double val) {

        try {
            if (val < 0 || val.isNaN())
                return val;
            return Double.parseDouble(new DecimalFormat("###.###").format(val));
        } catch (Exception e) {
        }
        return val;
    }
}

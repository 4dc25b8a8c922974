/*
 * Routes parsed statsd metrics to registered monitors and keeps an HTTP nozzle subscription in
 * step with them. registerMonitor files each monitor under its patterns. Subclasses implement
 * dataRead and call lookupAndUpdateStructure, which matches a metric name once, caches the
 * resulting data objects per CavString and feeds each parsed value into them. deRegisterMonitor
 * and removeDataObjFromUsedMap undo both indexes. For nozzle-type monitors, the start,
 * enableMetric, healthcheck, disableMetric and stop POSTs go through sendRequestToServer, and
 * callers hold lockObject around the shared request object, the subscription id and the monitor
 * count.
 */
package com.dorrerio.cavmon.cavstatsd.common;

import com.dorrerio.cavmon.cavstatsd.statsd_aggregator.StatsdDataObject;
import com.google.gson.Gson;
import com.dorrerio.commons.http.GenericRestConfiguration;
import com.dorrerio.commons.http.cm_http_monitor;
import com.dorrerio.monitoring.common.Utils;
import com.dorrerio.monitoring.statsd.monitor.cm_statsd_monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public abstract class CavStatsdProducer extends Thread {
    static CmonLog cmonLog = CavStatsdLogInitializer.getCavStatsdLogInstance().getCmonLog();
    private static String className = "CavStatsdProducer";
    private static int UrlRetryCount = 0;
    private static long lastHeartBeatTime = 0;
    /**
     * Number of nozzle monitors counted into the current subscription. At zero, the next
     * startAndUpdate first sends a start request and heartbeats are skipped; deRegisterMonitor
     * sends stop when the count falls back to zero.
     */
    private static int numNozzleMon = 0;
    private static String HOST = "http://localhost";
    private static String PORT ;
    /**
     * Subscriber id sent with every nozzle request. Each new subscription strips its digits and
     * appends a random number from 1 to 100, so testing1 can become testing42.
     */
    private static String subscriptionNozzleID = "testing1";
    private static String NOZZLE_TYPE = "nozzle";
    private static Random random = new Random();
    private static Object lockObject = new Object();
    private static String startURL;
    private static String stopURL;
    private static String metricFilterURL;
    private static String heartBeatURL;
    private static String DeleteURL;
    private static GenericRestConfiguration genericRest = new GenericRestConfiguration();
    private static cm_http_monitor connection;
    /**
     * Request body under construction. A caller puts "data" into it, then sendRequestToServer adds
     * the fixed fields, serializes it and clears it, so every request needs its "data" put again.
     * Each caller in this class holds lockObject around that sequence.
     */
    private static JSONObject jsonObject = new JSONObject();
    /**
     * Every registered nozzle monitor, used to rebuild the full metric list when a heartbeat
     * answers "0".
     */
    private static HashSet<cm_statsd_monitor> consumerStatsDSet = new HashSet<cm_statsd_monitor>();
    private static JSONObject object = new JSONObject();
    private static JSONArray jsonArray = new JSONArray();
    /**
     * Milliseconds between heartbeats, derived from the configured health check time in
     * registerMonitor and sendHeartBeatToNozzel.
     */
    private static long waitNozzleTime;
    /**
     * Zeroes the offsets and both hashes and empties the text, so a reused CavString carries
     * nothing from the previous metric; its dataType is left unchanged.
     */
    public void resetCavString(CavString cvStr) {
        cvStr.setStartDataoff(0);
        cvStr.setEndDataOff(0);
        cvStr.setDataStr("");
        cvStr.setHashcode(0);
        cvStr.setHashcodeLevel2(0);

    }

    public static CmonUtils getCmonUtils() {
        return cmonUtils;
    }

    public static void setCmonUtils(CmonUtils cmonUtils) {
        CavStatsdProducer.cmonUtils = cmonUtils;
    }

    private static CmonUtils cmonUtils = null;


    private static Gson gson = new Gson();
    private static int count = 0;


    /**
     * Cache from a metric's CavString to the data objects it updates. An entry with an empty list
     * marks a metric that was already checked and feeds nothing, so pattern matching runs once per
     * metric until the map is cleared.
     */
    protected static ConcurrentHashMap<CavString, ArrayList<StatsdDataObject>> cavStringVsDataObjMap = new ConcurrentHashMap<CavString, ArrayList<StatsdDataObject>>();

    /**
     * Each compiled pattern maps to the monitors that registered it; one monitor appears under
     * every pattern it lists.
     */
    protected static ConcurrentHashMap<Pattern, ArrayList<cm_statsd_monitor>> patternVSMonitorMap;

    static {
        patternVSMonitorMap = new ConcurrentHashMap<Pattern, ArrayList<cm_statsd_monitor>>();
    }

    /**
     * Shared empty list stored for metrics that match no monitor or no data type; all such cache
     * entries point at this one instance.
     */
    private static ArrayList<StatsdDataObject> dummyList = null;

    protected boolean isThreadfree = false;

    public boolean isThreadfree() {
        return isThreadfree;
    }

    public void setThreadfree(boolean threadfree) {
        isThreadfree = threadfree;
    }

    /**
     * Sends the nozzle requests for a newly registered monitor. With callType heartBeatNozzel and
     * a null monitor, it instead re-subscribes every monitor in consumerStatsDSet. It returns
     * "success" whatever the server answers.
     */
    public static String startAndUpdate(cm_statsd_monitor consumerStatsd, String callType){
        synchronized (lockObject) {
            // Other stat types and call types do nothing. The null check keeps the heartbeat call,
            // which passes null, from dereferencing the monitor.
            if ((consumerStatsd != null && consumerStatsd.getStatType().equals(NOZZLE_TYPE)) || callType.equalsIgnoreCase("heartBeatNozzel")) {
                String metricsFilter;
                jsonObject.put("data", new ArrayList<>());
                ArrayList<HashMap<String, String>> temp = new ArrayList<>();
                // With no monitor counted yet, a fresh subscription is opened: a new id, then a
                // start request carrying metric names, sent before the filter request below.
                if (numNozzleMon == 0) {
                    subscriptionNozzleID = subscriptionNozzleID.replaceAll("\\d", "");
                    subscriptionNozzleID = subscriptionNozzleID + (random.nextInt(100) + 1);

                    if (connection == null) {
                        connection = new cm_http_monitor(-1, genericRest);
                        connection.setLogger(cmonLog);
                    }
                    if (callType.equals("heartBeatNozzel")) {
                        // Heartbeat path: counts every monitor in the set and copies each of its
                        // metric maps, so after a reset numNozzleMon equals the set size and temp
                        // holds all their metric names.
                        for (cm_statsd_monitor consumerNozzel : consumerStatsDSet) {
                            numNozzleMon++;
                            for (HashMap<String, String> map : consumerNozzel.getMetricNameList()) {
                                temp.add(new HashMap<>(map));
                            }
                        }
                        jsonObject.put("data", temp);
                    } else {
                        jsonObject.put("data", consumerStatsd.getMetricNameList());
                    }
                    metricsFilter = sendRequestToServer(startURL, subscriptionNozzleID, "startNozzel");
                    cmonLog.debugLogAlways(className, "startAndUpdate", "", "", "Start URL Response from nozzle api = " + metricsFilter);
                }

                // The start request cleared jsonObject, so "data" is put again before the
                // enableMetric request. A registering monitor is counted here once; the heartbeat
                // path already counted in the loop above and resends temp.
                if (consumerStatsd != null) {
                    jsonObject.put("data", consumerStatsd.getMetricNameList());
                    numNozzleMon++;
                } else {
                    jsonObject.put("data", temp);
                }
                metricsFilter = sendRequestToServer(metricFilterURL, subscriptionNozzleID, "metricFilterNozzel");
                cmonLog.debugLogAlways(className, "startAndUpdate", "", "", "URL Response from nozzle api = " + metricsFilter);
            }
        }
        return "success";
    }

    /**
     * Posts jsonObject to url through the shared connection, adding subscriberId and empty apps,
     * spaces and orgs, and returns whatever connection.sendRequestToServer returns. A null or
     * empty url, as before any nozzle monitor has set the URLs, returns "Failure" without sending
     * and leaves jsonObject and its "data" untouched.
     */
    public static String sendRequestToServer(String url, String subscriptionID,String calltype){
        if (cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Method called.");
        String response = "";
        // Created lazily here as well as in startAndUpdate, so deregistration and heartbeats can
        // send even if no start request has run.
        if (connection == null) {
            connection = new cm_http_monitor(-1, genericRest);
            connection.setLogger(cmonLog);
        }
        cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "RequestURL =" + url);
        cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "CallType =" + calltype);
        cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "SubscriberId =" + subscriptionID);

        if (url == null || url.isEmpty()){
            return "Failure";
        }
            genericRest.setBaseURL(url);
            genericRest.setUrlRequestType("POST");
            jsonObject.put("subscriberId", subscriptionID);
            jsonObject.put("apps", "");
            jsonObject.put("spaces", "");
            jsonObject.put("orgs", "");

            // Serialized into genericRest before clear(), which empties the object, "data"
            // included, for the next caller.
            genericRest.setURLRequestBody(jsonObject.toJSONString());
            jsonObject.clear();
            cmonLog.debugLogAlways(className, "sendRequestToServer", "", "", "Request Successfully completed for this " + url);
            response = connection.sendRequestToServer(url);

            return response;

    }


    /**
     * Implemented by subclasses to process a received packet buffer and its length.
     */
    public abstract void dataRead(byte[] buffBytes, int packetLength);

    /**
     * Files the monitor under each of its patterns. For a nozzle monitor it also sets the nozzle
     * URLs and the heartbeat interval and subscribes the monitor's metrics. Returns false only
     * when patternVSMonitorMap is null.
     */
    public static boolean registerMonitor(cm_statsd_monitor consumerStatsd){
        if (cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "registerMonitor", "", "", "Method called.");
        if (patternVSMonitorMap == null) {
            return false;
        }
        ArrayList<cm_statsd_monitor> monList;

        ArrayList<Pattern> patternList = consumerStatsd.getPatternList();
        for (Pattern p : patternList) {
            monList = null;
            if (patternVSMonitorMap.get(p) == null) { // pattern with this p is not present
                monList = new ArrayList<>();
                monList.add(consumerStatsd); // add monitor to list
                patternVSMonitorMap.put(p, monList);  // put pattern with this New list
            } else {
                monList = patternVSMonitorMap.get(p);
                monList.add(consumerStatsd);   // add this monitor to existing list
            }
        }


        // Without this, metrics already cached, including those cached with the empty list, would
        // never be matched against the new monitor's patterns.
        cavStringVsDataObjMap.clear();  // Clear this map on registration to create new entries of Data object list

        if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "registerMonitor", "", "", "cleared cavStringVSDataObj Map");
        if (cmonLog.debugLevel > CmonLog.INFO)
            cmonLog.debugLogAlways(className, "registerMonitor", "", "", "PatternVSMonitorMap updated by thread " + Thread.currentThread().getName() + ", "
                    + "Entries in pattern vs monitor map =  " + patternVSMonitorMap);

         if(consumerStatsd.getStatType().equals(NOZZLE_TYPE)) {
             // Every nozzle URL is rebuilt from cm_statsd_monitor's server port on each nozzle
             // registration.
             PORT = cm_statsd_monitor.getServerPort();
             startURL = HOST + ":" + PORT + "/nozzle/start";
             stopURL = HOST + ":" + PORT + "/nozzle/stop";
             metricFilterURL = HOST + ":" + PORT + "/nozzle/enableMetric";
             heartBeatURL = HOST + ":" +PORT + "/nozzle/healthcheck";
             DeleteURL = HOST + ":" +PORT + "/nozzle/disableMetric";

             if(cm_statsd_monitor.getHealthCheckTime()!=null) {
                 // A value of 5 gives (5 - 1) * 60 * 1000 = 240000 ms. A value of 1 or less is
                 // only multiplied, so 1 gives 60000 and 0 gives 0, which lets every heartbeat
                 // call send. A non-numeric value throws NumberFormatException out of
                 // registerMonitor after the patterns are already filed.
                 waitNozzleTime = Long.parseLong(cm_statsd_monitor.getHealthCheckTime());
                 if (waitNozzleTime > 1){
                     waitNozzleTime = (waitNozzleTime -1) * 60 * 1000;
                 }
                 else {
                     waitNozzleTime = waitNozzleTime * 60 * 1000;
                 }
             }

            synchronized (lockObject) {
            if (jsonObject != null || !jsonObject.isEmpty()){
                jsonObject.clear();
            }
            // Added to the set before startAndUpdate so that a later heartbeat reset includes it.
            // Java monitors are reentrant, so startAndUpdate taking lockObject again does not
            // block.
            consumerStatsDSet.add(consumerStatsd);
             startAndUpdate(consumerStatsd,"register");
            }

        }
        return true;
    }

    /**
     * Returns the monitor list of the first pattern that matches the whole metric name, in the
     * map's iteration order, which ConcurrentHashMap does not fix; other matching patterns are
     * ignored. Returns null when nothing matches, when no pattern is registered or when matching
     * throws.
     */
    private static ArrayList<cm_statsd_monitor> patternMatcher(String metric) {
        if (cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "patternMatcher", "", "", "Method called. metric = " + metric);
        try {
            if (patternVSMonitorMap.size() > 0) {
                Iterator it = patternVSMonitorMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry patVsMon = (Map.Entry) it.next();
                    Pattern pattern = (Pattern) patVsMon.getKey();
                    Matcher mtr = pattern.matcher(metric);
                    if (mtr.matches()) {
                        return (patternVSMonitorMap.get(patVsMon.getKey()));
                    }
                }

                if (cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "patternMatcher", "", "", "Pattern Keys = " + patternVSMonitorMap + ", Pattern not matched " + metric);
            } else {
                cmonLog.errorLog(className, "patternMatcher", "", "", "statsd monitor is not configured for metrics = " + metric);
            }
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "patternMatcher", "", "", "Exception Caught while matching pattern : ", ex);
        }
        return null;
    }

    /**
     * Drops one data object from the monitor's own map and from the shared cache list stored under
     * the CavString key the monitor kept for it. When it was the last object in that list, the key
     * itself is removed, so the next packet for that metric is matched again.
     */
    public static void removeDataObjFromUsedMap(cm_statsd_monitor statsMon, StatsdDataObject obj) {

        if (cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "removeDataObjFromUsedMap", "", "", "Method called.");
        HashMap<StatsdDataObject, CavString> dataMap = statsMon.getDataMap();
        CavString key = (CavString) dataMap.get(obj);
        if (key != null) {
            ArrayList<StatsdDataObject> dataObjList = cavStringVsDataObjMap.get(key);
            dataMap.remove(obj);
            // The monitor's own mapping is removed even when the cache no longer has the key, for
            // example after registerMonitor cleared it.
            if (dataObjList == null) return;
            for (StatsdDataObject dataObj : dataObjList) {
                // Found by identity. The list is changed only right before return, so the for-each
                // iterator never advances after the change and no ConcurrentModificationException
                // occurs.
                if (dataObj == obj) {
                    if (dataObjList.size() > 1) {
                        dataObjList.remove(obj);
                    } else {
                        cavStringVsDataObjMap.remove(key);
                    }
                    return;
                }
            }
        }
    }


    /**
     * Removes the monitor from the pattern map, where a pattern whose list holds only this monitor
     * is dropped whole. It then drops the monitor's cached data objects. Nozzle cleanup runs once
     * per monitor, guarded by isDeregister.
     */
    public static void deRegisterMonitor(cm_statsd_monitor consumerMonitor)
    {
        if(cmonLog.debugLevel > CmonLog.INFO) cmonLog.debugLogAlways(className, "deRegisterMonitor", "", "", "Method called.");

        if(patternVSMonitorMap == null)
            return;

        // Iterates over a copy of the keys because matching entries are removed from the map
        // inside the loop.
        ArrayList<Pattern> patternList = new ArrayList<Pattern>(Utils.getKeySet(patternVSMonitorMap));
        for(Pattern pattern : patternList)
        {
            if(patternVSMonitorMap.get(pattern) != null)
            {
                ArrayList<cm_statsd_monitor> monitorList = patternVSMonitorMap.get(pattern);
                // With several monitors the list shrinks in place, which does nothing if this
                // monitor is absent. A single-entry list is removed only when it holds this
                // monitor, so other monitors' patterns survive.
                if(monitorList.size() > 1)
                {
                    monitorList.remove(consumerMonitor);
                }
                else if(monitorList.contains(consumerMonitor))
                {
                    patternVSMonitorMap.remove(pattern);
                }
            }
        }

        HashMap<StatsdDataObject, CavString> dataObjToKeyMap = consumerMonitor.getDataMap();
        // Iterates over a copy because removeDataObjFromUsedMap removes entries from this same
        // dataMap.
        Iterator it = new HashMap<StatsdDataObject, CavString>(dataObjToKeyMap).entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry dataObjVScavStr = (Map.Entry)it.next();
            removeDataObjFromUsedMap(consumerMonitor, (StatsdDataObject)dataObjVScavStr.getKey());
        }
        synchronized (lockObject) {
            //If monitor is Nozzel
            if (consumerMonitor.getStatType().equals(NOZZLE_TYPE)) {
                // isDeregister makes a repeated call skip the nozzle requests and keeps
                // numNozzleMon from being decremented twice.
                if (consumerMonitor.isDeregister) return;
                consumerMonitor.isDeregister = true;
                // Put right before the request because sendRequestToServer consumes and clears
                // jsonObject.
                jsonObject.put("data", consumerMonitor.getMetricNameList());
                if (cmonLog.debugLevel > CmonLog.INFO) {
                    cmonLog.debugLogAlways(className, "deRegisterMonitor", "", "", "Stat type=" + consumerMonitor.getStatType());
                }
                sendRequestToServer(DeleteURL,subscriptionNozzleID,"deleteMonitors");
                numNozzleMon--;
                consumerStatsDSet.remove(consumerMonitor);
                // When the last nozzle monitor leaves, a stop request is sent under the same
                // subscriber id.
                if(numNozzleMon==0){
                  sendRequestToServer(stopURL,subscriptionNozzleID,"stopNozzle");

                }
            }
        }
    }

    /**
     * Non-timer entry point: a null timerType makes every update use the one-argument updateData.
     */
    public void lookupAndUpdateStructure(CavString cavStr, byte i[], int metricStartOff, int metricLength){
        lookupAndUpdateStructure(cavStr, i, null, metricStartOff, metricLength);

    }

    /**
     * Feeds one parsed metric value into the data objects for cavStr. cavStr is a reused CavString
     * whose offsets locate the value in i and whose hashes identify the name found at
     * metricStartOff for metricLength bytes. A cached key updates its list directly; an unseen key
     * is matched once and its result is cached, even when empty.
     */
    public void lookupAndUpdateStructure(CavString cavStr, byte i[], Datatype timerType, int metricStartOff, int metricLength){
        // Decoded with the platform default charset; used here for logging and below as the cached
        // key's name.
        String strMtr = new String(i, metricStartOff, metricLength);
        if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "", "Method called. CavString = " + strMtr +
                ", metricStartOff = " + metricStartOff + ", metricLength = " + metricLength);

        // With no monitors nothing is cached, so once monitors register, every metric is matched
        // afresh.
        if (patternVSMonitorMap.size() == 0) {
            if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "", "There is no monitor configured to monitor stasd metrics hence skipping to fill in structure.");
            return;
        }
        // NaN marks a value not yet converted. NaN is the only double unequal to itself, so the
        // checks below parse the value bytes at most once per call, however many data objects
        // share it.
        double valueInDB = Double.NaN;
        ArrayList<StatsdDataObject> dataObjList = null;
        if (cavStringVsDataObjMap.get(cavStr) != null) {
            if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "", "already entry of CavString " + strMtr);

            dataObjList = cavStringVsDataObjMap.get(cavStr);
            for (StatsdDataObject dataObj : dataObjList) {
                if (valueInDB != valueInDB){ //if value is not converted
                 valueInDB = byte2DoubleConverter(i, cavStr.getStartDataoff(), cavStr.getEndDataOff());
                }
                // Timer metrics use the two-argument update only when the caller supplied a
                // timerType; otherwise they take the plain update.
                if (cavStr.getDataType() == Datatype.TIMERS && timerType != null) {
                    // Each data object is locked while it is updated, because the cache is static
                    // and shared by every producer thread.
                    synchronized (dataObj) {
                        dataObj.getDataTypeInstance().updateData(timerType, valueInDB);
                    }
                }
                else {
                    synchronized (dataObj) {
                        dataObj.getDataTypeInstance().updateData(valueInDB);
                    }
                }
            }
        }
        else {
            if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "", "in Else part strMtr - " + strMtr);
            // The cache key must be a copy, because cavStr is reused and reset for later metrics;
            // changing its hashes after insertion would orphan the entry.
            CavString cloneCavStr = cavStr.clone();
            if(cloneCavStr.getDataType() == Datatype.TIMERS) {
                cloneCavStr.setDataStr(new String(i, metricStartOff, metricLength));
            }
            else{
                cloneCavStr.setDataStr(new String(i, metricStartOff, metricLength));
            }
            // The name is matched against the registered patterns only on this first sight of the
            // key.
            ArrayList<cm_statsd_monitor> monList = patternMatcher(cloneCavStr.getDataStr());
            if (monList != null) {
                if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "",
                        "Size of matched monlist " + monList.size() + ", Pattern " + cloneCavStr.getDataStr());
                // for each monitor create vector
                for (cm_statsd_monitor mon : monList) {
                    StatsdDataObject statsDObj = mon.createVector(cloneCavStr);
                    if (statsDObj != null) {
                        // Only data objects whose type equals the received metric's type are kept
                        // and updated. The others are left out for this metric for as long as its
                        // cache entry lasts.
                        if (statsDObj.getDataType() == cloneCavStr.getDataType()) {
                            if (dataObjList == null) {
                                dataObjList = new ArrayList<StatsdDataObject>();
                            }
                            if (valueInDB != valueInDB) {
                                valueInDB = byte2DoubleConverter(i, cloneCavStr.getStartDataoff(), cloneCavStr.getEndDataOff());
                            }
                            if (cloneCavStr.getDataType() == Datatype.TIMERS && timerType != null) {
                                synchronized (statsDObj) {
                                    statsDObj.getDataTypeInstance().updateData(timerType, valueInDB);
                                }
                            } else {
                                synchronized (statsDObj) {
                                    statsDObj.getDataTypeInstance().updateData(valueInDB);
                                }
                            }
                            // The first value is applied before the list is cached, so the packet
                            // that created the entry still counts.
                            dataObjList.add(statsDObj);
                        } else {
                            if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "", "data type for received metrics = " + cloneCavStr.getDataType() +
                                    " is not  matching" + " with configured metrices data type = " + statsDObj.getDataType());
                            if (dummyList == null) {
                                dummyList = new ArrayList<StatsdDataObject>(0);
                            }

                        }
                    } else {
                        cmonLog.errorLog(className, "lookupAndUpdateStructure", "", "", "Null Data object return from  monitor for metrics = " + cloneCavStr.getDataStr());
                    }
                }

                if (dataObjList != null) {
                    if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "", "dataObjList is not null, "
                            + " Pattern " + cloneCavStr.getDataStr() + ", Size = " + dataObjList.size());
                    cavStringVsDataObjMap.put(cloneCavStr, dataObjList);
                } else {
                    if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "", "Adding dummy data, "
                            + " Pattern " + cloneCavStr.getDataStr());
                    if (dummyList == null) {
                        dummyList = new ArrayList<StatsdDataObject>(0);
                    }
                    // Caching the shared empty list means later packets for this metric take the
                    // cached branch above and update nothing, without pattern matching again.
                    cavStringVsDataObjMap.put(cloneCavStr, dummyList);
                }
            } else {
                if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "lookupAndUpdateStructure", "", "", "Not matched Pattern " + cloneCavStr.getDataStr());
                if (dummyList == null) {
                    dummyList = new ArrayList<StatsdDataObject>(0);
                }
                // Names that match no pattern are cached the same way.
                cavStringVsDataObjMap.put(cloneCavStr, dummyList);
            }
        }
        if (cmonLog.debugLevel > CmonLog.DEBUG) cmonLog.debugLogAlways(className, "", "lookupAndUpdateStructure", "", "strMtr = " + strMtr +
                ", cavStringVsDataObj map entries = " + cavStringVsDataObjMap);
    }

    /**
     * Sends a health check only while nozzle monitors are counted and waitNozzleTime has passed;
     * lastHeartBeatTime starts at 0, so the first eligible call sends at once. A null response
     * retries after 60000 ms. A response of "0" re-subscribes every monitor and restores the
     * configured interval. Any other response only restarts the timer and keeps the current
     * interval, which may still be the 60000 ms retry value.
     */
    public static synchronized void sendHeartBeatToNozzel(){
        if (numNozzleMon > 0)
           {
            synchronized (lockObject) {
                if (System.currentTimeMillis() - lastHeartBeatTime >= waitNozzleTime ) {
                    String heartBeatResponse = sendRequestToServer(heartBeatURL, subscriptionNozzleID, "heartBeatNozzel");
                    if (heartBeatResponse==null){
                        lastHeartBeatTime = System.currentTimeMillis();
                        waitNozzleTime = 60 * 1000;
                    }
                    else{
                        lastHeartBeatTime = System.currentTimeMillis();
                        if (heartBeatResponse.equals("0")){
                            // Zeroing the count makes startAndUpdate open a new subscription and
                            // recount the monitors from the set.
                            numNozzleMon = 0;
                            startAndUpdate(null,"heartBeatNozzel");
                            if (cm_statsd_monitor.getHealthCheckTime() != null) {
                            waitNozzleTime = Long.parseLong(cm_statsd_monitor.getHealthCheckTime());
                            if (waitNozzleTime > 1){
                                waitNozzleTime = (waitNozzleTime - 1) * 60 * 1000;
                            }
                            else {
                                waitNozzleTime = waitNozzleTime * 60 * 1000;
                            }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Parses an ASCII decimal from value[start] up to but not including value[end], with an
     * optional leading minus sign. Each '.' is skipped and switches to fraction digits; other
     * bytes are taken as their code minus '0'. Example "-12.5": the sign moves start on, base goes
     * to 1 then 12, the fraction is 5 with scale 1, 5 / 10^1 = 0.5, result -12.5.
     */
    public static double byte2DoubleConverter(byte[] value, int start, int end)
    {
        short negative = 0;
        double base = 0;

        // 45 is the ASCII code of '-'.
        if(value[start] == 45) {
            negative = 1;
            start++;
        }

        int i = start;
        short isDecimal = 0;
        double decimalpart = 0;
        int scale = 0;

        for(i = start; i < end; i++) {
            if(value[i] == '.') {
                isDecimal = 1;
                continue;
            }

            if (isDecimal == 0) {
                base = (base * 10) + (value[i] - '0');
            } else {
                decimalpart = decimalpart * 10 + (double)value[i] - '0';
                ++scale;
            }
        }

        // Fraction digits build up as an integer and are scaled once: "25" with scale 2 gives 25 /
        // 100 = 0.25.
        decimalpart = decimalpart/(Math.pow(10, scale));
        if(negative == 1) {
            return -1 * (base + decimalpart);
        }
        return (base + decimalpart);
    }

}

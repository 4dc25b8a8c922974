/*
 * Collects one sample of Dynatrace data for a single account and returns it keyed by integer id.
 * For each vector in the shared monitor's JSON configuration it builds a copy carrying the
 * account's API token header, a sequential URL id and the account name as project id, and wraps it
 * in a GenericRestService. The monitor's executeServiceAndGetData runs that list, and each
 * returned record's vector name is then prefixed with the account name. Runs as a Callable so the
 * monitor can run one instance per account in parallel, and returns null if anything throws.
 */
package com.dorrerio.monitoring.dynatrace;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.URLSetting;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

public class DynaTraceDataService implements Callable<HashMap<Integer, List<GenericRestModel>>> {

    private cm_dynatrace_monitor cm_dynatrace_monitor_obj;
    private DynaTraceAccount dynaTraceAcct;
    private CmonLog cmonLog;
    /**
     * Numbering starts at 1 in vector order, so each vector keeps the same id in every sample and
     * for every account.
     */
    private int URLId = 1;
    private String className = "DynaTraceDataService";

    public DynaTraceDataService(cm_dynatrace_monitor cm_dynatrace_monitor_obj, DynaTraceAccount dynaTraceAcct, CmonLog cmonLog) {
        this.cm_dynatrace_monitor_obj = cm_dynatrace_monitor_obj;
        this.cmonLog = cmonLog;
        this.dynaTraceAcct = dynaTraceAcct;
    }

    @Override
    public HashMap<Integer, List<GenericRestModel>> call() {

        try {
            cmonLog.debugLog(className, "call", "", "", "Method Called.");
            ArrayList<GenericRestService> serviceList = new ArrayList();
            // Reset on every call, so a reused instance numbers its vectors 1, 2, 3 again instead
            // of carrying on from the last sample.
            URLId = 1;
            for (Vector vector : cm_dynatrace_monitor_obj.jsonConfigObj.getVectors()) {
                String vectorUrl = vector.getURL();

                Vector newNrVector = new Vector(vector);
                newNrVector.setMetrics(vector.getMetrics());
                newNrVector.setPath(vector.getPath());
                newNrVector.setReplaceParams(vector.getReplaceParams());
                newNrVector.setURL(vectorUrl);
                URLSetting urlSettings = new URLSetting();
                // A new header list and URLSetting per vector keeps vectors from sharing one
                // mutable settings object.
                ArrayList<String> httpHeaders = new ArrayList<String>();
                httpHeaders.add("Authorization:Api-Token " + dynaTraceAcct.getToken());
                urlSettings.setRequestHeaders(httpHeaders);
                newNrVector.setURLSetting(urlSettings);
                newNrVector.setUrlId(URLId);
                newNrVector.setProjectId(dynaTraceAcct.getAccount_name());

                URLId++;
                GenericRestService genericRestService = new GenericRestService(newNrVector, cm_dynatrace_monitor_obj, cmonLog, dynaTraceAcct.getDynaTraceURL(), null);
                serviceList.add(genericRestService);
            }
            // The per-id lists come from the shared monitor object, which runs concurrently for
            // every account.
            HashMap<Integer, List<GenericRestModel>> dataMap = cm_dynatrace_monitor_obj.executeServiceAndGetData(serviceList);
            HashMap<Integer, List<GenericRestModel>> finalDataMap = new HashMap<>();
            // Prefix every vector name with the account name
            for (int id : dataMap.keySet()) {
                List<GenericRestModel> dataList = new ArrayList<>();
                for (GenericRestModel dataObj : dataMap.get(id)) {
                    // The record is changed in place, e.g. account "prod" and vector "Host1" give
                    // "prod>Host1", so the same vector from different accounts stays distinct
                    // after merging.
                    dataObj.setVectorName(dynaTraceAcct.getAccount_name() + ">" + dataObj.getVectorName());
                    dataList.add(dataObj);
                }
                finalDataMap.put(id, dataList);

            }
            return finalDataMap;
        } catch (Exception ex) {
            cmonLog.stackTraceLog(className, "call", "", "", "Exception = ", ex);
            // fetchDynaTraceData skips a null result, so one failing account drops only that
            // account's data for the sample.
            return null;
        }
    }
}

package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * This class will read data corresponding to DataStore Metric Group from perfDataMap, and save them into resultMap.
 *
 */
public class VMESXiVMDataStoreDataReader implements VMEsxiModel {
    /**
     * Name of class.
     */
    private static final String className = "VMESXiVMDataStoreDataReader";

    /**
     * Store reference of CmonLog.
     */
    private CmonLog cmonLog = null;

    /**
     * Store perfix to be attached to name of vector for getting it printed in result file.
     */
    private String vecPrefix;

    /**
     * Vector separator to be used while making vector name.
     */
    private String strVectorSeparator;

    /**
     * Store debug level.
     */
    private int debugLevel = 0;

    /**
     * Store reference of resultMap which will be used for further calculation and yielding result.
     */
    private HashMap<String, Model> resultMap = null;

    /**
     * Store reference of perfDataMap which will be used for getting data to show in result.
     */
    private HashMap<String, HashMap<String, Double>> perfDataMap = null;

    /**
     * DataStore Data Reader constructor.
     */
    public VMESXiVMDataStoreDataReader(CmonLog cmonLog,
            HashMap<String, Model> resultMap, int debugLevel, String vecPrefix,
            String strVectorSeparator) {
        this.cmonLog = cmonLog;
        this.resultMap = resultMap;
        this.vecPrefix = vecPrefix;
        this.debugLevel = debugLevel;
        this.strVectorSeparator = strVectorSeparator;
    }

    /**
     * Implemented method of VMEsxiModel.
     */
    public void getAndSetModelData() throws Exception {
        // perfDataMap must be set through updatePerfDataMap first. If it is still null, the loop
        // throws NullPointerException, which is logged and rethrown.
        try {
            if (debugLevel > 1)
                cmonLog.debugLog(className, "getAndSetModelData", "", "",
                        "Method Started");

            // Goes each DataStore and extract povs data.
            for (Map.Entry<String, HashMap<String, Double>> curDataStoreInfo : this.perfDataMap
                    .entrySet()) {
                String dataStoreName = curDataStoreInfo.getKey(); // key is the name of DataStore.
                HashMap<String, Double> povsdata = curDataStoreInfo.getValue();
                // This is gated by the logger's own level, not by the debugLevel passed to the
                // constructor.
                if (cmonLog.debugLevel >= CmonLog.INFO)
                    cmonLog.debugLog(className, "getAndSetModelData", "", "",
                            "Vector Name: " + dataStoreName);

                // Slashes and spaces become underscores, and neither is a regex metacharacter, so
                // replaceAll matches them literally. For example, "ds1/vol a" becomes "ds1_vol_a",
                // and with prefix "P" and separator ":" it becomes "P:ds1_vol_a".
                String vecName = dataStoreName.replaceAll("/", "_").replaceAll(
                        " ", "_");
                // A null or empty prefix leaves the name unprefixed.
                if (vecPrefix != null && !vecPrefix.equals(""))
                    vecName = vecPrefix + strVectorSeparator + vecName;

                VMESXiVMDataStoreModel dataStoreInfoModel = new VMESXiVMDataStoreModel();
                for (Map.Entry<String, Double> currValue : povsdata.entrySet()) {
                    String povName = currValue.getKey();
                    // Unboxing a null Double here throws NullPointerException.
                    double value = currValue.getValue();

                    if ("capacity".equals(povName)) {
                        dataStoreInfoModel.setDatastoreCapacity(value);
                    } else if ("freespace".equals(povName)) {
                        dataStoreInfoModel.setDatastoreFreeSpace(value);
                    } else if ("utilization".equals(povName)) {
                        dataStoreInfoModel.setDataStoreUtilization(value);
                    } else {
                        // Unknown metric names are skipped, and any metric that is absent keeps
                        // 0.0 in the model.
                        if (debugLevel > 3)
                            cmonLog.debugLog(className,
                                    "getAndSetModelData", "", "",
                                    "Invalid Attribute Found:" + povName);
                    }
                }

                // Names that differ only by '/', ' ' or '_' collapse to one key, and the later put
                // overwrites the earlier one. HashMap iteration order decides which one wins.
                resultMap.put(vecName, dataStoreInfoModel);
            }
        } catch (Exception e) {
            cmonLog.errorLog(className, "getAndSetModelData", "", "",
                    "Error in setting data of DataStore in its Model.");
            // Entries already put for earlier data stores stay in resultMap when this rethrows.
            throw e;
        }
    }

    /**
     * Implemented method of VMEsxiModel.
     */
    public void updatePerfDataMap(
            HashMap<String, HashMap<String, Double>> perfDataMap) {
        this.perfDataMap = perfDataMap;
    }

}

package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * This class will read data corresponding to Disk Metric Group from perfDataMap, and save them into resultMap.
 *
 */
public class VMESXiVMDiskDataReader implements VMEsxiModel {
	/**
	 * Name of class.
	 */
	private static final String className = "VMESXiVMDiskDataReader";
	
	/**
	 * Store reference of CmonLog.
	 */
	private CmonLog cmonLog = null;

	/**
	 * Store perfix to be attached to name of vector for getting it printed in result file.
	 */
	private String vecPrefix;
	
	/**
	 * Store reference of performance Data.
	 */
	private HashMap<String, HashMap<String, Double>> perfDataMap = null;
	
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
	 * Disk Data Reader constructor.  
	 */
	public VMESXiVMDiskDataReader(CmonLog cmonLog, HashMap<String, Model> resultMap, int debugLevel, String vecPrefix,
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
	public void updatePerfDataMap(HashMap<String, HashMap<String, Double>> perfDataMap) {
		// Keeps the caller's map reference, so changes to that map are seen by the next
		// getAndSetModelData call.
		this.perfDataMap = perfDataMap;
	}
	
	/**
	 * Implemented method of VMEsxiModel.
	 */
	public void getAndSetModelData() throws Exception {
		// Requires updatePerfDataMap first. A null perfDataMap fails at the loop and is logged and
		// rethrown.
		try {
		if(debugLevel > 1)
			cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
		
		//Goes each disk and extract povs data.
		for(Map.Entry<String, HashMap<String, Double>>  currentInfo : this.perfDataMap.entrySet()) {
			String key = currentInfo.getKey(); //key is the name of disk.
			HashMap<String, Double> value = currentInfo.getValue();
			
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getAndSetModelData", "", "", "Vector Name: " + key);
			
			// For example, "disk 0/a" becomes "disk_0_a"; a non-empty prefix is then joined with
			// strVectorSeparator.
			String vecName = key.replaceAll("/", "_").replaceAll(" ", "_");
			if(vecPrefix != null && !vecPrefix.equals(""))
				vecName = vecPrefix + strVectorSeparator + vecName;

			VMESXiVMDiskModel cpuModel = new VMESXiVMDiskModel();
			for(Map.Entry<String, Double> currValue : value.entrySet()) {
				String povName = currValue.getKey();
				// A null Double fails on unboxing here.
				double value1 = currValue.getValue();
				// Metric names must match exactly, case included. Any metric that is absent leaves
				// 0.0 in the model.
				if("disk.usage.average".equals(povName))
					cpuModel.setDiskUsage(value1);
				else if("disk.write.average".equals(povName))
					cpuModel.setDiskWriteRate(value1);
				else if("disk.read.average".equals(povName))
					cpuModel.setDiskReadRate(value1);
				else if("disk.maxTotalLatency.latest".equals(povName))
					cpuModel.setHighestDiskLatency(value1);
				else {
					if(debugLevel > 3)
						cmonLog.debugLog(className, "getAndSetModelData", "", "",
							"Invalid Attribute Found:" + povName);
				}
			}
			
			// A fresh model replaces any entry under this name from an earlier call, and names
			// that collide after substitution overwrite each other.
			resultMap.put(vecName, cpuModel);
		}
		} catch (Exception e) {
			cmonLog.errorLog(className, "getAndSetModelData", "", "", "Error in setting data of VM Disk in its Model.");
			throw e;
		}
	}
}

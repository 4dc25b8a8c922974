package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * This class will read data corresponding to memory Metric Group from perfDataMap, and save them into resultMap.
 *
 */
public class VMESXiVMMemoryDataReader implements VMEsxiModel {
	/**
	 * Name of class.
	 */
	private static final String className = "VMESXiVMMemoryDataReader";
	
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
	 * Memory Data Reader constructor.  
	 */
	public VMESXiVMMemoryDataReader(CmonLog cmonLog, HashMap<String, Model> resultMap, int debugLevel, String vecPrefix,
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
		this.perfDataMap = perfDataMap;
	}
	
	/**
	 * Implemented method of VMEsxiModel.
	 */
	public void getAndSetModelData() throws Exception {
		// perfDataMap must be set through updatePerfDataMap beforehand. Otherwise the loop throws
		// NullPointerException, which is logged and rethrown.
		try {
		if(debugLevel > 1)
			cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
		
		//Goes each memory entry and extract povs data.
		for(Map.Entry<String, HashMap<String, Double>>  currentInfo : this.perfDataMap.entrySet()) {
			String key = currentInfo.getKey(); //key is the vector name.
			HashMap<String, Double> value = currentInfo.getValue();
			
			// Gated by the logger's own level, while the other debug lines use the debugLevel
			// given at construction.
			if(cmonLog.debugLevel >= CmonLog.INFO)
				cmonLog.debugLog(className, "getAndSetModelData", "", "", "Vector Name: " + key);
			
			// For example, key "vm 1/mem" becomes "vm_1_mem", and with prefix "P" and separator
			// ":" it becomes "P:vm_1_mem".
			String vecName = key.replaceAll("/", "_").replaceAll(" ", "_");
			if(vecPrefix != null && !vecPrefix.equals(""))
				vecName = vecPrefix + strVectorSeparator + vecName;

			VMESXiVMMemoryModel cpuModel = new VMESXiVMMemoryModel();
			for(Map.Entry<String, Double> currValue : value.entrySet()) {
				String povName = currValue.getKey();
				double value1 = currValue.getValue();
				// Nine metric names map one to one onto setters, and mem.vmmemctl.average feeds
				// the balloon value. Any name not listed is ignored, and its column stays 0.0.
				if("mem.consumed.average".equals(povName))
					cpuModel.setMemoryConsumed(value1);
				else if("mem.activewrite.average".equals(povName))
					cpuModel.setActiveWriteMemory(value1);
				else if("mem.granted.average".equals(povName))
					cpuModel.setMemoryGranted(value1);
				else if("mem.active.average".equals(povName))
					cpuModel.setMemoryActive(value1);
				else if("mem.overhead.average".equals(povName))
					cpuModel.setMemoryOverhead(value1);
				else if("mem.vmmemctl.average".equals(povName))
					cpuModel.setMemoryBalloon(value1);
				else if("mem.swapin.average".equals(povName))
					cpuModel.setMemoryswapin(value1);
				else if("mem.swapout.average".equals(povName))
					cpuModel.setMemoryswapout(value1);
				else if("mem.usage.average".equals(povName))
					cpuModel.setMemoryUsage(value1);
				else {
					// Skipped metrics are logged only above debug level 3 and are silent
					// otherwise.
					if(debugLevel > 3)
						cmonLog.debugLog(className, "getAndSetModelData", "", "",
							"Invalid Attribute Found:" + povName);
				}
			}
			
			// Keys that collide after substitution overwrite each other, and the last one iterated
			// wins.
			resultMap.put(vecName, cpuModel);
		}
		} catch (Exception e) {
			cmonLog.errorLog(className, "getAndSetModelData", "", "", "Error in setting data of VM Memory in its Model.");
			throw e;
		}
	}
}

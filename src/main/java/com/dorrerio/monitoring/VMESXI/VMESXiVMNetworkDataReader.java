package com.dorrerio.monitoring.VMESXI;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;
import java.util.Map;

import monitor.common.CmonLog;

/**
 * This class will read data corresponding to Network Metric Group from
 * perfDataMap, and save them into resultMap.
 * 
 */
public class VMESXiVMNetworkDataReader implements VMEsxiModel {
	/**
	 * Name of class.
	 */
	private static final String className = "VMESXiVMNetworkDataReader";

	/**
	 * Store reference of CmonLog.
	 */
	private CmonLog cmonLog = null;

	/**
	 * Store perfix to be attached to name of vector for getting it printed in
	 * result file.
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
	 * Store reference of resultMap which will be used for further calculation
	 * and yielding result.
	 */
	private HashMap<String, Model> resultMap = null;

	/**
	 * Network Data Reader constructor.
	 */
	public VMESXiVMNetworkDataReader(CmonLog cmonLog,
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
	public void updatePerfDataMap(
			HashMap<String, HashMap<String, Double>> perfDataMap) {
		this.perfDataMap = perfDataMap;
	}

	/**
	 * Implemented method of VMEsxiModel.
	 */
	public void getAndSetModelData() throws Exception {
		// updatePerfDataMap must be called first. A null perfDataMap throws NullPointerException
		// at the loop, which is logged and rethrown.
		try {
			if (debugLevel > 1)
				cmonLog.debugLog(className, "getAndSetModelData", "", "",
						"Method Started");

			// Goes each NetworkInfo and extract povs data.
			for (Map.Entry<String, HashMap<String, Double>> currentNetworkInfo : this.perfDataMap
					.entrySet()) {
				String key = currentNetworkInfo.getKey(); // key is the vector name.
				HashMap<String, Double> value = currentNetworkInfo.getValue();

				if (cmonLog.debugLevel >= CmonLog.INFO)
					cmonLog.debugLog(className, "getAndSetModelData", "", "",
							"Vector Name: " + key);

				// For example, "vm nic/0" becomes "vm_nic_0"; replaceAll treats '/' and ' '
				// literally.
				String vecName = key.replaceAll("/", "_").replaceAll(" ", "_");
				// A null or empty prefix leaves the name as is. Otherwise prefix, separator and
				// name are joined, for example "P:vm_nic_0".
				if (vecPrefix != null && !vecPrefix.equals(""))
					vecName = vecPrefix + strVectorSeparator + vecName;

				VMESXiVMNetworkModel networkModel = new VMESXiVMNetworkModel();
				for (Map.Entry<String, Double> currValue : value.entrySet()) {
					String povName = currValue.getKey();
					// A null Double in the inner map fails on unboxing here.
					double value1 = currValue.getValue();
					// bytesRx feeds the receive rate, usage feeds network usage, and bytesTx feeds
					// the transmit rate. Other names are ignored, and their fields stay 0.0.
					if ("net.bytesRx.average".equals(povName))
						networkModel.setDataReceiveRate(value1);
					else if ("net.usage.average".equals(povName))
						networkModel.setNetworkUsage(value1);
					else if ("net.bytesTx.average".equals(povName))
						networkModel.setDataTransmitRate(value1);
					else {
						if (debugLevel > 3)
							cmonLog.debugLog(className,
									"getAndSetModelData", "", "",
									"Invalid Attribute Found:" + povName);
					}
				}

				// Overwrites any existing entry under the same name, including one from a
				// colliding key.
				resultMap.put(vecName, networkModel);
			}
		} catch (Exception e) {
			// Rethrown so the caller sees the failure. Entries already put for earlier vectors
			// remain in resultMap.
			cmonLog.errorLog(className, "getAndSetModelData", "", "",
					"Error in setting data of VM Network in its Model.");
			throw e;
		}
	}
}

/*
 * Takes one sample of garbage-collection data per call over a JMX connection, choosing the model
 * and reader classes from the configured JVM type. Each getGcData call builds a fresh model and
 * hands it to the reader, together with the model kept from the previous cycle. printResult then
 * makes the current model the previous one and returns its text, but only from the second cycle
 * on. Calls are therefore expected to alternate between getGcData and printResult.
 */
package com.dorrerio.monitoring.java.gc_jmx;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

public class GCDataReader {
	private String jvmType = SUN_HOT_SPOT;

	private static final String className = "";
	private static final String SUN_HOT_SPOT = "SunHotSpot";


	private GenericGcModel currModel = null, prevModel = null;

	private CmonLog cmonLog = null;

	private long interval = 10000;

	private MBeanServerConnection mbServerConnection = null;

	/**
	 * intervalValue replaces the 10000 field default and is passed on to every model and reader
	 * built later.
	 */
	public GCDataReader(CmonLog cmonLog, String jvmType, long intervalValue, MBeanServerConnection connection) {
		this.cmonLog = cmonLog;
		this.jvmType = jvmType;
		this.interval = intervalValue;
		mbServerConnection = connection;
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog("", "GCDataReader", "", "",
					"Constructor Called for: JVM Type:" + jvmType + ", interval:" + interval);
		}

	}

	public void getGcData() throws Exception {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog("", "getGcData", "", "", "Method Started, jvm Type:" + jvmType);
		}
		GenericGcDataReader reader = null;
		try {
			// Matching ignores case, so "sunhotspot8" selects the HotSpot branch. Any other
			// string, including an empty one, throws IllegalArgumentException, and a null type
			// fails on equalsIgnoreCase.
			if (jvmType.equalsIgnoreCase(SUN_HOT_SPOT) || jvmType.equalsIgnoreCase("SunHotSpot8"))
			{
				currModel = new SunGcModel(jvmType);
				reader = new SunHotSpotGcDataReader(currModel, jvmType, prevModel, cmonLog, interval,
						mbServerConnection);
			} else if (jvmType.equalsIgnoreCase("JRockit")) {
				currModel = new JRockitGcModel();
				reader = new JRockitGcDataReader(currModel, prevModel, cmonLog, interval, mbServerConnection);
			} else if (jvmType.equalsIgnoreCase("IBM")) {
				currModel = new IBMGCModel();
				reader = new IBMGCDataReader(currModel, prevModel, cmonLog, interval, mbServerConnection);
			} else {
				throw new IllegalArgumentException("Unsupported JVM type: " + jvmType);
			}
			// The model's interval is set before the reader fills it, so values derived from the
			// interval use this reader's interval and not the model default.
			currModel.setInterval(interval);
			reader.getAndSetModelData();
		} catch (Exception e) {
			throw e;
		}
	}

	public String printResult() {
		if (cmonLog.debugLevel >= CmonLog.INFO) {
			cmonLog.debugLog("", "printResult", "", "", "Method Started");
		}
		// On the first cycle prevModel is still null, so nothing is printed and the model only
		// becomes the baseline. For example, cycles 1, 2 and 3 return null, text and text.
		if (prevModel != null && currModel != null) {
			prevModel = currModel;
			return currModel.printResult();
		} else {
			prevModel = currModel;
		}
		return null;
	}

	public void setJvmType(String jvmType) {
		this.jvmType = jvmType;
	}

	public String getJvmType() {
		return jvmType;
	}

}

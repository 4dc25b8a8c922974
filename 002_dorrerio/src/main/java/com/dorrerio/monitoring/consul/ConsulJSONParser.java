/*
 * Parses monitor configuration JSON into a ConsulConfiguration with one Gson instance per parser;
 * the logger and config passed in are only stored.
 */
package com.dorrerio.monitoring.consul;

import com.google.gson.Gson;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

public class ConsulJSONParser implements ConsulConstants {
	
	protected String className = "ConsulJSONParser";
	protected CmonLog cmonLog = null;
	public CmonConfig cmonConfig = null;
	
	private Gson gson = new Gson();
	
	public ConsulJSONParser(CmonLog cmonlog, CmonConfig config)
	{
		cmonLog = cmonlog;
		cmonConfig = config;
	}
	
	public ConsulConfiguration parseMetricMetaData(String metricMetaDataStr , ConsulConfiguration consulConfiguration) throws Exception {
		
		if(cmonLog.debugLevel >= CmonLog.INFO)cmonLog.debugLog(className,"parseMetricMetaData","","","Method Called");

		try{
		// The passed-in consulConfiguration is overwritten, so callers must use the return value;
		// Gson matches JSON keys to field names exactly.
		consulConfiguration = gson.fromJson(metricMetaDataStr, ConsulConfiguration.class);
		
		if(consulConfiguration == null){
			//Unable to parse configure Monitor 
			throw new Exception("Monitor Configuration is not up to the mark");
		}
		}catch(Exception e){
			// The exception thrown for a null result is caught here too, so every failure reaches
			// the caller with this prefix.
			throw new Exception("Error in parsing Monitor Configuration: " + e.toString());
		}
	
		return consulConfiguration;
	}
	
}

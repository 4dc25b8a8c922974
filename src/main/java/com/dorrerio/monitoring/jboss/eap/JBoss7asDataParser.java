/*
 * Turns JSON objects of server statistics into model objects: JDBC pool or prepared-statement
 * cache figures, transaction counters and web service figures. Each method reads known keys one at
 * a time, skips keys that are absent or null, converts each value's string form through Utils, and
 * sets it on a new or reused model. An error during parsing is logged and the model built so far
 * is returned, so a caller can receive a partly filled model rather than an exception. The logger
 * is the only state kept, so one parser can serve any number of calls.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

/**
 * This will parse the desired attribute values from the Json data provide.
 *
 */
public class JBoss7asDataParser {
  
private static final String className = "JBoss7asDataParser";
	
/**
 * Package-visible and set only by the constructor; every method calls it, so it must not be null.
 */
CmonLog cmonLog = null;

public JBoss7asDataParser(CmonLog cmonLog) {
  	this.cmonLog = cmonLog;
}

/**
 * This methods will return the JDBC Pool or Prepared statement model
 *
 * @param jdbcData, jdbcStats
 * @return model;
 */
public Model parseJdbcData(JSONObject jdbcData, String jdbcStats) {
	 // jdbcStats is used outside the try, so a null value throws to the caller instead of being
	 // logged.
	 cmonLog.debugLog(className, "parseJdbcData", "", "", "method called. For stats type: "+jdbcStats);
		
		// The stats type is matched ignoring case: "JDBCPOOL" selects this branch, "jdbcps"
		// selects the prepared-statement branch, and any other value returns null.
		if(jdbcStats.equalsIgnoreCase("jdbcpool"))
		{
			cmonLog.debugLog(className, "parseJdbcData", "", "", "method called. JdbcPool json - " + jdbcData);
			JBossJdbcPoolModel jdbcPoolModel = null;
			
			try{
			// The model is created before any key is read, so a null jdbcData is caught and still
			// returns an empty pool model.
			jdbcPoolModel = new JBossJdbcPoolModel();
			
			// parsing DS data
			if (jdbcData.get("AverageBlockingTime") != null)
				jdbcPoolModel.setAverageBlockingTime(Utils.getLongValueFromObject(jdbcData.get("AverageBlockingTime").toString()));
			if (jdbcData.get("MaxWaitTime") != null)
				jdbcPoolModel.setMaxWaitTime(Utils.getLongValueFromObject(jdbcData.get("MaxWaitTime").toString()));
			if (jdbcData.get("ActiveCount") != null)
				jdbcPoolModel.setActiveCount(Utils.getIntValueFromObject(jdbcData.get("ActiveCount").toString()));
			if (jdbcData.get("CreatedCount") != null)
				jdbcPoolModel.setCreatedCount(Utils.getIntValueFromObject(jdbcData.get("CreatedCount").toString()));
			if (jdbcData.get("MaxCreationTime") != null)
				jdbcPoolModel.setMaxCreationTime(Utils.getLongValueFromObject(jdbcData.get("MaxCreationTime").toString()));
			if (jdbcData.get("TotalCreationTime") != null)
				jdbcPoolModel.setTotalCreationTime(Utils.getLongValueFromObject(jdbcData.get("TotalCreationTime").toString()));
			if (jdbcData.get("AvailableCount") != null)
				jdbcPoolModel.setAvailableCount(Utils.getIntValueFromObject(jdbcData.get("AvailableCount").toString()));
			if (jdbcData.get("MaxUsedCount") != null)
				jdbcPoolModel.setMaxUsedCount(Utils.getIntValueFromObject(jdbcData.get("MaxUsedCount").toString()));
			if (jdbcData.get("TimedOut") != null)
				jdbcPoolModel.setTimedOut(Utils.getIntValueFromObject(jdbcData.get("TimedOut").toString()));
			if (jdbcData.get("TotalBlockingTime") != null)
				jdbcPoolModel.setTotalBlockingTime(Utils.getLongValueFromObject(jdbcData.get("TotalBlockingTime").toString()));
			// AverageCreationTime is read as an int, while the other time values in this branch
			// are longs.
			if (jdbcData.get("AverageCreationTime") != null)
				jdbcPoolModel.setAverageCreationTime(Utils.getIntValueFromObject(jdbcData.get("AverageCreationTime").toString()));
			if (jdbcData.get("DestroyedCount") != null)
				jdbcPoolModel.setDestroyedCount(Utils.getIntValueFromObject(jdbcData.get("DestroyedCount").toString()));
			
			// This return is inside the try. The one after the catch returns whatever fields were
			// set before a failed conversion.
			return jdbcPoolModel;
			}
			catch(Exception ex){
				cmonLog.stackTraceLog(className, "parseJdbcData", "", "", "Caught Exception", ex);

			}
			return jdbcPoolModel;
		}
		
		else if(jdbcStats.equalsIgnoreCase("jdbcps")){
			cmonLog.debugLog(className, "parseJdbcData", "", "", "method called. Jdbc Prepared statement json - "+jdbcData);
			JBossJdbcPreparedStatementModel jdbcPSModel = null;
			try{
				// The cache counters are read as doubles, while the current cache size is a long.
				jdbcPSModel = new JBossJdbcPreparedStatementModel();
				if (jdbcData.get("PreparedStatementCacheAccessCount") != null)
					jdbcPSModel.setCacheAccess(Utils.getDoubleValueFromObject(jdbcData.get("PreparedStatementCacheAccessCount").toString()));
				if (jdbcData.get("PreparedStatementCacheAddCount") != null)
					jdbcPSModel.setCacheAdded(Utils.getDoubleValueFromObject(jdbcData.get("PreparedStatementCacheAddCount").toString()));
				if (jdbcData.get("PreparedStatementCacheCurrentSize") != null)
					jdbcPSModel.setCurrentSize(Utils.getLongValueFromObject(jdbcData.get("PreparedStatementCacheCurrentSize").toString()));
				if (jdbcData.get("PreparedStatementCacheDeleteCount") != null)
					jdbcPSModel.setCacheDelete(Utils.getDoubleValueFromObject(jdbcData.get("PreparedStatementCacheDeleteCount").toString()));
				if (jdbcData.get("PreparedStatementCacheHitCount") != null)
					jdbcPSModel.setCacheHits(Utils.getDoubleValueFromObject(jdbcData.get("PreparedStatementCacheHitCount").toString()));
				if (jdbcData.get("PreparedStatementCacheMissCount") != null)
					jdbcPSModel.setCacheMisses(Utils.getDoubleValueFromObject(jdbcData.get("PreparedStatementCacheMissCount").toString()));
			return jdbcPSModel;
			}
			catch(Exception ex){
				cmonLog.stackTraceLog(className, "parseJdbcDatas", "", "", "Caught Exception", ex);

			}
			return jdbcPSModel;
		}
		
		// Reached for any stats type other than the two handled above.
		return null;
}

/**
 * This methods will return the Transaction model
 *
 * @param jbossTran
 * @return model;
 */
public JBossTransactionModel parseTransJsonData(JSONObject jbossTran) {
	 
	cmonLog.debugLog(className, "parseTransJsonData", "", "", "method called. Transaction json - " + jbossTran);
	JBossTransactionModel tranModel = null;
	
	try{
	// Created before any read, so a null or failing JSON object yields an empty or partly filled
	// model.
	tranModel = new JBossTransactionModel();
	// parsing Transaction data
	if (jbossTran.get("number-of-aborted-transactions") != null)
		tranModel.setAbortedTransaction(Utils.getDoubleValueFromObject(jbossTran.get("number-of-aborted-transactions").toString()));
	if (jbossTran.get("number-of-application-rollbacks") != null)
		tranModel.setAppRollback(Utils.getDoubleValueFromObject(jbossTran.get("number-of-application-rollbacks").toString()));
	if (jbossTran.get("number-of-committed-transactions") != null)
		tranModel.setCommittedTransaction(Utils.getDoubleValueFromObject(jbossTran.get("number-of-committed-transactions").toString()));
	if (jbossTran.get("number-of-heuristics") != null)
		tranModel.setHeuristics(Utils.getDoubleValueFromObject(jbossTran.get("number-of-heuristics").toString()));
	// Read as a long, while every other transaction counter here is a double.
	if (jbossTran.get("number-of-inflight-transactions") != null)
		tranModel.setInflightTransaction(Utils.getLongValueFromObject(jbossTran.get("number-of-inflight-transactions").toString()));
	if (jbossTran.get("number-of-nested-transactions") != null)
		tranModel.setNestedTransaction(Utils.getDoubleValueFromObject(jbossTran.get("number-of-nested-transactions").toString()));
	if (jbossTran.get("number-of-resource-rollbacks") != null)
		tranModel.setResourceRollback(Utils.getDoubleValueFromObject(jbossTran.get("number-of-resource-rollbacks").toString()));
	if (jbossTran.get("number-of-timed-out-transactions") != null)
		tranModel.setTimedOutTransaction(Utils.getDoubleValueFromObject(jbossTran.get("number-of-timed-out-transactions").toString()));
	if (jbossTran.get("number-of-transactions") != null)
		tranModel.setTotalTransaction(Utils.getDoubleValueFromObject(jbossTran.get("number-of-transactions").toString()));
	
	return tranModel;
	}
	catch(Exception ex){
		cmonLog.stackTraceLog(className, "parseTransJsonData", "", "", "Caught Exception", ex);

	}
	// Reached only after a logged exception.
	return tranModel;

	
}

/**
 * This methods will return the Service model
 *
 * @param jbossServ, modelMap, parsedNumbers, lastSampleTime
 * @return model;
 */
public JBossServiceModel parseServiceJsonData(JSONObject jbossServ, HashMap<String, Model> modelMap, HashMap<String, Model> parsedNumbers, long lastSampleTime) {
	cmonLog.debugLog(className, "parseServiceJsonData", "", "", "method called. Service json - " + jbossServ);
	JBossServiceModel serviceModel = null;
	JBossServiceModel prevServiceModel = null;
	
		try{
		// With no modelMap, the new model is given a null previous sample.
		if(modelMap != null){
			cmonLog.debugLog(className, "parseServiceJsonData", "", "", "Creating Previous Sample Model.");
			// A value of another type under "custom_monitor" throws ClassCastException, which is
			// caught below, and the method then returns null.
			prevServiceModel = (JBossServiceModel) modelMap.get("custom_monitor");
			
		}
		// A model is built only when parsedNumbers has no "custom_monitor" entry, and it receives
		// the previous sample and lastSampleTime. When the entry exists, that model is reused and
		// updated. When parsedNumbers is null, the method returns null.
		if(parsedNumbers.get("custom_monitor") == null){
			cmonLog.debugLog(className, "parseServiceJsonData", "", "", "Creating Sample Model.");
			serviceModel = new JBossServiceModel(prevServiceModel, lastSampleTime, cmonLog);
		}
		else{
			// The reused model is updated in place, so keys missing from this JSON keep the values
			// set by the earlier call. The method never puts a new model into parsedNumbers
			// itself, so a model is reused only if the caller stores it there.
			serviceModel = (JBossServiceModel) parsedNumbers.get("custom_monitor");
		}
		// parsing Service data
		if (jbossServ.get("bytesReceived") != null)
			serviceModel.setReceviedThroughput(Utils.getLongValueFromObject(jbossServ.get("bytesReceived").toString()));
		if (jbossServ.get("bytesSent") != null)
			serviceModel.setTransmittedThroughput(Utils.getLongValueFromObject(jbossServ.get("bytesSent").toString()));
		// errorCount is read as a double, while the other service values are longs.
		if (jbossServ.get("errorCount") != null)
			serviceModel.setErrors(Utils.getDoubleValueFromObject(jbossServ.get("errorCount").toString()));
		if (jbossServ.get("max-post-size") != null)
			serviceModel.setMaxPostSize(Utils.getLongValueFromObject(jbossServ.get("max-post-size").toString()));
		if (jbossServ.get("max-save-post-size") != null)
			serviceModel.setMaxSavePostSize(Utils.getLongValueFromObject(jbossServ.get("max-save-post-size").toString()));
		if (jbossServ.get("maxTime") != null)
			serviceModel.setMaxTime(Utils.getLongValueFromObject(jbossServ.get("maxTime").toString()));
		// The raw "processingTime" value is passed to setAvgProcessingTime unchanged; any
		// averaging is done by the model.
		if (jbossServ.get("processingTime") != null)
			serviceModel.setAvgProcessingTime(Utils.getLongValueFromObject(jbossServ.get("processingTime").toString()));
		if (jbossServ.get("requestCount") != null)
			serviceModel.setRequestCount(Utils.getLongValueFromObject(jbossServ.get("requestCount").toString()));
		
		return serviceModel;
	}

	catch(Exception ex){
		cmonLog.stackTraceLog(className, "parseServiceJsonData", "", "", "Caught Exception", ex);

	}
	// Null if the failure happened before a model was chosen, otherwise the partly updated model.
	return serviceModel;

}
}

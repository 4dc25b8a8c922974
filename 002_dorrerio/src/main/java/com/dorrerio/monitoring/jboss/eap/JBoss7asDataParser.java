/*
 * Turns JSON attribute maps from a JBoss 7 management source into monitoring models for JDBC pool,
 * prepared-statement cache, transaction and web service statistics. Each parse method builds or
 * fetches a model and copies only the keys present in the JSON, through the Utils converters. It
 * then returns the model. Any exception is logged through the shared CmonLog, and whatever has
 * been filled so far is returned. The service parser also looks up a previous and a current model
 * under the key "custom_monitor" in maps the caller supplies.
 */
package com.dorrerio.monitoring.jboss.eap;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.Map;

import monitor.common.CmonLog;

import org.json.simple.JSONObject;

public class JBoss7asDataParser
{
  private static final String className = "JBoss7asDataParser";
  
  /**
   * Logger used by every method. It must be non-null, because each parse method reads its
   * debugLevel first, outside any try block.
   */
  CmonLog cmonLog = null;
  
  public JBoss7asDataParser(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  /**
   * Method to parse JSON object to create Model object for jdbc
   * @param jsonData
   * @param statsType
   * @return model for the stats type, or null if the stats type is not supported
   */

  public Model parseJdbcData(JSONObject jsonData, String statsType)
  {
    // The trace message is only built when the level is above TRACE, so the string concatenation
    // is skipped at lower levels.
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "parseJdbcData", "", "", "method called. For stats type: " + statsType);

    // statsType must not be null, because it is dereferenced here outside the try. Matching
    // ignores case, so "JDBCPool" selects this branch.
    if (statsType.equalsIgnoreCase("jdbcpool")){
      JBossJdbcPoolModel jbossJdbcPoolModel = null;
      try{
        // The model exists before any key is read. A failed conversion therefore returns a partly
        // filled model rather than null; only a failing constructor leaves it null.
        jbossJdbcPoolModel = new JBossJdbcPoolModel();
        
        // Every key follows the same rule. A missing key or a JSON null skips the setter and
        // leaves the model's default. The value goes through toString, so a JSON number 12 and a
        // string "12" reach the converter as the same text.
        if (jsonData.get("AverageBlockingTime") != null) {
        jbossJdbcPoolModel.setAverageBlockingTime(Utils.getLongValueFromObject((jsonData.get("AverageBlockingTime")).toString()));            
        }
        
        if (jsonData.get("MaxWaitTime") != null) {
        jbossJdbcPoolModel.setMaxWaitTime(Utils.getLongValueFromObject((jsonData.get("MaxWaitTime")).toString()));            
        }
        
        if (jsonData.get("ActiveCount") != null) {
        jbossJdbcPoolModel.setActiveCount(Utils.getIntValueFromObject((jsonData.get("ActiveCount")).toString()));            
        }
        
        if (jsonData.get("CreatedCount") != null) {
        jbossJdbcPoolModel.setCreatedCount(Utils.getIntValueFromObject((jsonData.get("CreatedCount")).toString()));            
        }
        
        if (jsonData.get("MaxCreationTime") != null) {
        jbossJdbcPoolModel.setMaxCreationTime(Utils.getLongValueFromObject((jsonData.get("MaxCreationTime")).toString()));            
        }
        
        if (jsonData.get("TotalCreationTime") != null) {
        jbossJdbcPoolModel.setTotalCreationTime(Utils.getLongValueFromObject((jsonData.get("TotalCreationTime")).toString()));            
        }
        
        if (jsonData.get("AvailableCount") != null) {
        jbossJdbcPoolModel.setAvailableCount(Utils.getIntValueFromObject((jsonData.get("AvailableCount")).toString()));            
        }
        
        if (jsonData.get("MaxUsedCount") != null) {
        jbossJdbcPoolModel.setMaxUsedCount(Utils.getIntValueFromObject((jsonData.get("MaxUsedCount")).toString()));            
        }
        
        if (jsonData.get("TimedOut") != null) {
        jbossJdbcPoolModel.setTimedOut(Utils.getIntValueFromObject((jsonData.get("TimedOut")).toString()));            
        }
        
        if (jsonData.get("TotalBlockingTime") != null) {
        jbossJdbcPoolModel.setTotalBlockingTime(Utils.getLongValueFromObject((jsonData.get("TotalBlockingTime")).toString()));            
        }
        
        if (jsonData.get("AverageCreationTime") != null) {
        jbossJdbcPoolModel.setAverageCreationTime(Utils.getIntValueFromObject((jsonData.get("AverageCreationTime")).toString()));            
        }
        
        if (jsonData.get("DestroyedCount") != null) {
        jbossJdbcPoolModel.setDestroyedCount(Utils.getIntValueFromObject((jsonData.get("DestroyedCount")).toString()));            
        }
        
      }catch(Exception e){
        // The exception stops the remaining keys. If ActiveCount fails to convert, CreatedCount
        // through DestroyedCount stay unset, and the caller still receives the model.
        cmonLog.stackTraceLog(className, "parseJdbcData", "", "", "Caught Exception", e);
      }
      return jbossJdbcPoolModel;
    }else if(statsType.equalsIgnoreCase("jdbcps")){
      JBossJdbcPreparedStatementModel jbossJdbcPreparedStatementModel = null;
      try{
        jbossJdbcPreparedStatementModel = new JBossJdbcPreparedStatementModel();
        
        // Cache counters go through the double converter, while the current cache size uses the
        // long one.
        if (jsonData.get("PreparedStatementCacheAccessCount") != null) {
          jbossJdbcPreparedStatementModel.setCacheAccess(Utils.getDoubleValueFromObject((jsonData.get("PreparedStatementCacheAccessCount")).toString()));
        }
        
        if (jsonData.get("PreparedStatementCacheAddCount") != null) {
          jbossJdbcPreparedStatementModel.setCacheAdded(Utils.getDoubleValueFromObject((jsonData.get("PreparedStatementCacheAddCount")).toString()));
        }
        
        if (jsonData.get("PreparedStatementCacheCurrentSize") != null) {
          jbossJdbcPreparedStatementModel.setCurrentSize(Utils.getLongValueFromObject((jsonData.get("PreparedStatementCacheCurrentSize")).toString()));
        }
        
        if (jsonData.get("PreparedStatementCacheDeleteCount") != null) {
          jbossJdbcPreparedStatementModel.setCacheDelete(Utils.getDoubleValueFromObject((jsonData.get("PreparedStatementCacheDeleteCount")).toString()));
        }
        
        if (jsonData.get("PreparedStatementCacheHitCount") != null) {
          jbossJdbcPreparedStatementModel.setCacheHits(Utils.getDoubleValueFromObject((jsonData.get("PreparedStatementCacheHitCount")).toString()));
        }
        
        if (jsonData.get("PreparedStatementCacheMissCount") != null) {
          jbossJdbcPreparedStatementModel.setCacheMisses(Utils.getDoubleValueFromObject((jsonData.get("PreparedStatementCacheMissCount")).toString()));
        }
        
      }catch(Exception e){
        cmonLog.stackTraceLog(className, "parseJdbcDatas", "", "", "Caught Exception", e);
      }
      return jbossJdbcPreparedStatementModel;
    }
    // Any stats type other than the two above yields null, so callers must check the result before
    // use.
    return null;
  }

  /**
   * parseTransJsonData : This function creates the JBossTransactionModel based on a transaction json and returns the same.
   * If parsing fails, the partially filled model is returned.
   * @param : jsonData
   * @return : INSTANCE OF JBossTransactionModel
   */
  public JBossTransactionModel parseTransJsonData(JSONObject jsonData)
  {
    if(cmonLog.debugLevel > CmonLog.TRACE)
      cmonLog.debugLog(className, "parseTransJsonData", "", "", "method called. Transaction json - " + jsonData);

    JBossTransactionModel jbossTransactionModel = null;
    try{
      // Built before any key is read. A null jsonData throws on the first get and is caught, so
      // the caller gets an empty model instead of an exception.
      jbossTransactionModel = new JBossTransactionModel();
      
      if (jsonData.get("number-of-aborted-transactions") != null) {
        jbossTransactionModel.setAbortedTransaction(Utils.getDoubleValueFromObject((jsonData.get("number-of-aborted-transactions")).toString()));
      }
      
      if (jsonData.get("number-of-application-rollbacks") != null) {
        jbossTransactionModel.setAppRollback(Utils.getDoubleValueFromObject((jsonData.get("number-of-application-rollbacks")).toString()));
      }
      
      if (jsonData.get("number-of-committed-transactions") != null) {
        jbossTransactionModel.setCommittedTransaction(Utils.getDoubleValueFromObject((jsonData.get("number-of-committed-transactions")).toString()));
      }
      
      if (jsonData.get("number-of-heuristics") != null) {
        jbossTransactionModel.setHeuristics(Utils.getDoubleValueFromObject((jsonData.get("number-of-heuristics")).toString()));
      }
      
      // The in-flight count is the only transaction field converted as a long; the others are
      // doubles.
      if (jsonData.get("number-of-inflight-transactions") != null) {
        jbossTransactionModel.setInflightTransaction(Utils.getLongValueFromObject((jsonData.get("number-of-inflight-transactions")).toString()));
      }
      
      if (jsonData.get("number-of-nested-transactions") != null) {
        jbossTransactionModel.setNestedTransaction(Utils.getDoubleValueFromObject((jsonData.get("number-of-nested-transactions")).toString()));
      }
      
      if (jsonData.get("number-of-resource-rollbacks") != null) {
        jbossTransactionModel.setResourceRollback(Utils.getDoubleValueFromObject((jsonData.get("number-of-resource-rollbacks")).toString()));
      }
      
      if (jsonData.get("number-of-timed-out-transactions") != null) {
        jbossTransactionModel.setTimedOutTransaction(Utils.getDoubleValueFromObject((jsonData.get("number-of-timed-out-transactions")).toString()));
      }
      
      if (jsonData.get("number-of-transactions") != null) {
        jbossTransactionModel.setTotalTransaction(Utils.getDoubleValueFromObject((jsonData.get("number-of-transactions")).toString()));
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "parseTransJsonData", "", "", "Caught Exception", e);
    }
    // Null only if the constructor itself threw.
    return jbossTransactionModel;
  }
  
  /**
   * parseServiceJsonData : This function creates the JBossServiceModel based on a service json and returns the same.
   * If parsing fails, the model as built so far (possibly null) is returned.
   * @param - jsonData
   * @param - PreviousSampleMap
   * @param - SampleMap
   * @param - interval
   * @return - INSTANCE OF JBossServiceModel
   */
  public JBossServiceModel parseServiceJsonData(JSONObject jsonData, Map<String, Model> previousSampleMap, Map<String, Model> sampleMap, long interval)
  {
    if (cmonLog.debugLevel > CmonLog.TRACE){
      cmonLog.debugLog(className, "parseServiceJsonData", "", "", "method called. Service json - " + jsonData);
    }
    JBossServiceModel sampleModel = null;
    JBossServiceModel previousSampleModel = null;
    try{
      // previousSampleMap may be null. previousSampleModel then stays null and is passed as null
      // to the constructor below.
      if(previousSampleMap != null)
      {
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "parseServiceJsonData", "", "", "Creating Previous Sample Model.");
        // If the stored entry is not a JBossServiceModel, the cast throws and the catch logs it.
        // The method then returns null, because sampleModel is still unset.
        previousSampleModel = (JBossServiceModel) previousSampleMap.get("custom_monitor");
      }
      
      // A model is built only when sampleMap has no "custom_monitor" entry. If one already exists,
      // that model is reused and updated. A null sampleMap ends in the catch.
      if(sampleMap.get("custom_monitor") == null)
      {
        if(cmonLog.debugLevel > CmonLog.TRACE)
          cmonLog.debugLog(className, "parseServiceJsonData", "", "", "Creating Sample Model.");
        // The previous model and interval are handed over only here, at construction. A model
        // reused from sampleMap keeps what it was built with, and these two arguments have no
        // effect on it.
        sampleModel = new JBossServiceModel(previousSampleModel, interval,cmonLog);
      }
      else
      {
        sampleModel = (JBossServiceModel) sampleMap.get("custom_monitor");
      }
    
      // From here on sampleModel is non-null, so a missing key leaves the earlier value in place.
      // With a reused model, that means values set on a prior call survive.
      if (jsonData.get("bytesReceived") != null) {
        sampleModel.setReceviedThroughput(Utils.getLongValueFromObject((jsonData.get("bytesReceived")).toString()));
      }
      
      if (jsonData.get("bytesSent") != null) {
        sampleModel.setTransmittedThroughput(Utils.getLongValueFromObject((jsonData.get("bytesSent")).toString()));
      }
      
      if (jsonData.get("errorCount") != null) {
        sampleModel.setErrors(Utils.getDoubleValueFromObject((jsonData.get("errorCount")).toString()));
      }
      
      if (jsonData.get("max-post-size") != null) {
        sampleModel.setMaxPostSize(Utils.getLongValueFromObject((jsonData.get("max-post-size")).toString()));
      }
      
      if (jsonData.get("max-save-post-size") != null) {
        sampleModel.setMaxSavePostSize(Utils.getLongValueFromObject((jsonData.get("max-save-post-size")).toString()));
      }
      
      if (jsonData.get("maxTime") != null) {
        sampleModel.setMaxTime(Utils.getLongValueFromObject((jsonData.get("maxTime")).toString()));
      }
      
      if (jsonData.get("processingTime") != null) {
        // The raw processingTime value is passed as is to setAvgProcessingTime; this method does
        // no division.
        sampleModel.setAvgProcessingTime(Utils.getLongValueFromObject((jsonData.get("processingTime")).toString()));
      }
      
      if (jsonData.get("requestCount") != null) {
        sampleModel.setRequestCount(Utils.getLongValueFromObject((jsonData.get("requestCount")).toString()));
      }
    }catch(Exception e){
      cmonLog.stackTraceLog(className, "parseServiceJsonData", "", "", "Caught Exception", e);
    }  
    // A newly built model is not stored in sampleMap here; the return value is the only way it
    // reaches the caller.
    return sampleModel;
  }
}

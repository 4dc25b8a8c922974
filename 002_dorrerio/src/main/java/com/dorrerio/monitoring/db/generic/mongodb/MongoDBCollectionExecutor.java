/*
 * Runs the configured find queries against MongoDB and turns each returned document into one row
 * of metric values, stored in the inherited currVecMap under a vector key. setAndExecuteCmd
 * connects, walks every query configuration, lets selectCmdToExceute pick the entry to run, builds
 * an optional filter, and runs it on each database and either on every collection or on one named
 * collection. Each non-empty result goes to parseAndSetData, which extracts every metric, pushes
 * it through the transform chain and stores the row in a MongoDBDataModel. The call succeeds only
 * if at least one row was stored.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import com.mongodb.MongoException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

import monitor.common.CmonLog;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.json.simple.JSONObject;

/*This class is used to execute command on mongodb (where command is a collection command)*/
public class MongoDBCollectionExecutor extends MongoDBExecutor {

  /**
   * Passed as the class tag to every log call in this class.
   */
  private String className = "MongoDBCollectionExecutor";

  /**
   * Returns true only when currVecMap holds at least one row once all configurations are done;
   * MongoException closes the client and is rethrown as a timeout or a fail exception, and any
   * other exception is logged and gives false.
   */
  @Override
  public boolean setAndExecuteCmd() throws Exception {
    String methodName = "setAndExecuteCmd";
    try {
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, methodName, "", "", "Method Called.");

      // Replaced on every call, so rows from an earlier call never carry into this result.
      currVecMap = new HashMap<String, MongoDBDataModel>();

      if (!createConnection())
        return false;

      ArrayList<MongoDBQueryConfiguration> queryConfig = dbConfig.getQueryConfig();

      for (int index = 0; index < queryConfig.size(); index++) {
        MongoDBQueryConfiguration queryConfiguration = queryConfig.get(index);
        ArrayList<MongoDBQueryInfo> queryInfo = queryConfiguration.getQueryInfo();
        ArrayList<MongoDBMetricInfo> metricInfo = queryConfiguration.getMetricInfo();

        // queryExecuteIndex, read right after this call, picks which entry of queryInfo runs for
        // this configuration.
        selectCmdToExceute(queryInfo, metricInfo);

        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, "", "", "queryExecuteIndex - " + queryExecuteIndex);

        // -1 means nothing runs for this configuration and the loop moves on to the next one.
        if (queryExecuteIndex != -1) {
          MongoDBQueryInfo queryInfoObj = queryInfo.get(queryExecuteIndex);
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Query Info - " + queryInfoObj);

          // Entries whose isExecuteEveryTime is false are not run here.
          if (queryInfoObj.isExecuteEveryTime()) {
            JSONObject objFilter;
            Bson doc = null;

            objFilter = null;
            // The filter list is indexed by configProp.getQueryFilterIdx(); with filters [f0, f1]
            // and index 1, f1 is turned into Bson by generateFilter, and with no filters doc stays
            // null.
            if (queryInfoObj.getFilter() != null && queryInfoObj.getFilter().size() > 0)
              objFilter = (JSONObject) queryInfoObj.getFilter().get(configProp.getQueryFilterIdx());

            if (objFilter != null) {
              doc = generateFilter(objFilter);
            }

            if (cmonLog.debugLevel >= CmonLog.DEBUG) {
              cmonLog.debugLog(className, methodName, "", "", "Filter - " + doc);
            }

            // The database list is fetched only when it is empty; if that fetch fails the whole
            // call returns false, even when earlier configurations already stored rows.
            if (configProp.getDatabaseArr().size() <= 0) {
              if (!fetchListOfDatabases())
                return false;
            }
            
            if (cmonLog.debugLevel >= CmonLog.TRACE) {
              cmonLog.debugLog(className, methodName, "", "", "Database List - " + configProp.getDatabaseArr());
            }
            
            if (configProp.getDatabaseArr() != null && configProp.getDatabaseArr().size() > 0) {
              ArrayList<String> databaseList = configProp.getDatabaseArr();

              for (int dbIndex = 0; dbIndex < databaseList.size(); dbIndex++) {
                String database = null;
                database = databaseList.get(dbIndex);
                FindIterable<Document> dbObj = null;

                // An execAt of "collection", matched without case, runs the predefined query on
                // every collection that fetchListOfCollection lists for this database; any other
                // value runs it on the single collection named by getQuery().
                if (queryInfoObj.getExecAt().equalsIgnoreCase(MongoDBConstants.COLLECTION)) {// In case when we have to get results from each collection
                  if (fetchListOfCollection(database)) {
                    for (String col : configProp.getCollectionList()) {
                      dbObj = executeOnCollection(col, queryInfoObj.getPredefinedQuery(), doc, database);
                      if (dbObj != null) {
                        // first() gives null when the result has no documents, so empty results
                        // never reach parsing.
                        if (dbObj.first() != null)
                          parseAndSetData(dbObj, metricInfo);
                      }
                    }
                  }
                } else {// In case when we have one collection on which execution is performed
                  dbObj = executeOnCollection(queryInfoObj.getQuery(), queryInfoObj.getPredefinedQuery(), doc, database);
                  if (dbObj != null) {
                    if (dbObj.first() != null)
                      parseAndSetData(dbObj, metricInfo);
                  }
                }
              }
            }
          }
        }
      }
      // Every configuration and database feeds the same map, so one stored row anywhere is enough
      // for success.
      if (currVecMap != null && currVecMap.size() > 0)
        return true;
      else
        appendErrMsg(MongoDBConstants.NO_DATA);
      return false;
    } catch (MongoException ex) {
      closeMongoClient();
      // ex.toString() starts with the exception class name, so a driver MongoTimeoutException
      // contains "TimeoutException" and becomes a DBTimeoutException.
      if (ex.toString().contains(MongoDBConstants.TIMEOUT_EXCEPTION))
        throw new MongoDBCustomException.DBTimeoutException(ex);
      throw new MongoDBCustomException.DBFailException(ex);
    } catch (Exception ex) {
      cmonLog.errorLog(className, methodName, "", "", "Error in fetching data from collection and parsing the result");
      return false;
    }
  }

  /**
   * Turns each document of the result into one MongoDBDataModel and stores it in currVecMap; an
   * exception stops the remaining documents but keeps rows already stored.
   */
  private void parseAndSetData(FindIterable<Document> dbObj, ArrayList<MongoDBMetricInfo> metricInfoArr) {
    String methodName = "parseAndSetData";

    MongoCursor<Document> cursor = null;
    // Starts at -1 and is raised before use, so the first document gets index 0, the second 1, and
    // so on.
    long vecIndex = -1;

    try {
      cursor = dbObj.iterator();

      while (cursor.hasNext()) {
        Document record = cursor.next();
        vecIndex++;

        MongoDBDataModel dataObj = new MongoDBDataModel(dbConfig.getDataSeperator(), cmonLog, metricInfoArr);
        // The record is serialised to JSON and parsed again; recData is the text form used for key
        // lookups and for MAIN_RESULT.
        JSONObject resDBObj = (JSONObject) parser.parse(record.toJson());
        String recData = resDBObj.toString();

        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, methodName, "", "", "resDBObj = " + resDBObj);

        Object val = null;

        for (MongoDBMetricInfo metricInfoObj : metricInfoArr) {
          // The alternate value serves both as the value when extraction yields null and as
          // setData's fallback.
          String defaultVal = metricInfoObj.getAlternateValue();

          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Metric name - " + metricInfoObj.getDesc()
                + ", Column - " + metricInfoObj.getKey() + ", Destination id - " + metricInfoObj.getDestinationId());

          // Metrics with a key are read from the document; metrics without one are computed from
          // values already stored in this row.
          if (metricInfoObj.getKey() != null && metricInfoObj.getKey().length() > 0) {
            if (!metricInfoObj.getKey().equalsIgnoreCase(MongoDBConstants.MAIN_RESULT)
                && !metricInfoObj.getKey().equalsIgnoreCase(MongoDBConstants.COMMAND)
                && !metricInfoObj.getKey().equalsIgnoreCase(MongoDBConstants.PLAN)) {
              try {
                val = fetchDataFromJson(recData, metricInfoObj.getKey());
              } catch (NoSuchElementException ex) {
                // A missing key is logged only at debug level and left null, so the alternate
                // value is used for it.
                logEvent("Debug", "No data found for key - " + metricInfoObj.getDesc());
                val = null;
              } catch (Exception ex) {
                appendErrMsg("Exception in fetching data for key - " + metricInfoObj.getDesc() + ", Exception - " + ex.getMessage());
                cmonLog.errorLog(className, methodName, "", "", "Exception in fetching data for key - " + metricInfoObj.getDesc());
                val = null;
              }
            } else if (metricInfoObj.getKey().equalsIgnoreCase(MongoDBConstants.COMMAND) || metricInfoObj.getKey().equalsIgnoreCase(MongoDBConstants.PLAN)) {
              // "command" and "execStats" are read from the parsed object by fetchKeyData instead
              // of from the JSON text.
              val = fetchKeyData(resDBObj, metricInfoObj.getKey());
            } else {
              // MAIN_RESULT takes the whole record.
              val = recData;
            }

            // The steps run in a fixed order, so truncation by maxSize applies to the plain text
            // before encoding, and decoding sees the encoded output.
            if (val != null) {
              // Call excludeKey() method to exclude the key.
              val = excludeKey(val, metricInfoObj.getExcludeKey());

              // Call replacePattern() method to replace pattern.
              val = replacePattern(val, metricInfoObj.getReplaceFilter(), metricInfoObj.getReplacePattern());

              // Call mapKeyToValue() method to map the value
              val = mapKeyToValue(String.valueOf(val), metricInfoObj);

              // Call checkAndAppend() method to check append and prepend values
              val = checkAndAppend(String.valueOf(val), metricInfoObj.getAppend());

              // Call replaceCharacters() method to replace the unwanted characters.
              val = replaceCharacters(String.valueOf(val), metricInfoObj.getReplaceBy());

              // Check max size and checkMaxSize() method to truncate.
              val = checkMaxSize(String.valueOf(val), metricInfoObj.getMaxSize());

              // Call encode() method to encode with the configured algorithm.
              val = encode(String.valueOf(val), metricInfoObj.getAlgorithm(), metricInfoObj.isEncode());

              // Call decode() method to decode with the configured algorithm.
              val = decode(String.valueOf(val), metricInfoObj.getAlgorithm(), metricInfoObj.isDecode());

            } else {
              // A null value skips every transform and takes the alternate value as it stands.
              val = defaultVal;
            }
          } else {
            // This function is used to create md5 id
            val = createMD5Id(dataObj.getDataByIndex(metricInfoObj.getConvertToMD5ID()), metricInfoObj);

            // The MD5 id reads the value stored at getConvertToMD5ID(), so that metric must come
            // earlier in metricInfoArr; a ServerName or TSEpochTimeDiff description then overrides
            // the MD5 result.
            if (metricInfoObj.getDesc().equalsIgnoreCase(MongoDBConstants.SERVERNAME))
              val = configProp.getServerName();

            if (metricInfoObj.getDesc().equalsIgnoreCase(MongoDBConstants.TS_SINCE_EPOCH_TIME_DIFF))
              val = String.valueOf(configProp.getTsSinceEpochTime());
          }

          // String.valueOf turns a null into "null", which setData also replaces with the
          // alternate value.
          dataObj.setData(metricInfoObj.getDestinationId(), String.valueOf(val), defaultVal);
        }
        // Get vector on which this data to be filled
        String currVectorStr = generateVector(dbConfig.getVecColID(), dataObj);
        // With a comma separator the record index is appended, so documents with the same vector
        // columns get keys ending in 0, 1, 2 and do not overwrite each other.
        if (dbConfig.getDataSeperator().trim().equals(",")) {
          currVectorStr = currVectorStr + vectorSeperater + vecIndex;

        }
        if (currVectorStr != null) {

          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Vector - " + currVectorStr + ", Data - " + dataObj.printResult());

          // Without the index suffix, a later document with the same vector key replaces the
          // earlier one.
          currVecMap.put(currVectorStr, dataObj);
          
          // Only a single-space separator, matched exactly, passes the key to
          // cm_generic_mongodb_monitor.updateSeqIDMap.
          if(dbConfig.getDataSeperator().equals(" ")) {
            cm_generic_mongodb_monitor.updateSeqIDMap(currVectorStr);
          }
          
        }
        val = null;
      }
    } catch (Exception ex) {
      appendErrMsg("Exception in parsing the result, Exception - " + ex.getMessage());
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing the result - ", ex);
      return;
    } finally {
      // Runs on success and on failure, so the cursor is always closed and parsedResponse is
      // cleared.
      if (cursor != null)
        cursor.close();
      if (parsedResponse != null)
        parsedResponse = null;
    }
  }
}

/*
 * Collects MongoDB monitoring data by running configured database commands and turning each JSON
 * reply into rows keyed by a vector string. setAndExecuteCmd is the entry point: it connects, runs
 * execute-once queries through fetchDBDetails, picks one every-time query by server version, and
 * sends its filter to a single database, to every database, or to every collection. Each reply
 * passes through parseAndSetData, which splits arrays into objects, and parseJsonObj, which builds
 * one MongoDBDataModel per object and stores it in currVecMap. The chosen query index, the
 * database list and the current database and collection names live in shared fields and on
 * configProp, so the call order matters.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

import org.bson.conversions.Bson;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MongoDBRunCmdExecutor extends MongoDBExecutor {
  /**
   * Class name passed to every log call as its tag.
   */
  private String className = "MongoDBRunCmdExecutor";

  @Override
  public boolean setAndExecuteCmd() {
    final String methodName = "setAndExecuteCmd";
    try {
      long startTime = System.currentTimeMillis();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, methodName, "", "", "Method Called. for Host = " + configProp.getHost());
      // A new map is made on each call, so the emptiness check at the end sees only vectors stored
      // in this cycle.
      currVecMap = new HashMap<String, MongoDBDataModel>();

      if (!createConnection())
        return false;

      ArrayList<MongoDBQueryConfiguration> queryConfigArr = dbConfig.getQueryConfig();
      MongoDBQueryConfiguration queryConfig = null;
      MongoDBQueryInfo queryObj = null;
      // runCommand block
      for (int qid = 0; qid < queryConfigArr.size(); qid++) {
        queryConfig = queryConfigArr.get(qid);
        ArrayList<MongoDBQueryInfo> queryInfoArr = queryConfig.getQueryInfo();
        ArrayList<MongoDBMetricInfo> metricInfoArr = queryConfig.getMetricInfo();

        // queryExecuteIndex is a single field, not one per configuration. Once it is set,
        // selection is skipped in every later cycle and for every later configuration, and they
        // all reuse that index.
        if (queryExecuteIndex == -1) {
          for (int i = 0; i < queryInfoArr.size(); i++) {
            queryObj = queryInfoArr.get(i);
            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLogAlways(className, methodName, "", "",
                  "queryExecuteIndex - " + queryExecuteIndex + ", Query Info - " + queryObj);

            // An execute-once entry uses its first filter, or a null command if it has none. It is
            // switched off after a successful fetch, so later passes skip it.
            if (queryObj.isExecuteOnce()) {
              Bson command = null;
              JSONObject filters = null;
              if (queryObj.getFilter() == null || queryObj.getFilter().size() <= 0)
                filters = null;
              else
                filters = (JSONObject) queryObj.getFilter().get(0);

              if (filters != null)
                command = generateFilter(filters);
              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLogAlways(className, methodName, "", "", "Command - " + command);
              
              long time = System.currentTimeMillis();

              // A failed server-details fetch ends the whole cycle with false, before any other
              // configuration runs.
              if (!fetchDBDetails(command, metricInfoArr)) {
                cmonLog.errorLog(className, methodName, "", "", "Error in getting server details data");
                return false;
              }
              
              long diff = System.currentTimeMillis() - time;
              cmonLog.debugLogAlways(className, methodName, "", "", "Time taken in fetchDBDetails for host and version = " + diff + "  for host = " + this.configProp.getHost());

              queryObj.setExecuteOnce(false);
            } else {
              // This breaks only after version 0 has already picked an earlier every-time entry.
              // Execute-once entries between the two still run.
              if (queryExecuteIndex != -1 && queryObj.isExecuteEveryTime()) {
                break;
              } else if (queryObj.isExecuteEveryTime()) {
                // Case for discarding version ; handling default configuration
                if (configProp.getVersion() == 0) {
                  // Version 0 selects the first every-time entry, whatever position it has.
                  queryExecuteIndex = i;
                } else if (configProp.getVersion() != -123456789L) {
                  // A maxVer of 0 means no upper bound. For example, version 5 matches minVer 4
                  // with maxVer 0, but not minVer 3 with maxVer 4.
                  if (queryObj.getMaxVer() == 0) {
                    if (configProp.getVersion() >= queryObj.getMinVer()) {
                      queryExecuteIndex = i;
                      break;
                    }
                  } else if (configProp.getVersion() >= queryObj.getMinVer() && configProp.getVersion() <= queryObj.getMaxVer()) {
                    queryExecuteIndex = i;
                    break;
                  }
                }
              }
            }
          }// end of loop on Query Info
        }

        if (cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLogAlways(className, methodName, "", "", "queryExecuteIndex - " + queryExecuteIndex);
        if (queryExecuteIndex != -1) {
          queryObj = queryInfoArr.get(queryExecuteIndex);
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, methodName, "", "", "Query Info - " + queryObj);

          // Unlike the execute-once path, the filter here is taken at configProp's filter index
          // rather than at position 0. With no filters, nothing runs.
          if (queryObj.isExecuteEveryTime()) {
            JSONObject filters = null;
            if (queryObj.getFilter() != null && queryObj.getFilter().size() > 0)
              filters = (JSONObject) queryObj.getFilter().get(this.configProp.getQueryFilterIdx());

            if (filters != null) {
              long time;
              // execAt picks the scope. "collection" fans out per collection, "database" fans out
              // per database, and any other value runs once against the auth database.
              if (queryObj.getExecAt().equalsIgnoreCase("collection")) {
                time = System.currentTimeMillis();

                runCommandOnCollection(filters, metricInfoArr, queryConfig);

                long diff = System.currentTimeMillis() - time;
                cmonLog.debugLogAlways(className, methodName, "", "", "Overall Time taken in runCommandOnCollection = " + diff + "  for host = " + this.configProp.getHost());

              } else if (queryObj.getExecAt().equalsIgnoreCase("database")) {
                time = System.currentTimeMillis();

                runCommandOnDB(filters, metricInfoArr, queryConfig);

                long diff = System.currentTimeMillis() - time;
                cmonLog.debugLogAlways(className, methodName, "", "", "Overall Time taken in runCommandOnDB = " + diff + "  for host = " + this.configProp.getHost());
              } else {
                time = System.currentTimeMillis();

                // Only a JSONObject reply is parsed. A null reply or a reply of any other type
                // adds no data.
                MongoDatabase database = mongoClient.getDatabase(configProp.getAuthDatabase());
                Bson command = generateFilter(filters);
                long subTime = System.currentTimeMillis();
                Object response = runCommand(command, database);
                long subTimeDiff = System.currentTimeMillis() - subTime;
                cmonLog.debugLogAlways(className, methodName, "", "", "Time taken in getting response from generic runCommand = " + subTimeDiff + "  for host = " + this.configProp.getHost());

                
                if (response != null) {
                  if (response instanceof JSONObject)
                    parseAndSetData((JSONObject) response, metricInfoArr, queryConfig);
                }
                
                long diff = System.currentTimeMillis() - time;
                cmonLog.debugLogAlways(className, methodName, "", "", "Overall Time taken in generic runCommand = " + diff + "  for host = " + this.configProp.getHost());
              }
            }
          }
        }
      } // end of outer loop

      long diff = System.currentTimeMillis() - startTime;
      cmonLog.debugLogAlways(className, methodName, "", "", "Time taken = " + diff + "  for host = " + this.configProp.getHost());

      // The cycle reports failure when no vector was stored, even if every command ran.
      if(!(currVecMap != null && currVecMap.size() > 0))
        return false;
      
      return true;

    } catch (Exception e) {
      // Any exception from the helpers also lands here and ends the cycle with false.
      cmonLog.errorLog(className, methodName, "", "", "Error in fetching data from collection and parsing the result");
    }
    return false;
  }

  private void parseAndSetData(Object result, ArrayList<MongoDBMetricInfo> metricInfoArr, MongoDBQueryConfiguration queryConfig) {
    final String methodName = "parseAndSetData";
    try {
      long startTime = System.currentTimeMillis();

      int index = 0;
      // The reply is re-parsed from its text and narrowed to the configured key. For example, key
      // "databases" on {"databases":[{...},{...}]} yields a two-element array.
      if (queryConfig.getMetricSrcInfo() != null)
        result = ((JSONObject) new JSONParser().parse(result.toString())).get(queryConfig.getMetricSrcInfo().getKey());
      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, methodName, "", "", "result class type = " + result.getClass());

      // When the source type says JSONArray, the value is parsed as an array even if it arrived as
      // another type. A value that is not an array text then fails, and the catch below logs it.
      if ((queryConfig.getMetricSrcInfo() != null && queryConfig.getMetricSrcInfo().getType().equalsIgnoreCase("JSONArray")) || result instanceof JSONArray) {
        JSONArray jsonArray = (JSONArray) parser.parse(result.toString());
        for (int j = 0; j < jsonArray.size(); j++) {

          // The array position j becomes the row index, so skipped non-object elements still use
          // up their position.
          if (jsonArray.get(j) instanceof JSONObject)
            parseJsonObj((JSONObject) jsonArray.get(j), metricInfoArr, j);
        }
      } else if (result instanceof JSONObject)
        parseJsonObj((JSONObject) result, metricInfoArr, index);

      long diff = System.currentTimeMillis() - startTime;
      cmonLog.debugLogAlways(className, methodName, "", "", "Time taken = " + diff + "  for host = " + this.configProp.getHost());
    } catch (Exception e) {
      cmonLog.errorLog(className, methodName, "", "", "Exception in parsing the result - " + e);
    }
  }

  private void parseJsonObj(JSONObject result, ArrayList<MongoDBMetricInfo> metricInfoArr, int index) {
    final String methodName = "parseJsonObj";
    String data = null;
    try {
      long startTime = System.currentTimeMillis();
      // Each object gets its own model. Values are set in metric order, so later metrics can read
      // earlier ones by index.
      MongoDBDataModel model = new MongoDBDataModel(dbConfig.getDataSeperator(), cmonLog, metricInfoArr);
      MongoDBMetricInfo metricInfo = null;
      Object resultObj = null;
      String altValue = null;
      long diff = 0;

      // The object is serialised once and reused for every key lookup in the loop.
      String actualResult = result.toString();
      for (int i = 0; i < metricInfoArr.size(); i++) {
        metricInfo = metricInfoArr.get(i);
        altValue = metricInfo.getAlternateValue();

        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLogAlways(className, methodName, "", "", "Actual Result = " + actualResult);
        if (cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLogAlways(className, methodName, "", "",
              "Metric name - " + metricInfo.getDesc() + ", Column - " + metricInfo.getKey() + ", Destination id - "
                  + metricInfo.getDestinationId());

        // "MainResult" keeps the whole object text, "command" reads the key directly from the
        // object, and any other key is looked up in the serialised text. A lookup that throws
        // falls back to the alternate value.
        if (metricInfo.getKey() != null && metricInfo.getKey().length() > 0) {
          if (!metricInfo.getKey().equalsIgnoreCase("MainResult") && !metricInfo.getKey().equalsIgnoreCase("command")) {
            try {
              long start = System.currentTimeMillis();

              resultObj = fetchDataFromJson(actualResult, metricInfo.getKey(), metricInfo);

              diff = System.currentTimeMillis() - start;
              cmonLog.debugLogAlways(className, methodName, "", "", "Time taken in fetchDataFromJson = " + diff + " , for key = " + metricInfo.getKey() + " , for host = " + this.configProp.getHost());
            } catch (Exception e) {
              cmonLog.errorLog(className, methodName, "", "", "Exception - " + e);
              resultObj = altValue;
            }
          } else if (metricInfo.getKey().equalsIgnoreCase("command")) {
            try {
              long start = System.currentTimeMillis();

              resultObj = fetchKeyData(result, metricInfo.getKey());
              
              diff = System.currentTimeMillis() - start;
              cmonLog.debugLogAlways(className, methodName, "", "", "Time taken in fetchKeyData = " + diff + " , for key = " + metricInfo.getKey() + " , for host = " + this.configProp.getHost());
            } catch (Exception e) {
              cmonLog.errorLog(className, methodName, "", "", "Exception - " + e);
              resultObj = altValue;
            }
          } else {
            resultObj = actualResult;
          }
          if (resultObj != null) {
            // The order is fixed: map the value, exclude keys, apply the replace pattern, append,
            // replace characters, then cap the size. After that the value is encoded and then
            // decoded, each step applying only as the metric's settings say.
            data = String.valueOf(checkMaxSize(
                replaceCharacters(String.valueOf(checkAndAppend(String.valueOf(replacePattern(
                    excludeKey(mapKeyToValue(String.valueOf(resultObj), metricInfo),
                        metricInfo.getExcludeKey()), metricInfo.getReplaceFilter(), metricInfo.getReplacePattern())),
                    metricInfo.getAppend())),
                metricInfo.getReplaceBy()), metricInfo.getMaxSize()));
            data = String.valueOf(encode(data, metricInfo.getAlgorithm(), metricInfo.isEncode()));
            resultObj = decode(data, metricInfo.getAlgorithm(), metricInfo.isDecode());
          } else
            resultObj = altValue;
        } else // metrics without a key are filled from fixed values
        {
          // Keyless metrics take an MD5 id built from a value already set in the model, so the
          // source metric must come earlier in metricInfoArr. ServerName and TSEpochTimeDiff
          // override that id with fixed configuration values.
          resultObj = createMD5Id(model.getDataByIndex(metricInfo.getConvertToMD5ID()), metricInfo);

          if (metricInfo.getDesc().equalsIgnoreCase("ServerName"))
            resultObj = configProp.getServerName();

          // time since epoch
          if (metricInfo.getDesc().equalsIgnoreCase("TSEpochTimeDiff"))
            resultObj = String.valueOf(configProp.getTsSinceEpochTime());
        }
        // A NaN server name is only logged. It is still stored below.
        if (metricInfo.getDesc().equalsIgnoreCase("ServerName")) {
          if (resultObj.toString().equalsIgnoreCase("NaN")) {
            cmonLog.debugLogAlways(className, methodName, "", "", "Servername = " + resultObj);
          }
        }

        // If both the value and the alternate are null, toString throws here. The catch then drops
        // this whole object and stores no vector.
        model.setData(metricInfo.getDestinationId(), resultObj.toString(), altValue);
      }
      String vector = generateVector(dbConfig.getVecColID(), model);
      // With a comma separator, the row index is appended so that array elements producing the
      // same vector get separate keys.
      if (dbConfig.getDataSeperator().trim().equals(","))
        vector = vector + vectorSeperater + index;

      if (vector != null) {
        // Filter DB data if custom database list is to be used for monitoring
        if (!(configProp.getDatabaseArr() != null && configProp.getDatabaseArr().size() <= 0)) {
          for (String dbName : configProp.getDatabaseArr()) {
            if (!(vector.indexOf(dbName) > -1))
              continue;

            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLogAlways(className, methodName, "", "", "Vector - " + vector + ", Data - " + model.printResult());
            // A vector that contains several listed names is put again under the same key, and
            // updateSeqIDMap runs once per match.
            currVecMap.put(vector, model);
            // updateSeqIDMap runs only when the separator is exactly a single space, with no
            // trimming.
            if (dbConfig.getDataSeperator().equals(" "))
              updateSeqIDMap(vector);
          }
        } else {
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, methodName, "", "", "Vector - " + vector + ", Data - " + model.printResult());
          currVecMap.put(vector, model);
          if (dbConfig.getDataSeperator().equals(" "))
            updateSeqIDMap(vector);
        }
      }

      diff = System.currentTimeMillis() - startTime;
      cmonLog.debugLogAlways(className, methodName, "", "", "Overall Time taken = " + diff + "  for host = " + this.configProp.getHost());
    } catch (Exception e) {
      cmonLog.errorLog(className, methodName, "", "", "Error " + e);
    } finally {
      // The shared parsed response is cleared after every object, whether parsing succeeded or
      // failed.
      if (parsedResponse != null)
        parsedResponse = null;
    }
  }

  
  /*
   * This method is used to run command on each database
   */
  protected void runCommandOnDB(JSONObject filters, ArrayList<MongoDBMetricInfo> metricInfoArr, MongoDBQueryConfiguration queryConfig) {
    // Runs the same command in each database. The list comes from configProp, or is fetched when
    // empty.
    final String methodName = "runCommandOnDB";
    try {
      // If database array list already contains data then monitoring should be performed
      // on the same else it should be fetched using the query
      if (configProp.getDatabaseArr() != null && configProp.getDatabaseArr().size() > 0)
        customDBListFlag = true;
      else {
        // The flag records that the list was fetched, so the finally block can empty it. The next
        // call then fetches a fresh list instead of treating it as a custom one.
        customDBListFlag = false;
        // fetching the database list
        if (!fetchListOfDatabases())
          return;
      }

      // This same list is the one parseJsonObj matches vectors against, so during this loop only
      // vectors containing one of these names are stored.
      ArrayList<String> databaseArr = configProp.getDatabaseArr();

      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, methodName, "", "", "DatabaseList - " + databaseArr);

      Bson command = null;
      Object response = null;
      for (int i = 0; i < databaseArr.size(); i++) {
        // The filter is converted again for each database instead of once before the loop.
        command = generateFilter(filters);
        MongoDatabase db = mongoClient.getDatabase(databaseArr.get(i));

        response = runCommand(command, db);

        if (response != null) {
          // The database name is set before parsing, so the name current during parseAndSetData is
          // this database's.
          configProp.setVecDBName(databaseArr.get(i));
          if (response instanceof JSONObject)
            parseAndSetData((JSONObject) response, metricInfoArr, queryConfig);
        }
      }
    } catch (Exception e) {
      // Any exception stops the loop, so the databases after the failing one are not queried in
      // this cycle.
      cmonLog.errorLog(className, methodName, "", "", "Error in executing command on database [ " + filters + "] - " + e);
    } finally {
      if (!customDBListFlag)
        configProp.getDatabaseArr().clear();
    }
  }

  /**
   * Runs the filter once per collection in each database. The filter text is a template with
   * ${DATABASE} and ${COLLECTION} placeholders.
   */
  protected void runCommandOnCollection(JSONObject filters, ArrayList<MongoDBMetricInfo> metricInfoArr, MongoDBQueryConfiguration queryConfig) {
    final String methodName = "runCommandOnCollection";
    try {
      // If database array list already contains data then monitoring should be performed
      // on the same else it should be fetched using the query
      if (configProp.getDatabaseArr() != null && configProp.getDatabaseArr().size() > 0)
        customDBListFlag = true;
      else {
        // The flag marks a fetched list so that finally empties it, as runCommandOnDB also does.
        customDBListFlag = false;
        // If the database list is not provided then fetch list of databases
        if (!fetchListOfDatabases())
          return;
      }
      ArrayList<String> databaseArr = configProp.getDatabaseArr();

      if (cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLogAlways(className, methodName, "", "", "DatabaseList - " + databaseArr);

      String command = null;
      Bson updatedCommand = null;
      Object response = null;
      MongoDatabase db = null;

      for (int i = 0; i < databaseArr.size(); i++) {
        // This method will fetch the list of collection for particular database
        if (!fetchListOfCollection(databaseArr.get(i)))
          continue;
        // fetchListOfCollection refills configProp's collection list for this database. A database
        // whose fetch fails is skipped.
        for (String collectionName : configProp.getCollectionList()) {
          // Names are JSON-escaped so quotes in them keep the text valid JSON. For example,
          // {"collStats":"${COLLECTION}"} with collection orders becomes {"collStats":"orders"}.
          command = filters.toString().replace("${COLLECTION}", JSONObject.escape(collectionName)).replace("${DATABASE}", JSONObject.escape(databaseArr.get(i)));
          updatedCommand = generateFilter((JSONObject) parser.parse(command));
          db = mongoClient.getDatabase(databaseArr.get(i));
          response = runCommand(updatedCommand, db);

          if (response != null) {
            // Both names are set before parsing, so parsing sees the current database and
            // collection.
            configProp.setVecDBName(databaseArr.get(i));
            configProp.setVecCollectionName(collectionName);
            if (response instanceof JSONObject)
              parseAndSetData((JSONObject) response, metricInfoArr, queryConfig);
          }
        }
      }
    } catch (Exception e) {
      // The catch sits outside both loops, so one failing collection skips every remaining
      // collection and database.
      cmonLog.errorLog(className, methodName, "", "", "Error in executing command [ " + filters + "] - " + e);
    } finally {
      if (!customDBListFlag)
        configProp.getDatabaseArr().clear();
    }
  }
}

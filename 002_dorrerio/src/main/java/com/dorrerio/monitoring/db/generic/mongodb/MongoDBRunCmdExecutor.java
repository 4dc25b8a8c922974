/*
 * Runs the configured MongoDB commands and turns each response into per-vector data models that
 * are collected in currVecMap. setAndExecuteCmd opens a connection and walks every query
 * configuration, letting selectCmdToExceute set queryExecuteIndex to choose the query. It then
 * runs that query on every collection, on every database, or once on the auth database. Each JSON
 * response goes through parseAndSetData, which unwraps and splits it, and then parseJsonObj, which
 * builds one model per JSON object. State is shared through inherited fields: currVecMap,
 * configProp's database list and vector names, customDBListFlag and parser.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

import monitor.common.CmonLog;

import org.bson.conversions.Bson;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MongoDBRunCmdExecutor extends MongoDBExecutor
{
  /**
   * Tag passed to every log call so its lines can be traced to this executor.
   */
  private String className = "MongoDBRunCmdExecutor";

  /**
   * Returns true only when at least one vector was collected. A MongoException closes the client
   * and is rethrown as a timeout or a failure exception. Any other exception is logged, recorded
   * through appendErrMsg and turned into a false return.
   */
  public boolean setAndExecuteCmd() throws Exception
  {
    String methodName = "setAndExecuteCmd";
    try
    {
      long startTime = System.currentTimeMillis();
      if (cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLog(className, methodName, "", "", "Method Called. for Host = " + configProp.getHost());
      // A fresh map on each call, so vectors from an earlier run never count toward this run's
      // result.
      currVecMap = new HashMap<String, MongoDBDataModel>();
      if (!createConnection())
        return false;

      ArrayList<MongoDBQueryConfiguration> queryConfig = dbConfig.getQueryConfig();
      for (int i = 0; i < queryConfig.size(); i++)
      {
        MongoDBQueryConfiguration configuration = queryConfig.get(i);
        ArrayList<MongoDBQueryInfo> queryInfo = configuration.getQueryInfo();
        ArrayList<MongoDBMetricInfo> metricInfo = configuration.getMetricInfo();
        // After this call, queryExecuteIndex holds the chosen query's position in queryInfo; -1
        // means this configuration runs nothing this time.
        selectCmdToExceute(queryInfo, metricInfo);

        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, methodName, "", "", "queryExecuteIndex - " + queryExecuteIndex);
        if (queryExecuteIndex != -1)
        {
          MongoDBQueryInfo info = queryInfo.get(queryExecuteIndex);
          if(cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Query Info - " + info);
          // Queries not flagged to execute every time are skipped entirely by this method.
          if (info.isExecuteEveryTime())
          {
            JSONObject object = null;
            // The filter is picked by configProp's query filter index. An index past the end of
            // the list throws and ends the whole run through the general catch below.
            if (info.getFilter() != null && info.getFilter().size() > 0)
              object = info.getFilter().get(configProp.getQueryFilterIdx());

            long dbStartTime;  
            if (object != null)
            {
              // execAt is matched case-insensitively. "collection" repeats the command per
              // collection of each database, "database" repeats it per database, and any other
              // value runs it once against the auth database.
              if (info.getExecAt().equalsIgnoreCase("collection"))
              {
                dbStartTime = System.currentTimeMillis();
                runCommandOnCollection(object, metricInfo, configuration);
                long dbTotalTime = (System.currentTimeMillis() - dbStartTime);
                if(cmonLog.debugLevel >= CmonLog.TRACE)
                  cmonLog.debugLog(className, methodName, "", "", "Overall Time taken in runCommandOnCollection = " + dbTotalTime + "  for host = " + configProp.getHost());
              }
              else if (info.getExecAt().equalsIgnoreCase("database"))
              {
                dbStartTime = System.currentTimeMillis();
                  runCommandOnDB(object, metricInfo, configuration);
                long dbTotalTime = (System.currentTimeMillis() - dbStartTime);
                if(cmonLog.debugLevel >= CmonLog.TRACE)
                  cmonLog.debugLog(className, methodName, "", "", "Overall Time taken in runCommandOnDB = " + dbTotalTime + "  for host = " + configProp.getHost());
              }
              else
              {

                dbStartTime = System.currentTimeMillis();
                MongoDatabase database = mongoClient.getDatabase(configProp.getAuthDatabase());
                Bson bson = generateFilter(object);
                
                long dbStartTime1 = System.currentTimeMillis();
                Object response = runCommand(bson, database);
                long dbTotalTime1 = (System.currentTimeMillis() - dbStartTime1);
                if(cmonLog.debugLevel >= CmonLog.TRACE)
                  cmonLog.debugLog(className, methodName, "", "", "Time taken in getting response from generic runCommand = "+ dbTotalTime1 + "  for host = " + configProp.getHost());
                
                // Only JSONObject responses are parsed; a response of any other type adds no
                // vectors.
                if (response != null && response instanceof JSONObject)
                  parseAndSetData((JSONObject) response, metricInfo, configuration);
                long dbTotalTime = (System.currentTimeMillis() - dbStartTime);
                if(cmonLog.debugLevel >= CmonLog.TRACE)
                  cmonLog.debugLog(className, methodName, "", "", "Overall Time taken in generic runCommand = " + dbTotalTime + "  for host = " + configProp.getHost());
              }
            }
          }
        }
      }
      long EndTime = System.currentTimeMillis() - startTime;
      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, methodName, "", "", "Time taken = " + EndTime + "  for host = " + configProp.getHost());
      // "No Data" is recorded even when every command ran without error but produced no vector.
      if (currVecMap != null && currVecMap.size() > 0)
      {
        return true;
      }
      else
      {
        appendErrMsg("No Data");
        return false;
      }
    }
    catch (MongoException ex)
    {
      closeMongoClient();
      // A timeout is detected only by the text of the exception's string form.
      if (ex.toString().contains("TimeoutException"))
      {
        throw  new MongoDBCustomException.DBTimeoutException(ex);
      }
      else
        throw new MongoDBCustomException.DBFailException(ex);
    }
    catch (Exception e)
    {
      cmonLog.errorLog(className, methodName, "", "", "Error in fetching data from collection and parsing the result");
      appendErrMsg("Exception in fetching data from collection and parsing the result, Exception - " + e.getMessage());
      return false;
    }
  }

  /**
   * Parse errors are recorded and swallowed, so the remaining configurations still run. When
   * metric source info is present, the result is re-parsed and replaced by the value under its
   * key. An array is split into its JSONObject elements, each parsed with its index; a plain
   * object is parsed with index 0.
   */
  private void parseAndSetData(Object result, ArrayList<MongoDBMetricInfo> metricInfo, MongoDBQueryConfiguration configuration)
  {
    String methodName = "parseAndSetData";
    try
    {
      long startTime = System.currentTimeMillis();
      // Starts at 0 and is passed as the index of a single-object result before being reused for
      // elapsed time.
      int EndTime = 0;
      if (configuration.getMetricSrcInfo() != null)
      {
        JSONObject jResult = (JSONObject) (new JSONParser()).parse(result.toString());
        result = jResult.get(configuration.getMetricSrcInfo().getKey());
      }

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, "", "", "result class type = " + result.getClass());

      // A declared source type of "JSONArray" forces the array path even when the value isn't a
      // JSONArray instance. If its text is not a JSON array, the cast throws and the catch below
      // records it.
      if ((configuration.getMetricSrcInfo() != null && configuration.getMetricSrcInfo().getType().equalsIgnoreCase("JSONArray")) || result instanceof JSONArray)
      {
        JSONArray array = (JSONArray) parser.parse(result.toString());
        for (int i = 0; i < array.size(); i++)
        {
          // Non-object elements such as numbers or strings are skipped, but their indexes still
          // advance, so later elements keep their positions.
          if (array.get(i) instanceof JSONObject)
            parseJsonObj((JSONObject) array.get(i), metricInfo, i);
        }
      }
      else if (result instanceof JSONObject)
      {
        parseJsonObj((JSONObject) result, metricInfo, EndTime);
      }
      EndTime = (int) (System.currentTimeMillis() - startTime);
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, "", "", "Time taken = " + EndTime + "  for host = " + configProp.getHost());
    }
    catch (Exception ex)
    {
      appendErrMsg("Exception in parsing the result, Exception - " + ex.getMessage());
      cmonLog.errorLog(className, methodName, "", "", "Exception in parsing the result - " + ex);
    }
  }

  /**
   * The EndTime parameter carries the element index from parseAndSetData, not a time. It is
   * appended to the vector name when the separator is a comma.
   */
  private void parseJsonObj(JSONObject jObject, ArrayList<MongoDBMetricInfo> metricInfo, int EndTime)
  {
    String methodName = "parseJsonObj";
    Object value = null;
    try
    {
      long startTime = System.currentTimeMillis();
      // One model per JSON object, filled in metricInfo order, so later metrics can read values
      // set by earlier ones.
      MongoDBDataModel model = new MongoDBDataModel(dbConfig.getDataSeperator(), cmonLog, metricInfo);
      String data = jObject.toString();
      String alternateValue ;
      
      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, methodName, "", "", "Actual Result = " + data);
                              
      for (MongoDBMetricInfo info : metricInfo)
      {
        alternateValue = info.getAlternateValue();
        
        if(cmonLog.debugLevel >= CmonLog.TRACE)
          cmonLog.debugLog(className, methodName, "", "", "Metric name - " + info.getDesc() + ", Column - " + info.getKey() + ", Destination id - " + info.getDestinationId());
         
        if (info.getKey() != null && info.getKey().length() > 0)
        {
          // A "command" key is read directly with fetchKeyData. "MainResult" triggers no lookup at
          // all in this branch.
          if (info.getKey().equalsIgnoreCase("MainResult") || info.getKey().equalsIgnoreCase("command"))
          {
            if (info.getKey().equalsIgnoreCase("command"))
            {
              long tt = System.currentTimeMillis();
              value = fetchKeyData(jObject, info.getKey());
              long tt2 = System.currentTimeMillis() - tt;
              if(cmonLog.debugLevel >= CmonLog.TRACE)
                cmonLog.debugLog(className, methodName, "", "", "Time taken in fetchKeyData = " + tt2 + " , for key = " + info.getKey() + " , for host = " + configProp.getHost());              
            }
          }
          else
          {
            long tt = System.currentTimeMillis();
            try
            {
              // Other keys are searched in the serialized text of the object.
              // NoSuchElementException means the key is absent and is logged only at debug. Both
              // that and any other failure leave value null, so the alternate value is used.
              value = fetchDataFromJson(data, info.getKey());
            }
            catch (NoSuchElementException e)
            {
              logEvent("Debug", "No data found for key - " + info.getDesc());
              value = null;
            }
            catch (Exception e)
            {
              appendErrMsg("Exception in fetching data for key - " + info.getDesc() + ", Exception - " + e.getMessage());
              cmonLog.errorLog(className, methodName, "", "", "Exception in fetching data for key - " + info.getDesc());
              value = null;
            }
            long tt2 = System.currentTimeMillis() - tt;
            if(cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLog(className, methodName, "", "", "Time taken in fetchDataFromJson = " + tt2 + " , for key = " + info.getKey() + " , for host = " + configProp.getHost());
          }
          
          // The chain runs in a fixed order: map to a value, exclude the key, replace the pattern,
          // append, replace characters, cap the size, encode, decode. Reordering it changes the
          // output; for example, capping before appending would let the appended text exceed the
          // maximum size.
          if (value != null)
          {            
            String dataString = mapKeyToValue(String.valueOf(value), info);
            dataString = excludeKey(dataString, info.getExcludeKey());
            dataString = String.valueOf(replacePattern(dataString, info.getReplaceFilter(), info.getReplacePattern()));
            dataString = String.valueOf(checkAndAppend(dataString, info.getAppend()));
            dataString = replaceCharacters(dataString, info.getReplaceBy());
            dataString = String.valueOf(checkMaxSize(dataString, info.getMaxSize()));
            dataString = String.valueOf(encode(dataString, info.getAlgorithm(), info.isEncode()));
            value = decode(dataString, info.getAlgorithm(), info.isDecode());
          }
          else
            value = alternateValue;
          
        }
        else 
        {
          // With no key, the value is an MD5 id built from the model data already stored at index
          // convertToMD5ID, so the source metric must come earlier in metricInfo. The descs
          // "ServerName" and "TSEpochTimeDiff" then override it with values from configProp.
          value = createMD5Id(model.getDataByIndex(info.getConvertToMD5ID()), info);
          if(info.getDesc().equalsIgnoreCase("ServerName"))
            value = configProp.getServerName();
          if(info.getDesc().equalsIgnoreCase("TSEpochTimeDiff"))
            value = String.valueOf(configProp.getTsSinceEpochTime());
        }
        
        // value must be non-null here; otherwise toString throws and the outer catch drops this
        // whole object.
        model.setData(info.getDestinationId(), value.toString(), alternateValue);
      }
      // With a comma separator the element index keeps array elements apart. For example, element
      // 2 of vector "x" becomes "x" + vectorSeperater + "2".
      String vecName = generateVector(dbConfig.getVecColID(), model);
      if(vecName != null && dbConfig.getDataSeperator().trim().equals(","))
          vecName= vecName+vectorSeperater+ EndTime;
      if (vecName != null)
      {
        // An empty database list stores every vector. A non-empty list stores only vectors whose
        // name contains one of the listed database names, and this includes a list that
        // runCommandOnDB or runCommandOnCollection just fetched.
        if (configProp.getDatabaseArr() != null && configProp.getDatabaseArr().size() <= 0)
        {
          if(cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLog(className, methodName, "", "", "Vector - " + vecName + ", Data - " + model.printResult());
          currVecMap.put(vecName, model);
          // The sequence id map is updated only when the data separator is a single space.
          if(dbConfig.getDataSeperator().equals(" "))
            cm_generic_mongodb_monitor.updateSeqIDMap(vecName);
        }
        else
        {
          for (String DBName : configProp.getDatabaseArr())
          {
            if (vecName.indexOf(DBName) > -1)
            {
              if(cmonLog.debugLevel >= CmonLog.TRACE)
                cmonLog.debugLog(className, methodName, "", "", "Vector - " + vecName + ", Data - " + model.printResult());
              currVecMap.put(vecName, model);
              if(dbConfig.getDataSeperator().equals(" "))
                cm_generic_mongodb_monitor.updateSeqIDMap(vecName);
            }
          }
        }
      }
      EndTime = (int) (System.currentTimeMillis() - startTime);
      if(cmonLog.debugLevel >= CmonLog.TRACE)
        cmonLog.debugLog(className, methodName, "", "", "Overall Time taken = " + EndTime + "  for host = " + configProp.getHost());
    } 
    catch (Exception ex)
    {
      appendErrMsg("Exception in parse json object - " + ex.getMessage());
      cmonLog.errorLog(className, methodName, "", "", "Error " + ex);
    } 
    finally 
    {
      // Cleared after each object so the next call does not see a parsed response left over from
      // this one.
      if(parsedResponse != null)
        parsedResponse = null;
      
      value = null;
    }
  }
  
 /**
  * A non-empty configured database list is used as is. Otherwise fetchListOfDatabases fills
  * configProp's list, which is read back below and cleared in finally so the next call fetches it
  * again. Failures are logged and rethrown to setAndExecuteCmd, which turns MongoException into
  * its custom exceptions.
  */
 protected void runCommandOnDB(JSONObject cmdObject, ArrayList<MongoDBMetricInfo> metricInfo, MongoDBQueryConfiguration configuration) throws Exception {
    String methodName = "runCommandOnDB";

    ArrayList<String> databaseList;
    try {
      if (configProp.getDatabaseArr() != null && configProp.getDatabaseArr().size() > 0) {
        customDBListFlag = true;
      } else {
        customDBListFlag = false;
        if (!fetchListOfDatabases())
          return;
      }
      databaseList = configProp.getDatabaseArr();

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, "", "", "DatabaseList - " + databaseList);

      for (int i = 0; i < databaseList.size(); i++) {
        String databaseName = databaseList.get(i);
        // The filter is rebuilt from the same command object for each database.
        Bson bson = generateFilter(cmdObject);
        Object response = runCommand(bson, mongoClient.getDatabase(databaseName));

        if(response != null) {
          // The database name is set before parsing, so vector generation and filtering see the
          // database that produced this response.
          configProp.setVecDBName(databaseName);

          if (response instanceof JSONObject) {
            parseAndSetData((JSONObject) response, metricInfo, configuration);
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.errorLog(className, methodName, "", "", "Error in executing command on database [ " + cmdObject + "] - " + ex);
      throw ex;
    } finally {
      // Only a fetched list is cleared; a configured list is kept for later runs.
      if (!customDBListFlag) configProp.getDatabaseArr().clear();
    } 
  }
  
 /**
  * Placeholders are replaced in the command's text with JSON-escaped names, and the text is parsed
  * again. For example, {"collStats":"${COLLECTION}"} for collection orders becomes
  * {"collStats":"orders"}. Databases whose collection list cannot be fetched are skipped. The list
  * handling and cleanup follow runCommandOnDB.
  */
 protected void runCommandOnCollection(JSONObject cmdObject, ArrayList<MongoDBMetricInfo> metricInfo, MongoDBQueryConfiguration configuration) throws Exception {
    String methodName = "runCommandOnCollection";

    ArrayList<String> databaseList;
    try {
      if (configProp.getDatabaseArr() != null && configProp.getDatabaseArr().size() > 0) {
        customDBListFlag = true;
      } else {
        customDBListFlag = false;
        if (!fetchListOfDatabases())
          return;
      }
      databaseList = configProp.getDatabaseArr();

      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, methodName, "", "", "DatabaseList - " + databaseList);

      for (int i = 0; i < databaseList.size(); i++) {
        String databaseName = databaseList.get(i);

        if (fetchListOfCollection(databaseName)) {
          // configProp's collection list is refilled by fetchListOfCollection for each database,
          // so it must be read right after that call.
          ArrayList<String> collectionList = configProp.getCollectionList();

          for (String collectionName : collectionList) {            
            String collectionJson = cmdObject.toString().replace("${COLLECTION}", JSONObject.escape(collectionName)).replace("${DATABASE}", JSONObject.escape(databaseName));

            Bson bson = generateFilter((JSONObject) parser.parse(collectionJson));

            Object response = runCommand(bson, mongoClient.getDatabase(databaseName));

            if (response != null) {
              // Both names are set before parsing so the vector built from this response carries
              // its database and collection.
              configProp.setVecDBName(databaseList.get(i));
              configProp.setVecCollectionName(collectionName);
              if (response instanceof JSONObject) {
                parseAndSetData((JSONObject) response, metricInfo, configuration);
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      cmonLog.errorLog(className, methodName, "", "", "Error in executing command [ " + cmdObject + "] - " + ex);
      throw ex;
    } finally {
      if (!customDBListFlag) configProp.getDatabaseArr().clear();
    } 
  }
}

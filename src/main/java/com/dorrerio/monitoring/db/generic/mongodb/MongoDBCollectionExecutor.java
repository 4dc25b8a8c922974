/*
 * Runs configured MongoDB find queries against collections and turns each returned document into
 * one row of metric values keyed by a vector id. setAndExecuteCmd opens the connection, runs
 * execute-once queries a single time, and picks one query per configuration by the server version.
 * It then runs that query on each database, or on each collection of each database, and passes
 * every result to parseAndSetData. parseAndSetData fills a fresh currVecMap, which decides the
 * return value, and uses the inherited helpers for field extraction, value rewriting and vector
 * naming.
 */
package com.dorrerio.monitoring.db.generic.mongodb;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.HashMap;

import monitor.common.CmonLog;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.json.simple.JSONObject;

public class MongoDBCollectionExecutor extends MongoDBExecutor
{
  private String className = "MongoDBCollectionExecutor";

  /**
   * Returns true only when at least one row reached currVecMap during this call. A failed
   * connection, a failed execute-once query, a failed database listing or any exception returns
   * false.
   */
  @Override
  public boolean setAndExecuteCmd() 
  {
    String methodName = "setAndExecuteCmd";
    ArrayList<MongoDBQueryConfiguration> queryConfigLineArr = null;
    MongoDBQueryConfiguration queryConfig = null;
    ArrayList<MongoDBQueryInfo> queryInfoArr = null;
    ArrayList<MongoDBMetricInfo> metricInfoArr = null;
    MongoDBQueryInfo queryInfo = null;
    JSONObject filter = null;
    Bson filterBson = null;

    try
    {
      if(cmonLog.debugLevel >= CmonLog.INFO)
        cmonLog.debugLogAlways(className, methodName, "", "", "Method Called.");

      // A new map is made on each call, so rows from an earlier call never count toward this
      // call's result.
      currVecMap = new HashMap<String, MongoDBDataModel>();

      //1. Create a MongoDB client
      if(createConnection())
      {
        queryConfigLineArr = dbConfig.getQueryConfig();

        for(int i = 0; i < queryConfigLineArr.size(); i++)
        {
          queryConfig = queryConfigLineArr.get(i);

          queryInfoArr = queryConfig.getQueryInfo();
          metricInfoArr = queryConfig.getMetricInfo();
          
          // queryExecuteIndex is a field and is not reset in this method. After a query has been
          // picked, the selection loop is skipped for later configurations and later calls, and
          // the stored index is used for each configuration's query list.
          if(queryExecuteIndex == -1)
          {
            for(int j = 0; j < queryInfoArr.size(); j++)
            {
              queryInfo = queryInfoArr.get(j);

              if(cmonLog.debugLevel >= CmonLog.TRACE)
                cmonLog.debugLogAlways(className, methodName, "", "", "queryExecuteIndex - " + queryExecuteIndex + ", Query Info - " + queryInfo);

              // Execute-once queries always take the first filter. Their flag is cleared only
              // after fetchDBDetails succeeds, so a failure returns false and the query is tried
              // again on the next call.
              if(queryInfo.isExecuteOnce())
              {
                filter = null;
                filterBson = null;

                if(queryInfo.getFilter() != null && queryInfo.getFilter().size() > 0)
                  filter = (JSONObject) queryInfo.getFilter().get(0);

                //Generate filter in BSON object format
                if(filter != null)
                  filterBson = generateFilter(filter);

                if (cmonLog.debugLevel >= CmonLog.DEBUG)
                  cmonLog.debugLogAlways(className, methodName, "", "", "Command - " + filterBson);

                if(!fetchDBDetails(filterBson, metricInfoArr))
                {
                  cmonLog.errorLog(className, methodName, "", "", "Error in getting server details data");
                  return false;
                }

                queryInfo.setExecuteOnce(false);
              }

              else if(queryExecuteIndex != -1 && queryInfo.isExecuteEveryTime())
              {
                break;
              }

              else if(queryInfo.isExecuteEveryTime())
              {
                // A version of 0 picks the first every-time query without checking its version
                // bounds.
                if(configProp.getVersion() == 0)
                {
                  queryExecuteIndex = j;
                  break;
                }

                else if(configProp.getVersion() == -123456789)
                  continue;

                // Bounds are inclusive. For example, server version 4 picks a query with min 3 and
                // max 0 (no upper bound), but not one with min 2 and max 3.
                if(queryInfo.getMaxVer() == 0) //No Max version
                {
                  if(configProp.getVersion() >= queryInfo.getMinVer())
                  {
                    queryExecuteIndex = j;
                    break;
                  }
                }

                else if(configProp.getVersion() >= queryInfo.getMinVer() && configProp.getVersion() <= queryInfo.getMaxVer())
                {
                  queryExecuteIndex = j;
                  break;
                }
              }
            }
          }

          if (cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLogAlways(className, methodName, "", "", "queryExecuteIndex - " + queryExecuteIndex);

          if(queryExecuteIndex != -1)
          {
            queryInfo = queryInfoArr.get(queryExecuteIndex);

            if (cmonLog.debugLevel >= CmonLog.TRACE)
              cmonLog.debugLogAlways(className, methodName, "", "", "Query Info - " + queryInfo);

            if(queryInfo.isExecuteEveryTime())
            {
              filter = null;
              filterBson = null;

              // Execute-every-time queries choose their filter by the configured filter index
              // rather than always using the first one.
              if(queryInfo.getFilter() != null && queryInfo.getFilter().size() > 0)
                filter = (JSONObject) queryInfo.getFilter().get(configProp.getQueryFilterIdx());

              //Generate filter in BSON object format
              if(filter != null)
                filterBson = generateFilter(filter);

              if (cmonLog.debugLevel >= CmonLog.DEBUG)
                cmonLog.debugLogAlways(className, methodName, "", "", "Filter - " +  filterBson);

              //get database list
              if(configProp.getDatabaseArr().size() <= 0)
              {
                if(!fetchListOfDatabases())
                  return false;
              }

              if (cmonLog.debugLevel >= CmonLog.TRACE)
                cmonLog.debugLogAlways(className, methodName, "", "", "Database List - "+ configProp.getDatabaseArr());

              if(configProp.getDatabaseArr() != null && configProp.getDatabaseArr().size() > 0)
              {
                ArrayList<String> dbList = configProp.getDatabaseArr();
                FindIterable<Document> iterator = null;
                
                for(int j = 0; j < dbList.size(); j++)
                {
                  // With exec-at "collection", the query runs on every collection found in each
                  // database. Otherwise getQuery() is used as the name of the single collection to
                  // query in each database.
                  if(queryInfo.getExecAt().equalsIgnoreCase("collection"))
                  {
                    if(fetchListOfCollection(dbList.get(j))) //Fetch all collection available
                    {
                      ArrayList<String> collectionArr = configProp.getCollectionList(); //collecion List

                      for(String collName : collectionArr) //Loop to iterate on each collection in the DB
                      {
                        //Execute query on each Collection
                        iterator = executeOnCollection(collName , queryInfo.getPredefinedQuery(), filterBson, dbList.get(j));

                        if(iterator != null) //Parse the iteration data 1 by 1
                          parseAndSetData(iterator, metricInfoArr);
                      }
                    }
                  }

                  else
                  {
                    //Execute query on the configured collection
                    iterator = executeOnCollection(queryInfo.getQuery(), queryInfo.getPredefinedQuery(), filterBson, dbList.get(j));

                    if(iterator != null) //Parse the iteration data 1 by 1
                      parseAndSetData(iterator, metricInfoArr);
                  }
                }
              }
            }
          }
        }
      }

      else
        return false;

      // An empty map counts as failure even if every query ran without error.
      if(currVecMap != null && currVecMap.size() > 0)
        return true;

      else
        return false;
    }
    catch(Exception ex)
    {
      cmonLog.errorLog(className, methodName, "", "", "Error in fetching data from collection and parsing the result");
      return false;
    }
  }

  /**
   * Method to parse and set the data.
   * @param iterator
   * @param metricInfoArr
   */
  private void parseAndSetData(FindIterable<Document> iterator, ArrayList<MongoDBMetricInfo> metricInfoArr)
  {
    // keyIndex starts at -1 and is incremented before use, so the first document gets index 0, the
    // second 1, and so on.
    String methodName = "parseAndSetData";
    long keyIndex = -1L;
    MongoCursor<Document> cursor = null;
    Document doc = null;

    try
    {
      cursor = iterator.iterator();

      while(cursor.hasNext())
      {
        doc = cursor.next();
        keyIndex++;

        // Each document gets its own data model, so destination ids from one document never leak
        // into the next row.
        MongoDBDataModel dataModel = new MongoDBDataModel(dbConfig.getDataSeperator(), cmonLog, metricInfoArr);

        String jsonObjStr = doc.toJson();

        // The round trip through json-simple gives a JSONObject for fetchKeyData and a compact
        // string (jObj) for whole-document and path lookups.
        JSONObject resDBObj = (JSONObject) parser.parse(jsonObjStr);

        String jObj = resDBObj.toString();

        //value is kept across metrics of the same document
        Object value = null;

        for (MongoDBMetricInfo metric : metricInfoArr)
        {
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, methodName, "", "", "resDBObj = " + resDBObj);

          String alternateValue = metric.getAlternateValue();

          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, methodName, "", "", "Metric name - " + metric.getDesc() + ", Column - " + metric.getKey() +
                    ", Destination id - " + metric.getDestinationId());

          // Metrics with a key read from the document. Metrics without one are computed, either
          // from values already stored in this row or from the configuration.
          if(metric.getKey() != null && metric.getKey().length() > 0)
          {
            if(metric.getKey().equalsIgnoreCase(MongoDBConstants.MAIN_RESULT) || metric.getKey().equalsIgnoreCase(MongoDBConstants.COMMAND)
                    || metric.getKey().equalsIgnoreCase(MongoDBConstants.PLAN))
            {
              // A MainResult key takes the whole document.
              if (metric.getKey().equalsIgnoreCase(MongoDBConstants.COMMAND) || metric.getKey().equalsIgnoreCase(MongoDBConstants.PLAN))
              {
                try
                {
                  value = fetchKeyData(resDBObj, metric.getKey());
                }
                catch (Exception e)
                {
                  cmonLog.errorLog(className, methodName, "", "", "Exception - " + e);
                  value = alternateValue;
                }
              }
              else
                value = jObj;
            }

            else
            {
              try
              {
                // If the lookup throws, the metric's alternate value is used and the remaining
                // metrics still run.
                value = fetchDataFromJson(jObj, metric.getKey(), metric);
              }
              catch(Exception ex)
              {
                cmonLog.errorLog(className, methodName, "", "", "Exception - " + ex);
                value = alternateValue;
              }
            }

            if(value != null)
            {
              // The order of these steps matters: exclusion and pattern replacement run first,
              // then key mapping, then appending, character replacement and truncation. Encoding
              // comes before decoding, so a metric with both flags set is encoded and then
              // decoded.
              value = replacePattern(excludeKey(value, metric.getExcludeKey()), metric.getReplaceFilter(), metric.getReplacePattern());
              value = mapKeyToValue(String.valueOf(value), metric);
              value = checkAndAppend(String.valueOf(value), metric.getAppend());
              value = checkMaxSize(replaceCharacters(String.valueOf(value), metric.getReplaceBy()), metric.getMaxSize());
              value = encode(String.valueOf(value), metric.getAlgorithm(), metric.isEncode());
              value = decode(String.valueOf(value), metric.getAlgorithm(), metric.isDecode());
            }

            else
              value = alternateValue;
          }

          else //Server Name or Vector id
          {
            //generate MD5 id
            value = createMD5Id(dataModel.getDataByIndex(metric.getConvertToMD5ID()), metric);

            //if desc is ServerName than value is server name
            if(metric.getDesc().equalsIgnoreCase(MongoDBConstants.SERVERNAME))
              value = configProp.getServerName();

            if(metric.getDesc().equalsIgnoreCase(MongoDBConstants.TS_SINCE_EPOCH_TIME_DIFF))
              value = String.valueOf(configProp.getTsSinceEpochTime());
          }

          if(metric.getDesc().equalsIgnoreCase(MongoDBConstants.SERVERNAME) && value.toString().equalsIgnoreCase("NaN"))
            cmonLog.debugLogAlways(className, methodName, "", "", "Servername = " + value);

          // setData stores the alternate value when the value is empty or the text "null".
          dataModel.setData(metric.getDestinationId(), String.valueOf(value), alternateValue);
        }

        // For a comma separator the document index is appended to the vector. For example, vector
        // "db1" on the third document becomes "db1" plus the separator plus "2", so documents
        // sharing a vector do not overwrite each other in currVecMap.
        String vecKey = generateVector(dbConfig.getVecColID(), dataModel);

        if(vecKey != null && dbConfig.getDataSeperator().trim().equals(","))
          vecKey += vectorSeperater + keyIndex;

        if(vecKey != null)
        {
          if (cmonLog.debugLevel >= CmonLog.TRACE)
            cmonLog.debugLogAlways(className, methodName, "", "", "Vector - " + vecKey + ", Data - " + dataModel.printResult());

          currVecMap.put(vecKey, dataModel);

          // Only the space separator records the vector in the sequence id map.
          if(dbConfig.getDataSeperator().equals(" "))
            updateSeqIDMap(vecKey);
        }
      }
    }
    catch (Exception ex)
    {
      // The catch sits outside the loop, so an exception drops the rest of the cursor's documents.
      // Rows already stored are kept.
      cmonLog.stackTraceLog(className, methodName, "", "", "Exception in parsing the result - ", ex);
    }

    finally
    {
      // The cursor is closed even when parsing fails, which releases the server-side cursor.
      if(cursor != null)
        cursor.close();
      if(parsedResponse != null)
      {
        parsedResponse = null;
      }
    }
  }
}

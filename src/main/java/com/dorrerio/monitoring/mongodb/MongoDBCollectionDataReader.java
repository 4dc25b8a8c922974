/*
 * Gathers per-collection statistics from a MongoDB server and turns each into a
 * MongoDBCollectionModel keyed by a vector name. fetchMetrics clears the inherited modelDataMap,
 * then, depending on the connection mode, passes every database name or only the given database to
 * fetchAndSetCollectionData. That method runs the collection stats command for each collection and
 * hands successful results to getMetrics, which picks out six numeric stats, converts byte sizes
 * to MB and stores the model. Failures are logged and contained per collection, per database or
 * per call, so one failing collection does not stop the others.
 */
package com.dorrerio.monitoring.mongodb;

import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.util.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MongoDBCollectionDataReader extends MongoDBDataReader
{
  private MongoDBConfiguration configuration;
  private final String className = "MongoDBCollectionDataReader";
  /**
   * Separator between the six NaN values in printResultNaN, matching the single space used by
   * MongoDBCollectionModel.printResult.
   */
  private String separator = " ";
  
  public MongoDBCollectionDataReader(MongoDBConfiguration configuration)
  {
    this.configuration = configuration;
  }
  
  /**
   * Uses the legacy DB API from the client returned by the configuration; a database with no
   * collections adds nothing to modelDataMap.
   */
  private void fetchAndSetCollectionData(MongoClient mongoClient, String databaseName)
  {
    cmonLog.debugLog(className, "fetchAndSetCollectionData", "", "", "Method called, where database name =" + databaseName);
    try
    {
      DB database = mongoClient.getDB(databaseName);

      Set<String> setCollectionNames = database.getCollectionNames();
      if(setCollectionNames != null && setCollectionNames.size() > 0)
      {
        for(String collectionName : setCollectionNames)
        {
          try
          {
            // getting the collection object
            DBCollection dbCollection = database.getCollection(collectionName);
            cmonLog.debugLog(className, "fetchAndSetCollectionData", "", "", "db name =" + databaseName + ", linked collection name=" + dbCollection.getFullName());
            
            CommandResult commandResult = null;
            try
            {
              
              // A failure here skips only this collection; the loop continues with the next name.
              commandResult = dbCollection.getStats();
            }
            catch (Exception e)
            {
              cmonLog.stackTraceLog(className, "fetchAndSetCollectionData", "", "", "Exception in getting collection stats =" + collectionName + ", under db name =" + databaseName + ", where exception =", e);
              continue;
            }  
            
            // Checking the command result
            if(commandResult == null || !commandResult.ok())
            {
              // A result that came back but is not ok has its server error message logged, and the
              // collection adds no entry to the map.
              String errorMessage = "Retrieving stats for collection " + collectionName + " of " + database.getName() + " failed";
              if(commandResult != null)
              {
                errorMessage = errorMessage.concat(" with error message " + commandResult.getErrorMessage());
                cmonLog.errorLog(className, "fetchAndSetCollectionData", "", "", errorMessage);
              }
            }
            // Parse the result
            else
            {
              // The result is turned into JSON and parsed back into a DBObject so that its fields
              // can be read as a plain Map in getMetrics.
              DBObject metrics = (DBObject) JSON.parse(commandResult.toJson());
              cmonLog.debugLog(className, "fetchAndSetCollectionData", "", "", "db name =" + databaseName + ", linked collection name=" + dbCollection.getFullName() + ", metric map for collection =" + metrics.toMap());
              getMetrics(metrics.toMap(), databaseName, collectionName);
            }
          }
          catch (Exception e)
          {
            cmonLog.stackTraceLog(className, "fetchAndSetCollectionData", "", "", "Exception in getting collection =" + collectionName + ", for db name =" + databaseName + ", where exception =", e);
          }  
        }
      }  
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "fetchAndSetCollectionData", "", "", "Fetch and set collection stats exception =", e);
    }  
  }
  
  @Override
  public HashMap<String, MongoDBModel> fetchMetrics(MongoDatabase database)
  {
    cmonLog.debugLog(className, "fetchMetrics", "", "", "method called. database name is = " + database.getName());
    try
    {
      //empty the map, so that it has fresh values
      modelDataMap.clear();
      
      MongoClient mongoClient = configuration.getMongoClient();
      // mode 0: collect collections of every database on the server
      if(configuration.getConnectionMode() == 0)
      {
        MongoCursor<String> databaseNameCursor = mongoClient.listDatabaseNames().iterator();
        while(databaseNameCursor.hasNext()) 
          fetchAndSetCollectionData(mongoClient, databaseNameCursor.next());
      }
      else
        fetchAndSetCollectionData(mongoClient, database.getName());
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in executing collstats command = ", e);
      return null;
    }
    return modelDataMap;
  }

  /**
   * Builds one model from the stats map and stores it under the vector name, replacing any earlier
   * entry with the same name.
   */
  private void getMetrics(Map<String, Object> metric, String databasename, String collectionName)
  {
    cmonLog.debugLog(className, "getMetrics", "", "", "method called where database name = " + databasename + " collection Name = " + collectionName + " commandResult = " + metric );
    try
    { 
      //Create model class object and add values in that
      MongoDBCollectionModel mongoDBCollectionModel = new MongoDBCollectionModel();
      // With prefix "app", separator ">", database "shop" and collection "orders.v2", the name
      // becomes "app>shop>ordersv2"; a null, empty or "NOPREFIX" prefix gives "shop>ordersv2".
      String vectorName = "";

      if(configuration.getVectorPrefix() != null && !configuration.getVectorPrefix().equals("") && !configuration.getVectorPrefix().equalsIgnoreCase("NOPREFIX"))
        vectorName = configuration.getVectorPrefix() + configuration.getStrVectorSeparator() + databasename + configuration.getStrVectorSeparator() + collectionName;
      else
        vectorName = databasename + configuration.getStrVectorSeparator() + collectionName;
      
      // replaceAll takes a regex, so the dot is escaped; dots in the prefix and database name are
      // removed too, so two collections that differ only by dots map to the same key.
      vectorName = vectorName.replaceAll("\\.", ""); //remove dots (.) from vector name
      
      // bytes in one MB
      Double bytesMB = 1.048576E06;

      // All the required metrics are taken from the collection stats
      for(Map.Entry<String, Object> singleMetric : metric.entrySet())
      {
        // Entries whose value is not a Number are passed over, and model fields whose key never
        // appears stay at 0.0.
        if(singleMetric.getValue() instanceof Number)
        {
          // Collection Size
          if(singleMetric.getKey().equals("size"))
          {
            // Parsing the number's string form accepts Integer, Long and Double values alike.
            Double collectionSize = Double.parseDouble(singleMetric.getValue().toString());
            mongoDBCollectionModel.setCollectionSize(collectionSize/bytesMB);
          }
          // Document Count
          else if(singleMetric.getKey().equals("count"))
          {
            Double documentCount = Double.parseDouble(singleMetric.getValue().toString());
            // Counts are stored as they are, without the MB conversion used for the sizes.
            mongoDBCollectionModel.setDocumentCount(documentCount);
          }
          // Average Object Size
          else if(singleMetric.getKey().equals("avgObjSize"))
          {
            Double avgObjSize = Double.parseDouble(singleMetric.getValue().toString());
            mongoDBCollectionModel.setAvgObjectSize(avgObjSize/bytesMB);
          }
          // Document Storage Size
          else if(singleMetric.getKey().equals("storageSize"))
          {
            Double storageSize = Double.parseDouble(singleMetric.getValue().toString());
            mongoDBCollectionModel.setDocStorageSize(storageSize/bytesMB);
          }
          // Index Count
          else if(singleMetric.getKey().equals("nindexes"))
          {
            Double indexCount = Double.parseDouble(singleMetric.getValue().toString());
            mongoDBCollectionModel.setIndexCount(indexCount);
          }
          // Index Size
          else if(singleMetric.getKey().equals("totalIndexSize"))
          {
            Double indexSize = Double.parseDouble(singleMetric.getValue().toString());
            mongoDBCollectionModel.setIndexSize(indexSize/bytesMB);
          }
        }  
      }
      modelDataMap.put(vectorName, mongoDBCollectionModel);
    }  
    catch (Exception e)
    {
     cmonLog.stackTraceLog(className, "getMetrics", "", "", "Exception in parsing collection stast metric data =", e);
    }  
  }
  
  
  @Override
  public String printResultNaN()
  {
    return Double.NaN + separator + Double.NaN + separator + Double.NaN + separator + Double.NaN + separator + Double.NaN + separator +  Double.NaN;
  }
}

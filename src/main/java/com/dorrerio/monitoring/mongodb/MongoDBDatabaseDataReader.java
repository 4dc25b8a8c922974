package com.dorrerio.monitoring.mongodb;

import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.util.HashMap;
import java.util.Map;

import org.bson.Document;

/**
 * Reads dbStats output into MongoDBDatabaseModel entries keyed by vector name.
 */
public class MongoDBDatabaseDataReader extends MongoDBDataReader {

	private MongoDBConfiguration configuration;
	private final String className = "MongoDBDatabaseDataReader";
	private String separator = " ";

	public MongoDBDatabaseDataReader(MongoDBConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Method will fetch the data for specified Database and after filling the model i.e. MongoDBDatabaseModel the data will be set in modelDataMap hashmap
	 * 
	 * @param mongoClient
	 * @param dbName
	 * @param statsCommand
	 */
	private void fetchAndSetDBData(MongoClient mongoClient, String dbName, Document statsCommand) throws Exception {
		cmonLog.debugLog(className, "fetchAndSetDBData", "", "", "Method called. Database name=" + dbName);
		DBObject dbDataObject;
		try {
			MongoDatabase currentDB = mongoClient.getDatabase(dbName);
			dbDataObject = executeMongoCommand(currentDB, statsCommand); // execute the command here

			// get data for specified database from DB object
			MongoDBDatabaseModel dataModel = new MongoDBDatabaseModel();
			String vectorName = "";
			// The prefix is applied unless it is null, empty or "NOPREFIX" in any case. For
			// example, prefix "Prod", separator ">" and database "app" give "Prod>app".
			if (configuration.getVectorPrefix() != null && !configuration.getVectorPrefix().equals("") && !configuration.getVectorPrefix().equalsIgnoreCase("NOPREFIX")) {
				vectorName = configuration.getVectorPrefix() + configuration.getStrVectorSeparator() + dbName;
			} else {
				vectorName = dbName;
			}
			// Dots are removed from the whole name, so "my.db" becomes "mydb". Names that differ
			// only by dots share one key, and the later one wins.
			vectorName = vectorName.replaceAll("\\.", ""); 
			cmonLog.debugLog(className, "fetchAndSetDBData", "", "", "database =" + dbName + ", Metric map=" + dbDataObject.toMap());
			getMetric(dbDataObject.toMap(), dataModel, vectorName);
		} catch (Exception e) {
			throw e; // rethrown so that the caller handles it
		}
	}

	@Override
	public HashMap<String, MongoDBModel> fetchMetrics(MongoDatabase database) {
		cmonLog.debugLog(className, "fetchMetrics", "", "", "method called. database name = " + database.getName());

		try {
			modelDataMap.clear();
			Document dbStats = new Document();
			// the Mongo Command who's output is to be fetched
			dbStats.append("dbStats", 1);
			MongoClient mongoClient = configuration.getMongoClient(); // get mongo client

			// Mode 0 ignores the database argument and reads every database on the server. Any
			// other mode reads only the given one.
			if (configuration.getConnectionMode() == 0) {
				// connection mode 0: fetch data for every database listed by MongoDB
				MongoCursor<String> it = mongoClient.listDatabaseNames().iterator();
				while (it.hasNext()) {
					String dbName = it.next();
					try {
						fetchAndSetDBData(mongoClient, dbName, dbStats);
					} catch (Exception e) {
						cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in fetching database" + dbName + "stats.[", e);
					}
				}
			}  else {// collect data for db stats for already selected database header
				try {
					fetchAndSetDBData(mongoClient, database.getName(), dbStats);
				} catch (Exception e) {
					
					cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in fetching database" + database.getName() + "stats.[", e);
				}
			}
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "fetchMetrics", "", "", "Exception in getting databases stats =", e);
			return null;
		}
		return modelDataMap;
	}

	/**
	 * method will iterate through hash map and fill the MongoDBDatabaseModel object using the dbStats command output
	 * 
	 * @param outPutDataMap
	 * @param dataModel
	 * @param dbName
	 */
	private void getMetric(Map<String, Object> outPutDataMap, MongoDBDatabaseModel dataModel, String dbName) {
		cmonLog.debugLog(className, "getMetric", "", "", "method called. metric map = " + outPutDataMap);

		try {
			for (java.util.Map.Entry<String, Object> dbDataMap : outPutDataMap.entrySet()) {
				if (dbDataMap.getValue() instanceof Number) {
					if (dbDataMap.getKey().equals("collections")) {
						dataModel.setCollectionCount(Double.parseDouble(dbDataMap.getValue().toString()));
					} else if (dbDataMap.getKey().equals("objects")) {
						dataModel.setObjectCount(Double.parseDouble(dbDataMap.getValue().toString()));
					} else if (dbDataMap.getKey().equals("avgObjSize")) {
						dataModel.setAvgObjectSize(Double.parseDouble(dbDataMap.getValue().toString()) / (1024 * 1024)); // bytes to MB
					} else if (dbDataMap.getKey().equals("dataSize")) {
						dataModel.setDataSize(Double.parseDouble(dbDataMap.getValue().toString()) / (1024 * 1024)); // byte to MB
					} else if (dbDataMap.getKey().equals("storageSize")) {
						dataModel.setStorageSize(Double.parseDouble(dbDataMap.getValue().toString()) / (1024 * 1024)); // byte to MB
					} else if (dbDataMap.getKey().equals("numExtents")) {
						dataModel.setDbExtent(Double.parseDouble(dbDataMap.getValue().toString()));
					} else if (dbDataMap.getKey().equals("indexes")) {
						dataModel.setDbIndexes(Double.parseDouble(dbDataMap.getValue().toString()));
					} else if (dbDataMap.getKey().equals("indexSize")) {
						dataModel.setIndexSize(Double.parseDouble(dbDataMap.getValue().toString()) / (1024 * 1024)); // byte to MB
					}
				}
			}
			// Stored even when no key matched, which gives an all-zero entry.
			modelDataMap.put(dbName, dataModel);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "getMetric", "", "", "Exception in parsing metric map data = ", e);
		}

	}

	@Override
	public String printResultNaN() {
		// return 8 NaN, one per database counter
		return "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN" + separator + "NaN";
	}
}

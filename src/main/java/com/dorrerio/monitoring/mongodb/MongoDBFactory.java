package com.dorrerio.monitoring.mongodb;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * Creates the data reader for the configured statsType and passes it the logger.
 */
public class MongoDBFactory {

	private CmonLog cmonLog;
	private final String className = "MongoDBFactory";
	private MongoDBDataReader mogoDBDataReader;
	private CmonUtils cmonUtils;

	/**
	 * constructor stores the cmon logger and CmonUtils
	 * 
	 * @param cmonLog
	 * @param cmonUtils
	 */
	public MongoDBFactory(CmonLog cmonLog, CmonUtils cmonUtils) {
		this.cmonLog = cmonLog;
		this.cmonUtils = cmonUtils;
	}

	/**
	 * method will return different MongoDB Data Reader object on the basis
	 * of the configured statsType
	 * 
	 * @param mongoDBConfiguration
	 * @return
	 */
	public MongoDBDataReader getMetricManagerFactory(MongoDBConfiguration mongoDBConfiguration) {
		cmonLog.debugLog(className, "getMetricManagerFactory", "", "", "method called.");
		//set the particular data reader based upon the data to be fetched 
		if (mongoDBConfiguration.getStatsType().equalsIgnoreCase("collection")) 
		{
			mogoDBDataReader = new MongoDBCollectionDataReader(mongoDBConfiguration);
		} else if (mongoDBConfiguration.getStatsType().equalsIgnoreCase("database")) 
		{
			mogoDBDataReader = new MongoDBDatabaseDataReader(mongoDBConfiguration);
		} else if (mongoDBConfiguration.getStatsType().equalsIgnoreCase("server")) 
		{
			mogoDBDataReader = new MongoDBServerDataReader();
		} else if (mongoDBConfiguration.getStatsType().equalsIgnoreCase("replica")) 
		{
			mogoDBDataReader = new MongoReplicaDataReader(mongoDBConfiguration, cmonUtils);
		} else
		{
			throw new IllegalArgumentException("Unsupported statsType: " + mongoDBConfiguration.getStatsType());
		}
		// Readers need the logger set before fetchMetrics is called.
		mogoDBDataReader.initialize(cmonLog);
		return mogoDBDataReader;
	}
}

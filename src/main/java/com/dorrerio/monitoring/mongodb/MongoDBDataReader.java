/*
 * Base for the metric readers: each subclass fills modelDataMap with one model per vector name and
 * supplies a NaN line for when data is missing. initialize must run before any other call, because
 * cmonLog stays null until then; the factory calls it right after creating a reader.
 */
package com.dorrerio.monitoring.mongodb;

import com.mongodb.DBObject;
import com.mongodb.client.MongoDatabase;
import com.mongodb.util.JSON;

import java.util.HashMap;

import monitor.common.CmonLog;

import org.bson.Document;

public abstract class MongoDBDataReader {

	protected CmonLog cmonLog;
	/**
	 * Shared between fetch calls; subclasses clear it at the start of fetchMetrics and return it
	 * filled.
	 */
	protected HashMap<String, MongoDBModel> modelDataMap = new HashMap<String, MongoDBModel>();
	private final String className = "MongoDBDataReader";

	/**
	 * Method initialize cmon logger
	 * 
	 * @param cmonLog
	 */
	public void initialize(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
	}

	public abstract HashMap<String, MongoDBModel> fetchMetrics(MongoDatabase database);

	public abstract String printResultNaN();

	/**
	 * executes the given Mongo command on the database and returns its output
	 * 
	 * @param database
	 * @param statsCommand
	 * @return
	 * @throws Exception
	 */
	protected DBObject executeMongoCommand(MongoDatabase database, Document statsCommand) throws Exception {
		cmonLog.debugLog(className, "executeMongoCommand", "", "", "method called .");
		DBObject outputData = null;
		try {
			// The command result is written to JSON and parsed back with the legacy JSON utility,
			// giving a DBObject whose toMap the readers walk.
			outputData = (DBObject) JSON.parse(database.runCommand(statsCommand).toJson());
			cmonLog.debugLog(className, "executeMongoCommand", "", "", "command executed = " + statsCommand + " output is = " + outputData);
		} catch (Exception e) {
			cmonLog.stackTraceLog(className, "executeMongoCommand", "", "", "Error while executing " + statsCommand + " for db " + database.getName(), e);
			// Rethrown after logging so the caller can skip only the database that failed.
			throw e;
		}
		return outputData;
	}
}

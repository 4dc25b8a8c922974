/*
 * Contract for metric models that render one space-separated result line.
 */
package com.dorrerio.monitoring.mongodb;

public interface MongoDBModel {
	public String printResult();
}

/*
 * Holds the dbStats values of one database, with sizes already converted to MB by the reader.
 * printResult writes them as eight space-separated numbers in a fixed order: average object size,
 * collections, data size, indexes, index size, extents, objects and storage size. A stat missing
 * from the command output stays 0.
 */
package com.dorrerio.monitoring.mongodb;

import java.text.DecimalFormat;

public class MongoDBDatabaseModel implements MongoDBModel {

	private double avgObjectSize; // Average object size in MB
	private double collectionCount;
	private double dataSize;
	private double dbIndexes;
	private double indexSize;
	private double dbExtent;
	private double objectCount;
	private double storageSize;
	private String separator = " ";

	public MongoDBDatabaseModel() {
		super();
	}

	public double getAvgObjectSize() {
		return avgObjectSize;
	}

	public void setAvgObjectSize(double avgObjectSize) {
		this.avgObjectSize = avgObjectSize;
	}

	public double getCollectionCount() {
		return collectionCount;
	}

	public void setCollectionCount(double collectionCount) {
		this.collectionCount = collectionCount;
	}

	public double getDataSize() {
		return dataSize;
	}

	public void setDataSize(double dataSize) {
		this.dataSize = dataSize;
	}

	public double getDbIndexes() {
		return dbIndexes;
	}

	public void setDbIndexes(double dbIndexes) {
		this.dbIndexes = dbIndexes;
	}

	public double getIndexSize() {
		return indexSize;
	}

	public void setIndexSize(double indexSize) {
		this.indexSize = indexSize;
	}

	public double getDbExtent() {
		return dbExtent;
	}

	public void setDbExtent(double dbExtent) {
		this.dbExtent = dbExtent;
	}

	public double getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(double objectCount) {
		this.objectCount = objectCount;
	}

	public double getStorageSize() {
		return storageSize;
	}

	public void setStorageSize(double storageSize) {
		this.storageSize = storageSize;
	}

	/**
	 * formats the provided double value with at most three decimal places
	 * 
	 * @param value
	 * @return
	 */
	public String fmtDouble(double value) {
		// The pattern caps the fraction at three digits but not the integer part: 1234.5678 gives
		// "1234.568" and 2.0 gives "2". The decimal mark follows the default locale.
		return new DecimalFormat("###.###").format(value);
	}

	@Override
	public String printResult() {
		// The field order and count must match the eight NaN values that the database reader
		// prints when data is missing.
		return fmtDouble(avgObjectSize) + separator + fmtDouble(collectionCount) + separator + fmtDouble(dataSize) + separator + fmtDouble(dbIndexes) + separator + fmtDouble(indexSize) + separator
				+ fmtDouble(dbExtent) + separator + fmtDouble(objectCount) + separator + fmtDouble(storageSize);
	}

	@Override
	public String toString() {
		return "MongoDBDatabaseModel [avgObjectSize=" + avgObjectSize + ", collectionCount=" + collectionCount + ", dataSize=" + dataSize + ", dbIndexes=" + dbIndexes + ", indexSize=" + indexSize
				+ ", dbExtent=" + dbExtent + ", objectCount=" + objectCount + ", storageSize=" + storageSize + "]";
	}
}

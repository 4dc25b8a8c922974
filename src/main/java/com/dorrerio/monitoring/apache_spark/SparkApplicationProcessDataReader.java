package com.dorrerio.monitoring.apache_spark;

import monitor.common.CmonLog;

/**
 * @name SparkApplicationProcessDataReader
 * 
 * @description This class is use to handle responce of request for getting APPLICATION process data.
 *
 *
 */
public class SparkApplicationProcessDataReader extends AbstarctDataReader {
	
	
	public SparkApplicationProcessDataReader(CmonLog cmonLog) {
		this.cmonLog = cmonLog;
		// Name used as the class label in log lines.
		className = "SparkApplicationProcessDataReader";
	}
	
}

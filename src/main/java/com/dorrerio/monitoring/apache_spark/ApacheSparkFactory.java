/*
 * Maps a case-insensitive source name to a new reader bound to the given logger. "stages" and
 * "stagesSummary" share one class and differ only by its boolean flag. Unknown names return null,
 * so callers must cast and null-check the result.
 */
package com.dorrerio.monitoring.apache_spark;

import monitor.common.CmonLog;

public class ApacheSparkFactory {
	public static Object getDataReader(String fileName, CmonLog cmonLog) {
		
		if(fileName.equalsIgnoreCase("jobs")) {
			return new SparkAppJobsProcessDataReader(cmonLog);
		} else if(fileName.equalsIgnoreCase("apps")) {
			return new SparkApplicationProcessDataReader(cmonLog);
		}else if(fileName.equalsIgnoreCase("stages")) {
			return new SparkAppStagesProcessDataReader(cmonLog, false);
		}else if(fileName.equalsIgnoreCase("stagesSummary")) { 
			return new SparkAppStagesProcessDataReader(cmonLog, true);
		}else if(fileName.equalsIgnoreCase("executor")) {
			return new SparkAppExecutorProcessDataReader(cmonLog);
		}else if(fileName.equalsIgnoreCase("stream")) {
			return new SparkAppStreamDataReader(cmonLog);
		}
		return null;
	}
}

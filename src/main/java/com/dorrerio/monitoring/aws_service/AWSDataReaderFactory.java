/*
 * Builds a reader subclass from an exact CloudWatch namespace string, "AWS/EC2" or "AWS/Redshift",
 * passes it the given Configuration, and hands it this factory's logger before returning it.
 */
package com.dorrerio.monitoring.aws_service;

import monitor.common.CmonLog;

/**
 * It is a Factory class to create objects of sub class of {@link AWSDataReader} based on metric.  
 */
public class AWSDataReaderFactory {
	public static final String AWS_EC2_NAMESPACE = "AWS/EC2";
	private static final String AWS_REDSHIFT_NAMESPACE = "AWS/Redshift";
	private AWSDataReader awsDataReader;
	protected CmonLog cmonLog;
	private static final String className = "AWSDataReaderFactory";
	public AWSDataReaderFactory(CmonLog cmonLog){
		this.cmonLog = cmonLog;    
	}

	public AWSDataReader createMetricsManager(String nameSpace, Configuration awsConfKey) {
		if (cmonLog.debugLevel >= CmonLog.INFO) cmonLog.debugLog(className, "createMetricsManager", "", "", "method called. NameSpace = " + nameSpace);

		// A null namespace throws NullPointerException here, and any unmatched string throws
		// UnsupportedOperationException.
		if (nameSpace.equals(AWS_EC2_NAMESPACE)) {
			awsDataReader = new EC2MetricsDataReader(awsConfKey);
		}  else if(nameSpace.equals(AWS_REDSHIFT_NAMESPACE)){
			awsDataReader = new RedshiftMetricsDataReader(awsConfKey);
		} else {
			throw new UnsupportedOperationException();
		}
		// Without this call the new reader's logger stays null and its base-class helpers fail.
		// The field holds only the most recent reader; each call replaces it.
		awsDataReader.initialize(cmonLog);
		return awsDataReader;
	}
}

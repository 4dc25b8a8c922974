/*
 * Hands out one shared factory, created lazily under a class lock, whose getDataReader returns a
 * new AmazonCloudwatchDataCollector on each call.
 */
package com.dorrerio.monitoring.amazon_cloudwatch;

public class AmazonCloudwatchFactory {
  private static AmazonCloudwatchFactory dataReaderFactory = null;

  public static AmazonCloudwatchFactory getDataReaderFactory() {
    synchronized (AmazonCloudwatchFactory.class) {
      if (dataReaderFactory == null) {
        dataReaderFactory = new AmazonCloudwatchFactory();
      }
    }
    return dataReaderFactory;
  }

  public AmazonCloudwatchDataReader getDataReader() {
    return new AmazonCloudwatchDataCollector();
		}
  
}

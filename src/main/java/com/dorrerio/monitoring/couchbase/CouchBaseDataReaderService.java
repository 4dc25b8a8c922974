package com.dorrerio.monitoring.couchbase;

import java.util.concurrent.Callable;

/**
 * Fetches the stats of one bucket. The answer is "bucketName|response", so that the bucket reader
 * can merge it into the model of that bucket, or null when there is no response.
 */
public class CouchBaseDataReaderService implements Callable<String>
{
  private String url;
  private String bucketName;
  private cm_couch_base_monitor monitor;

  public CouchBaseDataReaderService(String url, String bucketName, cm_couch_base_monitor monitor)
  {
    this.url = url;
    this.bucketName = bucketName;
    this.monitor = monitor;
  }

  @Override
  public String call() throws Exception
  {
    String response = monitor.sendRequestToServer(url);
    if (response == null || response.equals(""))
      return null;
    return bucketName + "|" + response;
  }
}

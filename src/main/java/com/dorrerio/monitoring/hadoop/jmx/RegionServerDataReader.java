package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

/**
 * Reads the HBase RegionServer server bean: regions, stores, store files, memstore and store file
 * size in bytes, total, read and write requests per second of the interval, block cache hits and misses
 * and hit percent, and the compaction and flush queue lengths.
 */
public class RegionServerDataReader extends HadoopAttributeDataReader
{
  private static final String SERVER = "Hadoop:service=HBase,name=RegionServer,sub=Server";

  public RegionServerDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap,
                            HashMap<String, Model> previousResultMap, long interval)
  {
    super(cmonLog, mbServerConnection, resultMap, previousResultMap, interval);
    className = "RegionServerDataReader";
    setMetrics(new String[] {SERVER, SERVER, SERVER, SERVER, SERVER, SERVER, SERVER, SERVER, SERVER, SERVER,
            SERVER, SERVER, SERVER},
        new String[] {"regionCount", "storeCount", "storeFileCount", "memStoreSize", "storeFileSize",
            "totalRequestCount", "readRequestCount", "writeRequestCount", "blockCacheHitCount",
            "blockCacheMissCount", "blockCacheCountHitPercent", "compactionQueueLength", "flushQueueLength"},
        new boolean[] {false, false, false, false, false, true, true, true, false, false, false, false, false},
        new double[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1});
  }
}

package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;

import java.util.HashMap;

import javax.management.MBeanServerConnection;

import monitor.common.CmonLog;

/**
 * Reads the DataNode activity and dataset beans: bytes written and read, blocks written, read,
 * replicated and removed, and reads and writes from local and remote clients, each per second of the
 * interval; then capacity, DFS used and remaining in GB and the failed volumes.
 */
public class DataNodeDataReader extends HadoopAttributeDataReader
{
  private static final String ACTIVITY = "Hadoop:service=DataNode,name=DataNodeActivity*";
  private static final String DATASET = "Hadoop:service=DataNode,name=FSDatasetState*";

  public DataNodeDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap,
                            HashMap<String, Model> previousResultMap, long interval)
  {
    super(cmonLog, mbServerConnection, resultMap, previousResultMap, interval);
    className = "DataNodeDataReader";
    setMetrics(new String[] {ACTIVITY, ACTIVITY, ACTIVITY, ACTIVITY, ACTIVITY, ACTIVITY, ACTIVITY, ACTIVITY,
            ACTIVITY, ACTIVITY, DATASET, DATASET, DATASET, DATASET},
        new String[] {"BytesWritten", "BytesRead", "BlocksWritten", "BlocksRead", "BlocksReplicated",
            "BlocksRemoved", "ReadsFromLocalClient", "ReadsFromRemoteClient", "WritesFromLocalClient",
            "WritesFromRemoteClient", "Capacity", "DfsUsed", "Remaining", "NumFailedVolumes"},
        new boolean[] {true, true, true, true, true, true, true, true, true, true, false, false, false, false},
        new double[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, GB, GB, GB, 1});
  }
}

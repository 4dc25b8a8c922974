/*
 * Maps a stats-type name, compared case-insensitively with the GCPConstant names, to a new
 * collector, through a single lazily created factory. getDataGenerator and checkValidStatsType
 * accept the same seven names, so a type that passes the check gets a non-null collector, which
 * still needs initialize before it runs. Unknown names give null and false.
 */
package com.dorrerio.monitoring.gcp_extended;

public class GCPFactory
{
  /**
   * volatile lets the double-checked locking below hand a fully built instance to other threads.
   */
  private static volatile GCPFactory gcpFactory  = null;
  
  private GCPFactory()
  {
    
  }
  
  public static GCPFactory getGenericFactory()
  {
    // The outer check skips locking once the instance exists; the inner one stops two threads that
    // both saw null from each creating one.
    if(gcpFactory == null)
    {
      synchronized(GCPFactory.class)
      {
        if(gcpFactory == null)
        {
          gcpFactory = new GCPFactory();
        }
      }
    }
    return gcpFactory;
  }
  
  public GCPDataGenerator getDataGenerator(String statsType)
  {
    // Each call builds a new collector, so the executor field of one run is never shared with
    // another.
    if(statsType.equalsIgnoreCase(GCPConstant.STORAGE_BUCKET_PERMISSION))
      return new GCPStorageBucketPermission();
    else if(statsType.equalsIgnoreCase(GCPConstant.PUBSUB_OVERALL))
      return new GCPPubSubOverall();
    else if(statsType.equalsIgnoreCase(GCPConstant.COMPUTE_ENGINE_OVERALL))
    {
      return new GCPComputeEngineOverall();
    }
    else if(statsType.equalsIgnoreCase(GCPConstant.CONTAINER_ENGINE_OVERALL))
    {
      return new GCPContainerEngineOverall();
    }
    else if(statsType.equalsIgnoreCase(GCPConstant.STORAGE_OVERALL))
    {
      return new GCPStorageOverall();
    }
    else if(statsType.equalsIgnoreCase(GCPConstant.INSTANCE_GROUP))
    {
      return new GCPInstanceGroup();
    }
    else if(statsType.equalsIgnoreCase(GCPConstant.MYSQLOBJECTSTATUS))
    {
      return new GCPMySQLBackupObjectStatus();
    }
    return null;
  }
  
  /**
   * A new type must be added both here and in getDataGenerator, otherwise a type that passes this
   * check would get a null collector.
   */
  public boolean checkValidStatsType(String statsType)
  {
    if(statsType.equalsIgnoreCase(GCPConstant.STORAGE_BUCKET_PERMISSION)
        || statsType.equalsIgnoreCase(GCPConstant.PUBSUB_OVERALL)
        || statsType.equalsIgnoreCase(GCPConstant.COMPUTE_ENGINE_OVERALL)
        || statsType.equalsIgnoreCase(GCPConstant.CONTAINER_ENGINE_OVERALL)
        || statsType.equalsIgnoreCase(GCPConstant.STORAGE_OVERALL)
        || statsType.equalsIgnoreCase(GCPConstant.INSTANCE_GROUP)
        || statsType.equalsIgnoreCase(GCPConstant.MYSQLOBJECTSTATUS))
      return true;
    
    return false;
  }
}

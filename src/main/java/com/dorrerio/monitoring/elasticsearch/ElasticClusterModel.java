package com.dorrerio.monitoring.elasticsearch;

/**
 * The health of the cluster: status (3 green, 2 yellow, 1 red), nodes, data nodes, active primary
 * and active shards, relocating, initializing and unassigned shards. printData writes them in that
 * order, ending the line; the cluster name is only logged.
 */
public class ElasticClusterModel
{
  private String clusterName;
  private int status = 0;
  private long nodeCount = 0;
  private long dataNodeCount = 0;
  private long activePrimaryShards = 0;
  private long activeShards = 0;
  private long relocateShards = 0;
  private long initializedShards = 0;
  private long unassignedShards = 0;
  private String separator = " ";

  public void setClusterName(String clusterName)
  {
    this.clusterName = clusterName;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public void setNodeCount(Long nodeCount)
  {
    this.nodeCount = (nodeCount == null) ? 0 : nodeCount;
  }

  public void setDataNodeCount(Long dataNodeCount)
  {
    this.dataNodeCount = (dataNodeCount == null) ? 0 : dataNodeCount;
  }

  public void setActivePrimaryShards(Long activePrimaryShards)
  {
    this.activePrimaryShards = (activePrimaryShards == null) ? 0 : activePrimaryShards;
  }

  public void setActiveShards(Long activeShards)
  {
    this.activeShards = (activeShards == null) ? 0 : activeShards;
  }

  public void setRelocateShards(Long relocateShards)
  {
    this.relocateShards = (relocateShards == null) ? 0 : relocateShards;
  }

  public void setInitializedShards(Long initializedShards)
  {
    this.initializedShards = (initializedShards == null) ? 0 : initializedShards;
  }

  public void setUnassignedShards(Long unassignedShards)
  {
    this.unassignedShards = (unassignedShards == null) ? 0 : unassignedShards;
  }

  /* Resets the values before the next sample. */
  public void clear()
  {
    clusterName = null;
    status = 0;
    nodeCount = 0;
    dataNodeCount = 0;
    activePrimaryShards = 0;
    activeShards = 0;
    relocateShards = 0;
    initializedShards = 0;
    unassignedShards = 0;
  }

  public String printData()
  {
    return "" + status + separator + nodeCount + separator + dataNodeCount + separator + activePrimaryShards
        + separator + activeShards + separator + relocateShards + separator + initializedShards + separator
        + unassignedShards + "\n";
  }

  @Override
  public String toString()
  {
    return "ElasticClusterModel [clusterName=" + clusterName + ", status=" + status + ", nodeCount="
        + nodeCount + ", dataNodeCount=" + dataNodeCount + ", activePrimaryShards=" + activePrimaryShards
        + ", activeShards=" + activeShards + ", relocateShards=" + relocateShards + ", initializedShards="
        + initializedShards + ", unassignedShards=" + unassignedShards + "]";
  }
}

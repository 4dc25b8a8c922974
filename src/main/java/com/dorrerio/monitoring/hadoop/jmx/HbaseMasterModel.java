/*
 * Holds one HBase Master sample and formats it for output. printResult writes six space-separated
 * values in a fixed order: region servers, dead region servers, average load, cluster requests per
 * second, oldest region-in-transition age and region-in-transition count.
 */
package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

public class HbaseMasterModel implements Model
{
  private int numRegionServers;
  private int numDeadRegionServers;
  private double averageLoad;
  /**
   * Raw counter kept so the next sample can compute a rate. It is not printed.
   */
  private long clusterRequests;
  private long ritOldestAge;
  private long ritCount;
  /**
   * Placed between the values in printResult.
   */
  private String separator = " ";
  /**
   * Stays 0 until the reader sets it from two samples.
   */
  private double clusterRequestPerSec;
 
  @Override
  public String printResult() 
  {    
    // This field order is the column order the consumer sees. The int and long fields go through
    // fmtDouble just like the double fields.
    return Utils.fmtDouble(numRegionServers) + separator +
           Utils.fmtDouble(numDeadRegionServers) + separator +
           Utils.fmtDouble(averageLoad) + separator +
           Utils.fmtDouble(clusterRequestPerSec) + separator +
           Utils.fmtDouble(ritOldestAge)+ separator +
           Utils.fmtDouble(ritCount);
  }

  @Override
  public String toString() 
  {
    // Labelled form for logs, separate from the value line.
    return "NumberOfRegionServers" + " = " + numRegionServers + " ," +  
           "NumberOfDeadRegionServers" + " = " + numDeadRegionServers + " ," +
           "averageLoad" + " = " + averageLoad + " ," +  
           "clusterRequestPerSec" + " = " + clusterRequestPerSec + " ," +
           "RegionsInTransitionOldestAge" + " = " + ritOldestAge + " ," +
           "RegionsInTransitionCount" + " = " + ritCount;
  }

  /**
   * @return the NumberOfRegionServers
   */
  public int getNumRegionServers() {
    return numRegionServers;
  }

  /**
   * @param numRegionServers the NumberOfRegionServers to set
   */
  public void setNumRegionServers(int numRegionServers) {
    this.numRegionServers = numRegionServers;
  }
  
   /**
   * @return the NumberOfDeadRegionServers
   */
  public int getNumDeadRegionServers() {
    return numDeadRegionServers;
  }

  /**
   * @param numDeadRegionServers the NumberOfDeadRegionServers to set
   */
  public void setNumDeadRegionServers(int numDeadRegionServers) {
    this.numDeadRegionServers = numDeadRegionServers;
  }
   
   /**
   * @return the averageLoad
   */
  public double getAverageLoad()
  {
    return averageLoad;
  }

  /**
   * @param averageLoad The averageLoad to set
   */
  public void setAverageLoad(double averageLoad) 
  {
    this.averageLoad = averageLoad;
  }
  
  /**
   * @return the clusterRequests
   */
  public long getClusterRequests() 
  {
    return clusterRequests;
  }

  /**
   * @param clusterRequests the clusterRequests to set
   */
  public void setClusterRequests(long clusterRequests) 
  {
    this.clusterRequests = clusterRequests;
  }

  /**
   * @return the Master ritOldestAge
   */
  public long getRitOldestAge() {
    return ritOldestAge;
  }

  /**
   * @param ritOldestAge the Master ritOldestAge to set
   */
  public void setRitOldestAge(long ritOldestAge) {
    this.ritOldestAge = ritOldestAge;
  }
  
  /**
   * @return the Master ritCount
   */
  public long getRitCount() {
    return ritCount;
  }

  /**
   * @param ritCount the Master ritCount to set
   */
  public void setRitCount(long ritCount) {
    this.ritCount = ritCount;
  }

  /**
   * Set by HbaseMasterDataReader from the difference in clusterRequests.
   */
  public void setClusterRequestsPerSec(double clusterRequestPerSec)
  {
    this.clusterRequestPerSec = clusterRequestPerSec;
  }

  public double getClusterRequestsPerSec()
  {
    return clusterRequestPerSec;
  }
}

package com.dorrerio.monitoring.kubernetes.monitor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * store mapping of pid to vector.
 *
 */
public class KubernetesVectorInfo
{
  /**
   * Both maps are keyed by pid, and the two maps are kept separately.
   */
  private ConcurrentHashMap<Integer, String> pidVsVectorMap; //key - pid, value - vector id
  private ConcurrentHashMap<Integer, ProcessDataDTO> pidVsProcDataMap; //key - pid, value - process data DTO 
  /**
   * -1 means the count has not been set, which is distinct from a count of zero.
   */
  private int processCount = -1;
    
  public KubernetesVectorInfo()
  {
    pidVsVectorMap = new ConcurrentHashMap<Integer, String>();
    pidVsProcDataMap = new ConcurrentHashMap<Integer, ProcessDataDTO>();
  }

  /**
   * @return the processCount
   */
  public int getProcessCount() {
    return processCount;
  }

  /**
   * @param processCount the processCount to set
   */
  public void setProcessCount(int processCount) {
    this.processCount = processCount;
  }


  /**
   * @return the pidVsVectorMap
   */
  public ConcurrentHashMap<Integer, String> getPidVsVectorMap() {
    return pidVsVectorMap;
  }

  /**
   * @param pidVsVectorMap the pidVsVectorMap to set
   */
  public void setPidVsVectorMap(ConcurrentHashMap<Integer, String> pidVsVectorMap) {
    // This replaces the map reference, so any caller still holding the map from the getter keeps
    // the old one.
    this.pidVsVectorMap = pidVsVectorMap;
  }

  /**
   * @return the pidVsProcDataMap
   */
  public ConcurrentHashMap<Integer, ProcessDataDTO> getPidVsProcDataMap() {
    return pidVsProcDataMap;
  }

  /**
   * @param pidVsProcDataMap the pidVsProcDataMap to set
   */
  public void setPidVsProcDataMap(
      ConcurrentHashMap<Integer, ProcessDataDTO> pidVsProcDataMap) {
    this.pidVsProcDataMap = pidVsProcDataMap;
  }


 
}

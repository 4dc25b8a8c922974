/*
 * Gathers metrics for one process line from one container in a Kubernetes pod, and returns a map
 * from a vector name to its filled DTO. The constructor finds or creates the KubernetesVectorInfo
 * for this pod and process inside the shared ps_data pod map. Later tasks for the same pod and
 * process therefore reuse its pid-to-name and pid-to-DTO maps. call() reads the pid, reuses or
 * creates that pid's DTO, and refreshes every metric. Any exception is logged and gives an empty
 * map.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public class KubernetesProcExecutorService implements Callable<HashMap<String, ProcessDataDTO>> {

  private String className = "KubernetesProcExecutorService";
  private CmonLog cmonLog;
  private CmonUtils cmonUtils;
  private KubernetesExecutorPodService executorPodService;
  private ProcessConfigDTO configDTO;
  private cm_kubernetes_ps_data ps_data;
  private KubernetesVectorInfo vectorInfo;
  private String strLine;
  
  public KubernetesProcExecutorService(cm_kubernetes_ps_data ps_data, CmonLog cmonLog, CmonUtils cmonUtils,  KubernetesExecutorPodService executorPodService, ProcessConfigDTO configDTO, String strLine)
  {
    this.ps_data = ps_data;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.executorPodService = executorPodService;
    this.configDTO = configDTO;
    this.strLine = strLine;

    // A pod with no entry yet gets a new ConcurrentHashMap that holds only this process's vector
    // info.
    if((ps_data.getPodVsPidInfo().get(executorPodService.getPodName())) != null )
    {
      vectorInfo = ps_data.getPodVsPidInfo().get(executorPodService.getPodName()).get(configDTO.getProcessName());
      if( vectorInfo == null)
      {
        vectorInfo = new KubernetesVectorInfo();
        ps_data.getPodVsPidInfo().get(executorPodService.getPodName()).put(configDTO.getProcessName(), vectorInfo);
      }
    }
    else
    {
      vectorInfo = new KubernetesVectorInfo();
      ConcurrentHashMap<String, KubernetesVectorInfo> proToPidInfoMap = new ConcurrentHashMap<>();
      proToPidInfoMap.put(configDTO.getProcessName(), vectorInfo);
      ps_data.getPodVsPidInfo().put(executorPodService.getPodName(), proToPidInfoMap);
    }
  }
  
  @Override
  public HashMap<String, ProcessDataDTO> call() throws Exception 
  {
    
    HashMap<String, ProcessDataDTO> map = new HashMap<>();
    ProcessDataDTO dto = null;
    // The base name joins cluster, node, pod, container and process with ">". A pid seen before
    // replaces it with its stored name.
    String vecName = ps_data.getClusterName() + ">" + executorPodService.getNodeName() + ">" + executorPodService.getPodName() + ">" + executorPodService.getContainerName() + ">" + configDTO.getProcessName();
    try
    {
      // The pid is the fourth whitespace-separated field of the line. A short or non-numeric line
      // throws and is caught below, so the result is an empty map.
      int pid = Integer.parseInt(strLine.split("\\s+")[3]);
      if(cmonLog.debugLevel > 1)
        cmonLog.debugLog(className, "call", "", "", strLine + ", " + " setting Data for pid " + pid + ", vecName = " + vecName);

        // A known pid keeps its original name and DTO, so its readings are refreshed in place
        // across intervals.
        if( vectorInfo.getPidVsProcDataMap().get(pid) != null)
        {
          vecName = vectorInfo.getPidVsVectorMap().get(pid);
          dto = vectorInfo.getPidVsProcDataMap().get(pid);
          
          if(cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "call", "", "", "@@@@Already present " + strLine + ", " + " setting Data for pid " + pid + ", vecName = " + vecName);
        }
        else
        {
          // While the count is below zero, the first new pid keeps the bare name and only raises
          // the count. From zero onward, each new pid raises the count and adds it as a suffix.
          // For example, a count of 0 becomes 1 and the name ends in "_1".
          if(vectorInfo.getProcessCount() > -1)
          {
            vectorInfo.setProcessCount(vectorInfo.getProcessCount() + 1);  
            vecName = vecName + "_" + vectorInfo.getProcessCount();
          }
          else
          {
            vectorInfo.setProcessCount(vectorInfo.getProcessCount() + 1); 
          }

          if(cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "call", "", "", "@@@@First time----- " + strLine + ", " + " setting Data for pid " + pid + ", vecName = " + vecName);

          vectorInfo.getPidVsVectorMap().put(pid, vecName);
          dto = new ProcessDataDTOLinux(cmonLog, cmonUtils, ps_data.interval, executorPodService.getPodName(), executorPodService.getContainerName(), ps_data.getKUBECTL(), configDTO.getProcessName());
          vectorInfo.getPidVsProcDataMap().put(pid, dto);
        }

        // The three percentage setters take no pid and are called after the pid-based readings of
        // the same kind.
        dto.setElapsedTime(pid);
        dto.setCPUTime(pid);
        dto.setVirtualMemory(pid);
        dto.setRSS(pid);
        dto.setCPUTimePCT();
        dto.setMemPct();
        dto.setThreadCounts(pid);
        dto.setOpenFileHardLimit(pid);
        dto.setOpenFileSoftLimit(pid);
        dto.setOpenFileCount(pid);
        dto.setOpenFilePCT();
        dto.setIoRead(pid);
        dto.setIoWrite(pid);
        dto.setIoCancel(pid);
        dto.setIoDelay(pid);
        dto.setMarkedDeletable((byte) 0);
         // Mark pid is non deletable as we find the pid and keeping it non deletable.

        if(cmonLog.debugLevel > 2)
          cmonLog.debugLog(className, "call", "", "", "Setting Data for pid " + pid + " Data = " + dto);
        // The map holds at most this one entry, keyed by the pid's vector name.
        map.put(vecName, dto);
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "call", "", "", strLine + ", " + "vecName = " + vecName + ", Exception Occurred :", e);
    }

    return map;
  }
}

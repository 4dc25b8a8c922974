/*
 * Finds the processes matching each configured search attribute inside one container of one pod
 * and gathers per-process data for them in parallel. For each ProcessConfigDTO, call runs a
 * kubectl exec ps command through runCmd and turns every matching output line into a
 * KubernetesProcExecutorService task. It runs those tasks on a fixed pool of at most 10 threads
 * and merges their maps into one result. A failure of one task or of the whole run is logged, and
 * whatever was merged so far is returned. The pool is shut down in the finally block.
 */
package com.dorrerio.monitoring.kubernetes.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

/**
 * This class execute all processes mapping with Kubernetes metadata
 */
public class KubernetesExecutorPodService implements Callable<HashMap<String, ProcessDataDTO>> {

  /**
   * Supplies the kubectl prefix and the list of process configurations, and is handed to every
   * task.
   */
  private cm_kubernetes_ps_data ps_data;

  private CmonLog cmonLog;

  private CmonUtils cmonUtils;

  private String className = "KubernetesExecutorPodService";

  private String podName;

  private String nodeName;

  private String containerName;

  /**
   * Pod and container names go into every exec command, quoted by shellQuote.
   */
  public KubernetesExecutorPodService(cm_kubernetes_ps_data ps_datas,
                                      CmonLog cmonLog, CmonUtils cmonUtils,
                                      String nodeName, String podName, String containerName)
  {
    this.ps_data = ps_datas;
    this.cmonLog = cmonLog;
    this.cmonUtils = cmonUtils;
    this.nodeName = nodeName;
    this.podName = podName;
    this.containerName = containerName;
  }

  @Override
  public HashMap<String ,ProcessDataDTO> call() throws Exception {

    // Accumulates merged task results; it is returned even when an exception cuts the run short.
    HashMap<String ,ProcessDataDTO> results = new HashMap<String ,ProcessDataDTO>();
    ExecutorService executorService = null;
    try {

      ArrayList<KubernetesProcExecutorService> kubernetesProcExecutorServiceList = new ArrayList<KubernetesProcExecutorService>();
      ArrayList<String> execResultList = null;
      for (ProcessConfigDTO procConfDto : ps_data.procConfDTOList) {
        // The kubectl prefix is joined straight onto exec, so it must end with a space. The two
        // greps keep lines containing the search attribute and drop lines containing grep. The --
        // stops grep from reading an attribute that starts with - as an option.
        String command = ps_data.getKUBECTL() + "exec -it " + shellQuote(podName) + " --container " + shellQuote(containerName) + " -- ps -lef | grep -- " + shellQuote(procConfDto.getSearchAttribute()) + " | grep -v grep";
        execResultList = runCmd(command);
        if(cmonLog.debugLevel > 2)
          cmonLog.debugLog(className, "call", "", "", "command called =." + command + ", output = " + execResultList+"\n");
        // runCmd returns null after an exception and an empty list for no output; either way, no
        // tasks are added for this configuration.
        if (execResultList != null && execResultList.size() > 0) {
          for (String execResult : execResultList) {
            // One task per matched ps line, each also given this service.
            KubernetesProcExecutorService kubernetesProcExecutorService = new KubernetesProcExecutorService(ps_data, cmonLog, cmonUtils, this, procConfDto, execResult);
            kubernetesProcExecutorServiceList.add(kubernetesProcExecutorService);
          }
        }

      }
      if (kubernetesProcExecutorServiceList.size() > 0) {
        int optimumPoolSize = 10;
        // Pool size is the task count capped at 10, so 3 tasks get 3 threads and 25 tasks get 10.
        int threadPoolSize = Math.min(optimumPoolSize, kubernetesProcExecutorServiceList.size());
        executorService = Executors.newFixedThreadPool(threadPoolSize);
        // invokeAll blocks until every task finishes or fails, so isDone below holds for each
        // returned future.
        List<Future<HashMap<String ,ProcessDataDTO>>> futures = executorService.invokeAll(kubernetesProcExecutorServiceList);
        Future<HashMap<String ,ProcessDataDTO>> future = null;
        for (int i = 0; i < futures.size(); i++) {

          try {
            future = futures.get(i);
            if (future.isDone()) {
              HashMap<String ,ProcessDataDTO> resultMap = future.get();
              if (resultMap != null && resultMap.size() > 0) {
                // Maps are merged with putAll, so a key returned by two tasks keeps the later
                // task's value.
                results.putAll(resultMap);
              }
            }
          } catch (Exception e) {
            // A failing task is logged and skipped; the other results are still merged.
            cmonLog.stackTraceLog(className, "call", "", "", "Exception occured while returning result = ", e);
            future.cancel(false);
          }
        }
      }
    } catch (Exception e) {
       cmonLog.stackTraceLog(className, "call", "", "", "Exception occured while returning result = ", e);

    }finally {
      //Have to shutdown the executor
      if (executorService != null && !executorService.isShutdown()) {
        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "call", "", "", "Going to close executor service.");
        // shutdownNow also interrupts tasks still running if invokeAll was left through an
        // exception.
        executorService.shutdownNow();
      }
    }
     return results;
    }

    /**
     * Wraps a value in single quotes for a POSIX shell, closing and reopening the quote around
     * each embedded quote, so o'k becomes 'o'\''k'. Null becomes an empty quoted string.
     */
    private static String shellQuote(String value)
    {
        if (value == null)
          return "''";
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Runs the command through cmonUtils and splits the output on newlines, one list entry per
     * line. Returns an empty list for null, empty or page-not-found output, and null if running
     * the command throws.
     */
    private  ArrayList<String> runCmd(String command)
    {
        if (cmonLog.debugLevel > 1)
          cmonLog.debugLog(className, "runCmd", "", "", "method called  to run command =." + command );

        ArrayList<String> output = new ArrayList<String>();
        try
        {
            long startTime = System.currentTimeMillis();
            String execResult = cmonUtils.getRunCommandOutput(command,null);
            if(execResult == null || execResult.equals("") || execResult.startsWith("\"message\":\"page not found\""))
                return  output;  //if no data then return empty list

            String[] execResultArray = execResult.split("\n");

            for(int i=0;i<execResultArray.length;i++)
            {
                output.add(execResultArray[i]);
            }
          if(cmonLog.debugLevel > 2)
            cmonLog.debugLog(className, "runCmd", "", "", "Time taken in executing command is = " + (System.currentTimeMillis() - startTime) + " ms. and command outcome is = " + output.toString() +", for command = "+command);
            return output;
        }
        catch(Exception e)
        {
            cmonLog.stackTraceLog(className, "runCmd", "", "", "Exception in running command = " + command+" = ", e);
        }
        return null;
    }

  public String getPodName() {
    return podName;
  }

  public void setPodName(String podName) {
    this.podName = podName;
  }

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public String getContainerName() {
    return containerName;
  }

  public void setContainerName(String containerName) {
    this.containerName = containerName;
  }
}

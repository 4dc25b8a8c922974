/*
 * Base class for the stats collectors that getDataGenerator returns. Each is built with the
 * no-argument constructor and must receive its log, utilities, monitor, output stream, executor
 * and cluster account through initialize before call runs, or the protected fields are still null.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.agent.registration.executor.MonitorExecutor;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

public abstract class KubernetesDataGenerator implements Callable<HashMap<String, String>>
{
  protected KubeClusterAccount kubeClustAcct;
  protected cm_kubernetes_cluster monitorObj;
  protected CmonLog cmonLog;
  protected CmonUtils cmonUtils;
  protected DataOutputStream outToClient;
  protected MonitorExecutor executor;
  
  public KubernetesDataGenerator()
  {

  }
  /**
   * Only assigns references, with no checks, so the collector works on the very objects passed in.
   */
  public void initialize(CmonLog cmonLog, CmonUtils cmonUtils, cm_kubernetes_cluster monitorObj, DataOutputStream outToClient, MonitorExecutor executor, KubeClusterAccount kubeClustAcct)
  {
    this.cmonLog = cmonLog;
    this.kubeClustAcct = kubeClustAcct;
    this.monitorObj = monitorObj;
    this.cmonUtils = cmonUtils;
    this.outToClient = outToClient;
    this.executor = executor;
  }
}

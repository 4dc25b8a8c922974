package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestModel;
import com.dorrerio.monitoring.genericRestMonitorExtended.GenericRestService;
import com.dorrerio.monitoring.genericRestMonitorExtended.Vector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import monitor.common.CmonLog;

/**
 * Runs every configured vector of the monitor against one cluster account's API server, with the
 * account's token, and returns the results keyed by URL id. Vector names are prefixed with the
 * account's cluster name, so the vectors of several clusters stay apart.
 */
public class KubeEndPoints implements Callable<HashMap<Integer, List<GenericRestModel>>>
{
  private String className = "KubeEndPoints";
  private String baseURL;
  private KubeClusterAccount kubeClusterAccount;
  private cm_kubernetes_cluster monitorObj;
  private CmonLog cmonLog;

  public KubeEndPoints(String baseURL, KubeClusterAccount kubeClusterAccount, cm_kubernetes_cluster monitorObj, CmonLog cmonLog)
  {
    this.baseURL = baseURL;
    this.kubeClusterAccount = kubeClusterAccount;
    this.monitorObj = monitorObj;
    this.cmonLog = cmonLog;
  }

  @Override
  public HashMap<Integer, List<GenericRestModel>> call() throws Exception
  {
    cmonLog.debugLog(className, "call", "", "", "Going to get data of cluster = " + kubeClusterAccount.getClusterName() + " from base URL = " + baseURL);
    List<GenericRestService> genericRestServiceList = new ArrayList<GenericRestService>();
    // URL ids follow the vector order, from 1.
    int urlId = 1;
    for (Vector vector : monitorObj.jsonConfigObj.getVectors())
    {
      Vector vectorCopy = new Vector(vector);
      vectorCopy.setUrlId(urlId++);
      genericRestServiceList.add(new GenericRestService(vectorCopy, monitorObj, cmonLog, baseURL, kubeClusterAccount.getToken()));
    }

    HashMap<Integer, List<GenericRestModel>> serviceDataMap = monitorObj.executeServiceAndGetData(genericRestServiceList);
    if (serviceDataMap == null || kubeClusterAccount.getClusterName() == null)
      return serviceDataMap;

    for (List<GenericRestModel> modelList : serviceDataMap.values())
    {
      for (GenericRestModel model : modelList)
        model.setVectorName(kubeClusterAccount.getClusterName() + monitorObj.strVectorSeparator + model.getVectorName());
    }
    return serviceDataMap;
  }
}

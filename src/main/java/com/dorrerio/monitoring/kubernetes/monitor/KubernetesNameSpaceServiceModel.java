package com.dorrerio.monitoring.kubernetes.monitor;

import com.dorrerio.monitoring.common.Model;

/**
 * One services vector of cm_kubernetes_node_stats(_ex): a namespace's count of active and inactive
 * services ("services"), or the IsLive status of one service ("servicestatus").
 */
public class KubernetesNameSpaceServiceModel implements Model
{
  String metricType;
  String serviceName;
  String nameSpace;
  int serviceStatus = 0; // 1 when the service's IsLive selector is "true"
  long activeService = 0;
  long inActiveService = 0;
  String separator = " ";

  public KubernetesNameSpaceServiceModel(String metricType)
  {
    this.metricType = metricType;
  }

  @Override
  public String printResult()
  {
    if (metricType.equalsIgnoreCase("services"))
      return activeService + separator + inActiveService;
    return String.valueOf(serviceStatus);
  }
}

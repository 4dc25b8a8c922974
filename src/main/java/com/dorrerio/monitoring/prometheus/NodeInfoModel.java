package com.dorrerio.monitoring.prometheus;

/**
 * One row of the Kubernetes summary: where a container runs, from region down to container, and
 * the deployment of its pod. Any level may be null when the metric lacks its label.
 */
public class NodeInfoModel
{
  private String region;
  private String zone;
  private String node;
  private String namespace;
  private String pod;
  private String container;
  private String deployment;

  public NodeInfoModel(String region, String zone, String node, String namespace, String pod, String container, String deployment)
  {
    this.region = region;
    this.zone = zone;
    this.node = node;
    this.namespace = namespace;
    this.pod = pod;
    this.container = container;
    this.deployment = deployment;
  }

  public String getRegion()
  {
    return region;
  }

  public String getZone()
  {
    return zone;
  }

  public String getNode()
  {
    return node;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getPod()
  {
    return pod;
  }

  public String getContainer()
  {
    return container;
  }

  public String getDeployment()
  {
    return deployment;
  }

  public String toString()
  {
    return "NodeInfoModel [region=" + region + ", zone=" + zone + ", node=" + node + ", namespace=" + namespace + ", pod=" + pod
           + ", container=" + container + ", deployment=" + deployment + "]";
  }
}

/*
 * Gathers one row per described Kubernetes object and reports how many distinct regions, zones,
 * nodes, namespaces, pods and containers those rows cover. addNodeInfo appends a row and records
 * the exporter type. getCount builds, for the requested level, a path key joining the row's fields
 * with ">" and counts distinct keys, skipping rows that lack a field the key needs. printResult
 * picks which counts to print from the last recorded exporter type and writes them space-separated
 * on one line.
 */
package com.dorrerio.monitoring.prometheus;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;

public class PrometheusKubernetesSummaryModel implements Model
{
  /**
   * Rows in insertion order; duplicate rows are kept here and only collapse when counted.
   */
  ArrayList<NodeInfoModel> nodeInfoList = new ArrayList<NodeInfoModel>();
  /**
   * Overwritten by every addNodeInfo call, so the last one wins; it is null until the first call,
   * and printResult calls equalsIgnoreCase on it, so at least one row must be added first.
   */
  String exporterType = null;
  
  public void addNodeInfo(String region, String zone, String node, String namespace, String pod, String container, String deployment, String exporterType)
  {
    this.exporterType = exporterType;
    NodeInfoModel nodeInfoObj = new NodeInfoModel(region, zone, node, namespace, pod, container, deployment);
    nodeInfoList.add(nodeInfoObj);
  }
  
  /**
   * Each level's key includes all its parent levels, so rows (r1,z1,n1) and (r1,z2,n1) give REGION
   * 1, ZONE 2 and NODE 2. The type must match exactly, case included; any other value returns 0.
   */
  public int getCount(String summaryType)
  {
    int count = 0;
    if(summaryType.equals("REGION"))
    {
      ArrayList<String> region = new ArrayList<String>();
      for(NodeInfoModel nodeInfoObj : nodeInfoList)
      {
        if(nodeInfoObj.getRegion() != null 
          && region.indexOf(nodeInfoObj.getRegion()) < 0)
        {
          region.add(nodeInfoObj.getRegion());
          count++; 
        }
      }
    }
    if(summaryType.equals("ZONE"))
    {
      ArrayList<String> zone = new ArrayList<String>();
      for(NodeInfoModel nodeInfoObj : nodeInfoList)
      {
        // A row with a zone but no region is not counted as a zone, since its key needs every
        // parent level.
        if(nodeInfoObj.getRegion() != null 
          && nodeInfoObj.getZone() != null 
          && zone.indexOf(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone()) < 0)
        {
          zone.add(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone());
          count++; 
        }
      }
    }
    if(summaryType.equals("NODE"))
    {
      ArrayList<String> node = new ArrayList<String>();
      for(NodeInfoModel nodeInfoObj : nodeInfoList)
      {
        // The same node name under two zones counts twice, because the key carries region and
        // zone.
        if(nodeInfoObj.getRegion() != null 
          && nodeInfoObj.getZone() != null 
          && nodeInfoObj.getNode() != null 
          && node.indexOf(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNode()) < 0)
        {
          node.add(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone()  + ">" + nodeInfoObj.getNode());
          count++; 
        }
      }
    }
    if(summaryType.equals("NAMESPACE"))
    {
      ArrayList<String> namespace = new ArrayList<String>();
      for(NodeInfoModel nodeInfoObj : nodeInfoList)
      {
        // A namespace name shared by several nodes counts once per node.
        if(nodeInfoObj.getRegion() != null 
          && nodeInfoObj.getZone() != null 
          && nodeInfoObj.getNode() != null 
          && nodeInfoObj.getNamespace() != null 
          && namespace.indexOf(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNode() + ">" + nodeInfoObj.getNamespace()) < 0)
        {
          namespace.add(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNode() + ">" + nodeInfoObj.getNamespace());
          count++; 
        }
      }
    }
    if(summaryType.equals("POD"))
    {
      ArrayList<String> pod = new ArrayList<String>();
      for(NodeInfoModel nodeInfoObj : nodeInfoList)
      {
        if(nodeInfoObj.getRegion() != null 
          && nodeInfoObj.getZone() != null 
          && nodeInfoObj.getNode() != null 
          && nodeInfoObj.getNamespace() != null 
          && nodeInfoObj.getPod() != null  
          && pod.indexOf(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNode() + ">" + nodeInfoObj.getNamespace() + ">" + nodeInfoObj.getPod()) < 0)
        {
          pod.add(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNode() + ">" + nodeInfoObj.getNamespace() + ">" + nodeInfoObj.getPod());
          count++;
        }
      }
    }
    if(summaryType.equals("CONTAINER"))
    {
      ArrayList<String> container = new ArrayList<String>();
      for(NodeInfoModel nodeInfoObj : nodeInfoList)
      {
        if(nodeInfoObj.getRegion() != null 
          && nodeInfoObj.getZone() != null 
          && nodeInfoObj.getNode() != null 
          && nodeInfoObj.getNamespace() != null 
          && nodeInfoObj.getPod() != null  
          && nodeInfoObj.getContainer() != null  
          && container.indexOf(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNode() + ">" + nodeInfoObj.getNamespace() + ">" + nodeInfoObj.getPod() + ">" + nodeInfoObj.getContainer()) < 0)
        {
          container.add(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNode() + ">" + nodeInfoObj.getNamespace() + ">" + nodeInfoObj.getPod()  + ">" + nodeInfoObj.getContainer());
          count++;
        }
      }
    }
    // This key skips the node and puts the deployment between namespace and pod, so a pod without
    // a deployment counts under POD but not here.
    if(summaryType.equals("PODSCOUNT"))
    {
      ArrayList<String> pod = new ArrayList<String>();
      for(NodeInfoModel nodeInfoObj : nodeInfoList)
      {
        if(nodeInfoObj.getRegion() != null 
          && nodeInfoObj.getZone() != null  
          && nodeInfoObj.getNamespace() != null 
          && nodeInfoObj.getDeployment() != null  
          && nodeInfoObj.getPod() != null  
          && pod.indexOf(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNamespace() + ">" + nodeInfoObj.getDeployment() + ">" + nodeInfoObj.getPod()) < 0)
        {
          pod.add(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNamespace() + ">" + nodeInfoObj.getDeployment() + ">" + nodeInfoObj.getPod());
          count++;
        }
      }
    }
    
    // Same path as PODSCOUNT plus the container, so a container needs a deployment to be counted
    // here.
    if(summaryType.equals("CONTAINERSCOUNT"))
    {
      ArrayList<String> container = new ArrayList<String>();
      for(NodeInfoModel nodeInfoObj : nodeInfoList)
      {
        if(nodeInfoObj.getRegion() != null 
          && nodeInfoObj.getZone() != null  
          && nodeInfoObj.getNamespace() != null 
          && nodeInfoObj.getDeployment() != null  
          && nodeInfoObj.getPod() != null  
          && nodeInfoObj.getContainer() != null  
          && container.indexOf(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNamespace() + ">" + nodeInfoObj.getDeployment() + ">" + nodeInfoObj.getPod() + ">" + nodeInfoObj.getContainer()) < 0)
        {
          container.add(nodeInfoObj.getRegion() + ">" + nodeInfoObj.getZone() + ">" + nodeInfoObj.getNamespace() + ">" + nodeInfoObj.getDeployment() + ">" + nodeInfoObj.getPod()  + ">" + nodeInfoObj.getContainer());
          count++;
        }
      }
    }
    
    return count;
  }  
          
  @Override
  public String printResult()
  {
    // NamespaceSummary prints three counts, OverallSummary six, and any other exporter type prints
    // the two deployment-path counts, e.g. "4 9\n".
    if(exporterType.equalsIgnoreCase("NamespaceSummary"))
    {
       return getCount("NAMESPACE") + " " + getCount("POD") + " " +getCount("CONTAINER") + "\n";
    }
    else if(exporterType.equalsIgnoreCase("OverallSummary"))
    {
      return  getCount("REGION") + " " + getCount("ZONE") + " " + getCount("NODE") + " " + getCount("NAMESPACE") + " " + getCount("POD") + " " + getCount("CONTAINER") + "\n";
    }
    return getCount("PODSCOUNT") + " " + getCount("CONTAINERSCOUNT") + "\n";
  }
  
  public String toString()
  {
    // Lists the rows only; exporterType is not included.
    return "PrometheusKubernetesNodeSummaryModel [" + "nodeInfoList=" + nodeInfoList + "]";
  }
}

/*
 * Stores one volume's identity strings together with its byte and index-node counts. printResult
 * emits only the six numeric values, as a single line.
 */
package com.dorrerio.monitoring.kubernetes_cluster;

import com.dorrerio.monitoring.common.Utils;

//..................................................................................................................
/*
 *This model contains the volume stats for a pod 
 */
public class KubernetesVolumeStats 
{
  private String containerName;
  private String podName;
  private String nodeName;
  private String nameSpace;
  private String volumeName;
  private double availableBytes;
  private double capacityBytes;
  private double usedBytes;
  private double indexNodesUsed;
  private double indexNodesFree;
  private double indexNodes;
  
  /**
   * Placed between every value in printResult, so the output has exactly six space-separated
   * fields.
   */
  private String separator = " ";
  
  public String getContainerName()
  {
    return containerName;
  }
  
  public void setContainerName(String containerName)
  {
    this.containerName = containerName;
  }
  
  public String getPodName()
  {
    return podName;
  }
  
  public void setPodName(String podName) 
  { 
    this.podName = podName; 
  }
  
  public String getNodeName()
  { 
    return nodeName; 
  }
  
  public void setNodeName(String nodeName) 
  { 
    this.nodeName = nodeName;
  }
  
  public String getNameSpace() 
  { 
    return nameSpace; 
  }
  
  public void setNameSpace(String nameSpace) 
  { 
    this.nameSpace = nameSpace; 
  }
  
  public double getAvailableBytes() 
  { 
    return availableBytes; 
  }
  
  public void setAvailableBytes(double availableBytes) 
  { 
    this.availableBytes = availableBytes; 
  }
  
  public double getCapacityBytes() 
  { 
    return capacityBytes; 
  }
  
  public void setCapacityBytes(double capacityBytes) 
  { 
    this.capacityBytes = capacityBytes; 
  }
  
  public double getUsedBytes() 
  { 
    return usedBytes; 
  }
  
  public void setUsedBytes(double usedBytes)
  { 
    this.usedBytes = usedBytes; 
  }
  
  public String getVolumeName() 
  { 
    return volumeName; 
  }
  
  public void setVolumeName(String volumeName) 
  {
    this.volumeName = volumeName; 
  }
  
  public double getIndexNodesUsed() 
  { 
    return indexNodesUsed; 
  }
  
  public void setIndexNodesUsed(double indexNodesUsed) 
  {
    this.indexNodesUsed = indexNodesUsed; 
  }
  
  public double getIndexNodesFree() 
  { 
    return indexNodesFree; 
  }
  
  public void setIndexNodesFree(double indexNodesFree) 
  {
    this.indexNodesFree = indexNodesFree; 
  }
  
  public double getIndexNodes() 
  { 
    return indexNodes; 
  }
  
  public void setIndexNodes(double indexNodes) 
  {
    this.indexNodes = indexNodes; 
  }
  
  public String printResult()
  {
    // The three byte counts are divided by 1000 before formatting, while the index-node counts are
    // passed through unscaled. The order is available, capacity, used, indexNodes, indexNodesFree,
    // indexNodesUsed. For example, availableBytes of 2500000 is formatted from 2500. The
    // container, pod, node, namespace and volume names do not appear in the output.
    return Utils.fmtDouble(getAvailableBytes()/1000) + separator + Utils.fmtDouble(getCapacityBytes()/1000) + separator + Utils.fmtDouble(getUsedBytes()/1000)  + separator + Utils.fmtDouble(getIndexNodes())   + separator + Utils.fmtDouble(getIndexNodesFree())  + separator + Utils.fmtDouble(getIndexNodesUsed());     
  }
}

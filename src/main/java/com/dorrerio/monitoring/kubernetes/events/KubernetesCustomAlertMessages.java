/*
 * Builds the readable text of alert messages for deployments, nodes, namespaces, pods and
 * services. Each list-based builder starts with an Added or Deleted prefix chosen from the type
 * argument, then appends one parenthesised entry per KubeComponent, separated by commas. Values
 * are joined by plain string concatenation, so a null field appears as the text null.
 */
package com.dorrerio.monitoring.kubernetes.events;

import java.util.ArrayList;

/**
 * Class to create alert messages with specified format.
 *
 */

public class KubernetesCustomAlertMessages {
  
  /**
   * function to create custom message to deployment alert.
   * @param deploymentStatus
   * @param desiredStatus
   * @param deploymentName
   * @param nameSpace
   * @param region
   * @return
   */
  public static String getDeploymentMessage(int deploymentStatus, boolean desiredStatus, String deploymentName, String nameSpace, String region) {
    // For example, desiredStatus false, name web, namespace prod and region eu gives "Found
    // deployment with replicas > 0 and isLive = false; Name : web, NameSpace = prod, Region = eu".
    StringBuffer message = new StringBuffer();
    
    message.append("Found deployment with replicas > 0 and isLive = " + desiredStatus + "; Name : " + deploymentName + ", NameSpace = " + nameSpace);
    
    // The region clause is left out entirely when region is null.
    if (region != null) {
      message.append(", Region = " + region);
    }
    return message.toString();
  }
  

  /**
   * Function to create custom message to node alert.
   * @param compList
   * @param type
   * @return
   */
  public static String getNodeMessage(ArrayList<KubeComponent> compList, String type) {
    StringBuffer message = new StringBuffer();
    
    // Only ADD, in any case, gives the Added prefix; every other value gives Deleted, and a null
    // type throws NullPointerException.
    if (type.equalsIgnoreCase("ADD")) {
      message.append("Node Added : ");
    } else {
      message.append("Node Deleted : ");
    }
    
    // The first entry gets no leading comma, so two nodes give "Node Added : n1 (Zone : z1, Region
    // : r1), n2 (Zone : z2, Region : r2)"; an empty list leaves only the prefix.
    for (int i = 0; i < compList.size(); i++) {
      
      KubeComponent compObj = compList.get(i);
      String nodeName = compObj.getCompName();
      String nodeRegion = compObj.getCompRegion();
      String nodeZone = compObj.getCompZone();
      
      String nodeParameters = nodeName + " (" + "Zone : " + nodeZone + ", Region : " + nodeRegion + ")";
      
      if(i == 0) {
        message.append(nodeParameters);    
      } else {
        message.append(", " + nodeParameters);    
      }
      
    }

    return message.toString();
  }
  
  /**
   * Function create custom message to name space alert.
   * @param compList
   * @param type
   * @return
   */
  public static String getNameSpaceMessage(ArrayList<KubeComponent> compList, String type) {
    StringBuffer message = new StringBuffer();
    
    if (type.equalsIgnoreCase("ADD")) {
      message.append("NameSpace Added : ");
    } else {
      message.append("NameSpace Deleted : ");
    }
    
    for (int i = 0; i < compList.size(); i++) {
      
      KubeComponent compObj = compList.get(i);
      String nameSpace = compObj.getCompName();
      String nameSpaceRegion = compObj.getCompRegion();
      
      // Namespace entries carry only the name and region, for example "NameSpace Deleted : dev
      // (Region : eu)".
      String nameSpaceParameter = nameSpace + " (" + "Region : " + nameSpaceRegion + ")";
      
      if(i == 0) {
        message.append(nameSpaceParameter);    
      } else {
        message.append(", " + nameSpaceParameter);    
      }
      
    }
    
    return message.toString();
  }
  
  /**
   * function to create custom message for pod alert.
   * @param compList
   * @param type
   * @return
   */
  public static String getPodMessage(ArrayList<KubeComponent> compList, String type) {
    StringBuffer message = new StringBuffer();
    
    if (type.equalsIgnoreCase("ADD")) {
      message.append("Pod Added : ");
    } else {
      message.append("pod Deleted : ");
    }
    
    for (int i = 0; i < compList.size(); i++) {
      
      KubeComponent compObj = compList.get(i);
      String podName = compObj.getCompName();
      String nodeName = compObj.getNodeName();
      String nameSpace = compObj.getNameSpace();
      String podRegion = compObj.getCompRegion();
      
      // Each pod entry names its node, namespace and region, with a space after the opening
      // parenthesis, for example "api ( Node : n1, NameSpace : prod, Region : eu)".
      String podParameters = podName + " ( " + "Node : " + nodeName + ", NameSpace : " + nameSpace + ", Region : " + podRegion + ")";
      
      if(i == 0) {
        message.append(podParameters);    
      } else {
        message.append(", " + podParameters);    
      }
      
    }
    
    return message.toString();
  }
    
  /**
   * Function to create custom message for service alert.
   * @param compList
   * @param type
   * @return
   */
  public static String getServiceMessage(ArrayList<KubeComponent> compList, String type) {
    StringBuffer message = new StringBuffer();
    
    if (type.equalsIgnoreCase("ADD")) {
      message.append("Service Added : ");
    } else {
      message.append("Service Deleted : ");
    }
    
    for (int i = 0; i < compList.size(); i++) {
      
      KubeComponent compObj = compList.get(i);
      String serviceName = compObj.getCompName();
      String nameSpace = compObj.getNameSpace();
      String serviceRegion = compObj.getCompRegion();
      
      // Service entries list the namespace and region and follow the same comma rule as the other
      // builders.
      String serviceParameters = serviceName + " ( " + "Namespace : " + nameSpace + ", Region : " + serviceRegion + ")";
      
      if(i == 0) {
        message.append(serviceParameters);    
      } else {
        message.append(", " + serviceParameters);    
      }
      
    }
    
    return message.toString();
  }


}

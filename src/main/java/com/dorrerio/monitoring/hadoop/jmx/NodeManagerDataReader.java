package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Reads the NodeManagerMetrics bean into one NodeManagerDataModel stored under "Custom_Monitor".
 * The counters are read as they are, so no previous sample is needed.
 */
public class NodeManagerDataReader implements HadoopMBeanDataReader
{
  private CmonLog cmonLog = null;
  private MBeanServerConnection mbServerConnection = null;
  private static final String className = "NodeManagerDataReader";
  private HashMap<String, Model> resultMap = null;
  private HashMap<String, Model> previousResultMap = null;

  public NodeManagerDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap, HashMap<String, Model> previousResultMap)
  {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.previousResultMap = previousResultMap;
  }

  @Override
  public void getAndSetModelData() throws Exception
  {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    Set<ObjectName> set = mbServerConnection.queryNames(new ObjectName("Hadoop:service=NodeManager,name=NodeManagerMetrics"), null);
    for (ObjectName objectName : set)
    {
      NodeManagerDataModel model = new NodeManagerDataModel();
      // Only attributes the bean exposes are read; a counter it lacks stays 0.
      for (MBeanAttributeInfo attrInfo : mbServerConnection.getMBeanInfo(objectName).getAttributes())
      {
        String attrName = attrInfo.getName();
        if ("ContainersCompleted".equals(attrName))
          model.setContainersCompleted(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
        else if ("ContainersFailed".equals(attrName))
          model.setContainersFailed(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
        else if ("ContainersIniting".equals(attrName))
          model.setContainersIniting(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
        else if ("ContainersRunning".equals(attrName))
          model.setContainersRunning(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
        else if ("AllocatedContainers".equals(attrName))
          model.setAllocatedContainers(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
        else if ("ContainersKilled".equals(attrName))
          model.setContainersKilled(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
        else if ("ContainersLaunched".equals(attrName))
          model.setContainersLaunched(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
        else if ("AllocatedGB".equals(attrName))
          model.setAllocatedGB(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
        else if ("AvailableGB".equals(attrName))
          model.setAvailableGB(Utils.getIntValueFromObject(mbServerConnection.getAttribute(objectName, attrName)));
      }
      cmonLog.debugLog(className, "getAndSetModelData", "", "", "NodeManager model = " + model);
      resultMap.put("Custom_Monitor", model);
    }
  }

  @Override
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap)
  {
    this.previousResultMap = previousResultMap;
  }
}

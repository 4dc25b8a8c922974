package com.dorrerio.commons.monitors.jmxmon.monitors;

import com.dorrerio.commons.monitors.jmxmon.model.DataVO;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans.Attribute;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans.Vectors;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Vector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import monitor.common.CmonLog;

/**
 * Reads the attributes of one parsed Monitor from an MBean server. Each processMonitor fills
 * dataMap with the values of every vector of this sample, in graph-index order once sorted.
 */
public class CMBeanMonitor
{
  private String className = "CMBeanMonitor";
  private static final Pattern KEY_REF = Pattern.compile("\\{(\\w+)\\}");

  public Monitor monitorObj;
  /** vector name to the values read for it in the last sample */
  public Map<String, List<DataVO>> dataMap = new LinkedHashMap<String, List<DataVO>>();
  /** vector name to the id given when it was first seen */
  public Map<String, Integer> vectorToIDMap = new HashMap<String, Integer>();
  /** true when a Beans names its vectors from the matched MBeans, so vectors come and go */
  public boolean isDynamic = false;

  private MBeanServerConnection server;
  private CmonLog cmonLog;

  public CMBeanMonitor(Monitor monitorObj, MBeanServerConnection server, CmonLog cmonLog)
  {
    this.monitorObj = monitorObj;
    this.server = server;
    this.cmonLog = cmonLog;
    for(Beans bean : monitorObj.getMbeans().getBeans())
    {
      if(bean.getVectors() != null && "dynamic".equalsIgnoreCase(bean.getVectors().getType()))
        isDynamic = true;
    }
  }

  public Monitor getMonitorObj()
  {
    return monitorObj;
  }

  public void setServer(MBeanServerConnection server)
  {
    this.server = server;
  }

  public boolean processMonitor()
  {
    return processMonitor(new StringBuilder());
  }

  /**
   * Reads every attribute of every matched MBean into dataMap. An attribute or MBean that can't
   * be read is named in errBuilder and left out. Returns false when the server can't be queried
   * or nothing was read.
   */
  public boolean processMonitor(StringBuilder errBuilder)
  {
    dataMap.clear();
    if(server == null)
    {
      cmonLog.errorLog(className, "processMonitor", "", "", "No MBean server connection.");
      return false;
    }
    try
    {
      for(Beans bean : monitorObj.getMbeans().getBeans())
      {
        Set<ObjectName> names = server.queryNames(new ObjectName(bean.getObjectName()), null);
        if(names.isEmpty())
          errBuilder.append(bean.getObjectName()).append(" not found; ");
        for(ObjectName name : names)
        {
          String vectorName = vectorName(bean.getVectors(), name);
          for(Attribute attr : bean.getAttribute())
          {
            try
            {
              addData(vectorName, new DataVO(attr.getIndex(), readAttribute(name, attr.getName())));
            }
            catch(Exception e)
            {
              errBuilder.append(name).append(" ").append(attr.getName()).append(": ").append(e.getMessage()).append("; ");
              cmonLog.errorLog(className, "processMonitor", "", "", "Unable to read " + attr.getName() + " of " + name + ". Exception = " + e);
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "processMonitor", "", "", "Exception in querying MBeans of monitor " + monitorObj.getMonitorName(), e);
      return false;
    }
    return !dataMap.isEmpty();
  }

  private void addData(String vectorName, DataVO data)
  {
    List<DataVO> list = dataMap.get(vectorName);
    if(list == null)
    {
      list = new ArrayList<DataVO>();
      dataMap.put(vectorName, list);
      if(!vectorToIDMap.containsKey(vectorName))
        vectorToIDMap.put(vectorName, vectorToIDMap.size());
    }
    list.add(data);
  }

  // "Attr.key" reads key of the composite attribute Attr
  private Object readAttribute(ObjectName name, String attribute) throws Exception
  {
    int dot = attribute.indexOf('.');
    if(dot < 0)
      return server.getAttribute(name, attribute);

    return ((CompositeData) server.getAttribute(name, attribute.substring(0, dot))).get(attribute.substring(dot + 1));
  }

  private String vectorName(Vectors vectors, ObjectName name)
  {
    if(vectors == null || vectors.getDefString() == null)
      return "";
    if(!"dynamic".equalsIgnoreCase(vectors.getType()))
      return vectors.getDefString();

    Matcher m = KEY_REF.matcher(vectors.getDefString());
    StringBuffer sb = new StringBuffer();
    while(m.find())
    {
      String value = name.getKeyProperty(m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Puts the values of all vectors of the sample under the one vector named by vector.
   */
  public void handleMergeVectors(Vector vector) throws MonitorExecutionException
  {
    if(vector.getName() == null)
      throw new MonitorExecutionException("No vector name to merge the vectors of monitor " + monitorObj.getMonitorName() + " into.");

    List<DataVO> merged = new ArrayList<DataVO>();
    for(List<DataVO> values : dataMap.values())
      merged.addAll(values);
    dataMap.clear();
    if(!vectorToIDMap.containsKey(vector.getName()))
      vectorToIDMap.put(vector.getName(), vectorToIDMap.size());
    dataMap.put(vector.getName(), merged);
  }

  public static class MonitorExecutionException extends Exception
  {
    private static final long serialVersionUID = 1L;

    public MonitorExecutionException(String message)
    {
      super(message);
    }
  }
}

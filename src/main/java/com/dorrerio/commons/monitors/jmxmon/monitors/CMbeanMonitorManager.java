package com.dorrerio.commons.monitors.jmxmon.monitors;

import com.dorrerio.commons.monitors.jmxmon.model.Monitor;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans.Attribute;
import com.dorrerio.commons.monitors.jmxmon.model.Monitor.Mbeans.Beans.Vectors;

import java.io.StringReader;

import javax.management.MBeanServerConnection;
import javax.xml.parsers.DocumentBuilderFactory;

import monitor.common.CmonLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds the MBean server connection of a generic JMX monitor and turns its start-monitor request
 * (the Monitor XML described in Monitor) into the CMBeanMonitor that reads it.
 */
public class CMbeanMonitorManager
{
  private String className = "CMbeanMonitorManager";
  private CmonLog cmonLog;
  private MBeanServerConnection server;
  private CMBeanMonitor cMBeanMonitorObj;

  public CMbeanMonitorManager()
  {
  }

  public CMbeanMonitorManager(CmonLog cmonLog, int debugLevel)
  {
    init(cmonLog);
  }

  public void init(CmonLog cmonLog)
  {
    this.cmonLog = cmonLog;
  }

  public MBeanServerConnection getServer()
  {
    return server;
  }

  public void setServer(MBeanServerConnection server)
  {
    this.server = server;
    if(cMBeanMonitorObj != null)
      cMBeanMonitorObj.setServer(server);
  }

  public CMBeanMonitor getCMBeanMonitorObj()
  {
    return cMBeanMonitorObj;
  }

  public void parseStartMonitorMsg(String monitorRequest) throws MonitorParseException
  {
    if(monitorRequest == null || monitorRequest.trim().equals(""))
      throw new MonitorParseException("Monitor request is empty.");
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(monitorRequest.trim())));
      Element root = doc.getDocumentElement();
      if(!root.getTagName().equals("Monitor"))
        throw new MonitorParseException("Monitor request does not start with Monitor element: " + root.getTagName());

      Monitor monitor = new Monitor();
      monitor.setMonitorName(root.getAttribute("monitorName"));
      if(root.hasAttribute("isEnabled"))
        monitor.setIsEnabled(Boolean.parseBoolean(root.getAttribute("isEnabled")));

      NodeList beansList = root.getElementsByTagName("Beans");
      for(int i = 0; i < beansList.getLength(); i++)
      {
        Element beansElem = (Element) beansList.item(i);
        Beans bean = new Beans();
        bean.setObjectName(beansElem.getAttribute("objectName"));
        NodeList attrs = beansElem.getElementsByTagName("Attribute");
        for(int j = 0; j < attrs.getLength(); j++)
        {
          Element attr = (Element) attrs.item(j);
          bean.getAttribute().add(new Attribute(attr.getAttribute("name"), Integer.parseInt(attr.getAttribute("index").trim())));
        }
        NodeList vectors = beansElem.getElementsByTagName("Vectors");
        if(vectors.getLength() > 0)
        {
          Element vec = (Element) vectors.item(0);
          bean.setVectors(new Vectors(vec.getAttribute("type"), vec.getAttribute("defString")));
        }
        monitor.getMbeans().getBeans().add(bean);
      }

      NodeList vector = root.getElementsByTagName("Vector");
      if(vector.getLength() > 0)
      {
        Element vec = (Element) vector.item(0);
        monitor.getVector().setMerge(Boolean.parseBoolean(vec.getAttribute("merge")));
        monitor.getVector().setName(vec.getAttribute("name"));
      }

      if(monitor.getMbeans().getBeans().isEmpty())
        throw new MonitorParseException("No Beans in monitor request.");

      cMBeanMonitorObj = new CMBeanMonitor(monitor, server, cmonLog);
      cmonLog.debugLog(className, "parseStartMonitorMsg", "", "", "Parsed monitor = " + monitor);
    }
    catch(MonitorParseException e)
    {
      throw e;
    }
    catch(Exception e)
    {
      throw new MonitorParseException("Invalid monitor request: " + e);
    }
  }

  // The connection itself belongs to the monitor that made it; the manager only lets it go.
  public void closeConnection()
  {
    server = null;
    if(cMBeanMonitorObj != null)
      cMBeanMonitorObj.setServer(null);
  }

  public static class MonitorParseException extends Exception
  {
    private static final long serialVersionUID = 1L;

    public MonitorParseException(String message)
    {
      super(message);
    }
  }
}

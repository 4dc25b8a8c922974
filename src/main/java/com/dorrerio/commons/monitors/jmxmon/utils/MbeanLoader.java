package com.dorrerio.commons.monitors.jmxmon.utils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Dumps every MBean of a server with its readable attributes into a file under the work folder's
 * logs, one line per attribute: ObjectName, attribute, type and value separated by tabs. An
 * attribute that can't be read gets the value "NA".
 */
public class MbeanLoader
{
  private String className = "MbeanLoader";
  private MBeanServerConnection mbsc;
  private CmonLog cmonLog;
  private String mbeanLoadedFile = null;

  public MbeanLoader(MBeanServerConnection mbsc, CmonLog cmonLog)
  {
    this.mbsc = mbsc;
    this.cmonLog = cmonLog;
  }

  public boolean loadMbeanData()
  {
    File file = new File(CmonConfig.getCmonWorkPath() + File.separator + "logs" + File.separator + "mbeans_" + System.currentTimeMillis() + ".txt");
    try (PrintWriter out = new PrintWriter(file, "UTF-8"))
    {
      Set<ObjectName> names = new TreeSet<ObjectName>(mbsc.queryNames(null, null));
      for(ObjectName name : names)
      {
        for(MBeanAttributeInfo attr : mbsc.getMBeanInfo(name).getAttributes())
        {
          if(!attr.isReadable())
            continue;
          Object value;
          try
          {
            value = mbsc.getAttribute(name, attr.getName());
          }
          catch(Exception e)
          {
            value = "NA";
          }
          out.println(name + "\t" + attr.getName() + "\t" + attr.getType() + "\t" + String.valueOf(value).replace('\n', ' ').replace('\t', ' '));
        }
      }
      mbeanLoadedFile = file.getAbsolutePath();
      cmonLog.debugLog(className, "loadMbeanData", "", "", names.size() + " MBeans dumped into " + mbeanLoadedFile);
      return true;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "loadMbeanData", "", "", "Exception in loading MBeans.", e);
      return false;
    }
  }

  public String getMbeanLoadedFile()
  {
    return mbeanLoadedFile;
  }
}

package com.dorrerio.monitoring.hadoop.jmx;

import com.dorrerio.monitoring.common.Model;
import com.dorrerio.monitoring.common.Utils;

import java.util.HashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import monitor.common.CmonLog;

/**
 * Base of the readers that take a fixed list of MBean attributes into one HadoopAttributeModel
 * stored under "Custom_Monitor". Each metric is an ObjectName (a pattern sums its matches), an
 * attribute, whether it is sent as a rate per second of a counter (NaN on the first sample) or as
 * its value, and a divisor (1024*1024*1024 turns bytes into GB). A missing attribute is sent as NaN.
 */
public abstract class HadoopAttributeDataReader implements HadoopMBeanDataReader
{
  protected static final double GB = 1024 * 1024 * 1024.0;

  protected CmonLog cmonLog = null;
  protected MBeanServerConnection mbServerConnection = null;
  protected String className = "HadoopAttributeDataReader";
  private HashMap<String, Model> resultMap = null;
  private HashMap<String, Model> previousResultMap = null;
  private long interval;

  private String[] objectNames;
  private String[] attributes;
  private boolean[] rates;
  private double[] divisors;

  protected HadoopAttributeDataReader(CmonLog cmonLog, MBeanServerConnection mbServerConnection, HashMap<String, Model> resultMap,
                                      HashMap<String, Model> previousResultMap, long interval)
  {
    this.cmonLog = cmonLog;
    this.mbServerConnection = mbServerConnection;
    this.resultMap = resultMap;
    this.previousResultMap = previousResultMap;
    this.interval = interval;
  }

  /* Called by each reader's constructor with its metric list. */
  protected void setMetrics(String[] objectNames, String[] attributes, boolean[] rates, double[] divisors)
  {
    this.objectNames = objectNames;
    this.attributes = attributes;
    this.rates = rates;
    this.divisors = divisors;
  }

  @Override
  public void getAndSetModelData() throws Exception
  {
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Method Started");
    HadoopAttributeModel model = new HadoopAttributeModel(attributes.length);
    HadoopAttributeModel prevModel = null;
    if (previousResultMap != null && previousResultMap.get("Custom_Monitor") instanceof HadoopAttributeModel)
      prevModel = (HadoopAttributeModel) previousResultMap.get("Custom_Monitor");

    boolean found = false;
    for (int i = 0; i < attributes.length; i++)
    {
      double raw = readAttribute(new ObjectName(objectNames[i]), attributes[i]);
      if (!Double.isNaN(raw))
        found = true;
      double value;
      if (!rates[i])
        value = raw / divisors[i];
      else if (prevModel == null || Double.isNaN(raw) || Double.isNaN(prevModel.getRawValue(i)) || interval <= 0)
        value = Double.NaN;
      else
        value = Math.max(0, raw - prevModel.getRawValue(i)) / divisors[i] / (interval / 1000.0);
      model.setValue(i, value, raw);
    }
    cmonLog.debugLog(className, "getAndSetModelData", "", "", "Model = " + model);
    // Nothing is stored when the process exposes none of the MBeans, so no line is sent.
    if (found)
      resultMap.put("Custom_Monitor", model);
  }

  /* The attribute of the MBean, summed over the matches of a pattern; NaN when none has it. */
  private double readAttribute(ObjectName name, String attribute) throws Exception
  {
    Set<ObjectName> names = mbServerConnection.queryNames(name, null);
    double sum = Double.NaN;
    for (ObjectName match : names)
    {
      try
      {
        double value = Utils.getDoubleValueFromObject(mbServerConnection.getAttribute(match, attribute));
        sum = Double.isNaN(sum) ? value : sum + value;
      }
      catch (javax.management.AttributeNotFoundException e)
      {
        cmonLog.debugLog(className, "readAttribute", "", "", "Attribute " + attribute + " not found for " + match);
      }
    }
    return sum;
  }

  @Override
  public void setPreviousResultMap(HashMap<String, Model> previousResultMap)
  {
    this.previousResultMap = previousResultMap;
  }
}

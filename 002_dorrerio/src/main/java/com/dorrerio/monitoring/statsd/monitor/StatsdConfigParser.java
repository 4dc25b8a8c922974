/*
 * Parses one JSON configuration string into a fresh StatsdConfiguration and reports success as a
 * boolean. configFileParser reads the top-level pattern and dataType, then the optional vecConf
 * object with its vectors array, then the metricConf array. It builds one VectorConfiguration or
 * MetricConfiguration for each array element. Callers run configFileParser first and then read the
 * result through getConfigObj, and each run replaces the previous object. A missing metricConf or
 * any exception returns false, and whatever was filled in up to that point stays reachable through
 * getConfigObj.
 */
package com.dorrerio.monitoring.statsd.monitor;

import com.dorrerio.cavmon.cavstatsd.common.Datatype;

import java.util.ArrayList;
import java.util.Iterator;

import monitor.common.CmonLog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class StatsdConfigParser
{

  private String className = "StatsdConfigParser";

  private StatsdConfiguration configObj = null;
  private String monitorConfig = null;
  private CmonLog cmonLog;

  public StatsdConfigParser(CmonLog cmonLog, String monitorConfig)
  {
    this.cmonLog = cmonLog;
    this.monitorConfig = monitorConfig;
  }

  public StatsdConfiguration getConfigObj()
  {
    return configObj;
  }

  public void setConfigObj(StatsdConfiguration configObj)
  {
    this.configObj = configObj;
  }

  /**
   * Returns true only when the text parses and metricConf is present. A missing vecConf is logged
   * as an error but does not fail the parse. Wrong JSON types raise ClassCastException, which the
   * catch turns into false; examples are a root that is an array, or a vectors entry that is not
   * an object.
   */
  public boolean configFileParser()
  {
    // A new object is made on every call, so settings from an earlier parse never carry over. Keys
    // absent from the JSON keep the defaults of StatsdConfiguration and its element classes.
    configObj = new StatsdConfiguration();
    try
    {

      if (cmonLog.debugLevel >= CmonLog.INFO)
         cmonLog.debugLog(className, "configFileParser", "", "", "configuration - " + monitorConfig);

      JSONParser parser = new JSONParser();

      Object obj = parser.parse(monitorConfig);

      JSONObject jsonObject = (JSONObject) obj;

      if (jsonObject.get("pattern") != null)
      {
        String pattern = jsonObject.get("pattern").toString();
        configObj.setpattern(pattern);
        // The identifier is the text before the first dot of the pattern. "app.requests.count"
        // gives "app", and a pattern with no dot gives the whole pattern.
        configObj.setIdentifier(configObj.getpattern().split("\\.")[0]);
      }
            
       if (jsonObject.get("dataType") != null)
        configObj.setVectorDataType(jsonObject.get("dataType").toString());

      if (jsonObject.get("vecConf") != null)
      {
        JSONObject vecConfObj = (JSONObject) jsonObject.get("vecConf");
        
        // Without repl, the replacement text keeps the StatsdConfiguration default of a single
        // space.
        if (vecConfObj.get("repl") != null)
          configObj.setVecReplaceChar(vecConfObj.get("repl").toString());

        if (vecConfObj.get("vectors") != null)
        {
          JSONArray vectorConfigList = (JSONArray) vecConfObj.get("vectors");

          ArrayList<VectorConfiguration> vecConfigList = new ArrayList<VectorConfiguration>();

          Iterator it = vectorConfigList.iterator();

          // Each element yields one VectorConfiguration, in array order. Keys missing from an
          // element leave that field at its VectorConfiguration default.
          while (it.hasNext())
          {
            JSONObject vObject = (JSONObject) it.next();
            VectorConfiguration vectorConfig = new VectorConfiguration();
            if (vObject.get("metadata") != null)
            {
              String metadata = vObject.get("metadata").toString();
              vectorConfig.setMetadata(metadata);
            }
            if (vObject.get("key") != null)
            {
              String vectorKey = vObject.get("key").toString();
              vectorConfig.setVectorKey(vectorKey);
            }
            if (vObject.get("defVal") != null)
            {
              String defaultValue = vObject.get("defVal").toString();
              vectorConfig.setDefaultValue(defaultValue);
            }
            if (vObject.get("pattern") != null)
            {
              String pattern = vObject.get("pattern").toString();
              vectorConfig.setVectorPattern(pattern);
            }
            if (vObject.get("useAs") != null)
            {
              String useAs = vObject.get("useAs").toString();
              vectorConfig.setUseAs(useAs);
            }
            
            if(vObject.get("from") != null)
              vectorConfig.setFrom(vObject.get("from").toString());
            
            if(vObject.get("to") != null)
              vectorConfig.setTo(vObject.get("to").toString());

            vecConfigList.add(vectorConfig);
          }
          // Set only when vectors is present, so vecConfigList stays null otherwise.
          configObj.setVecConfigList(vecConfigList);
        }
      }
    else
    {
      cmonLog.errorLog(className, "configFileParser", "", "", "Vector Configuration is not present.");
    }

      if (jsonObject.get("metricConf") != null)
      {
        JSONArray metricsConfigList = (JSONArray) jsonObject.get("metricConf");

        if (cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "configFileParser", "", "", "Metric Configuration = " + metricsConfigList);

        ArrayList<MetricConfiguration> metricConfiglist = new ArrayList<MetricConfiguration>();

        Iterator it = metricsConfigList.iterator();

        while (it.hasNext())
        {
          JSONObject metricObject = (JSONObject) it.next();
          MetricConfiguration metricConfiguration = new MetricConfiguration();
          if (metricObject.get("name") != null)
          {
            String metricName = metricObject.get("name").toString();
            metricConfiguration.setMetricName(metricName);
          }
          if (metricObject.get("key") != null)
          {
            String key = metricObject.get("key").toString();
            metricConfiguration.setMetricElement(key);
          }
          if (metricObject.get("defVal") != null)
          {
            // Metric defaults are parsed as numbers, while vector defaults stay strings. A value
            // such as "abc" throws NumberFormatException, and the whole parse returns false.
            double defValue = Double.parseDouble(metricObject.get("defVal").toString());
            metricConfiguration.setDefaultValue(defValue);
          }
          
          if (metricObject.get("dataType") != null)
          {
            // The cast throws if dataType is not a JSON string. Matching ignores case, so "Gauge"
            // maps to GAUGE, and any other text leaves the data type unset.
            String dataType = (String)(metricObject.get("dataType"));
            if(dataType.equalsIgnoreCase("count"))
              metricConfiguration.setDataType(Datatype.COUNT);
            else if(dataType.equalsIgnoreCase("timers"))
              metricConfiguration.setDataType(Datatype.TIMERS);
            else if(dataType.equalsIgnoreCase("gauge"))
                metricConfiguration.setDataType(Datatype.GAUGE);
            else if(dataType.equalsIgnoreCase("timing"))
              metricConfiguration.setDataType(Datatype.TIMING);
          }
          metricConfiglist.add(metricConfiguration);
        }
        configObj.setMetricConfigList(metricConfiglist);
      }
      else
      {
        cmonLog.errorLog(className, "configFileParser", "", "", "Metric Configuration is not present.");
        // Unlike the vector section, the metric section is required.
        return false;
      }
    }
    catch (Exception e)
    {
      cmonLog.stackTraceLog(className, "configFileParser", "", "", "Exception in parsing config file :", e);
      return false;
    }

    return true;
  }

}

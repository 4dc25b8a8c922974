/*
 * Turns the text output of a monitor command into metric data, driven by a JSON configuration.
 * parseConfigFile must run before getParsedData, because it creates configObj and resets the
 * header-mapping flag. It may also write the action string and script flag into the shared
 * GenericStandardConfiguration. getParsedData can first run commands that set the skip counts. On
 * its first call it maps header names to column numbers, then splits each remaining line on the
 * delimiter. Each line yields a vector name and metric values, which are added to one
 * StringDataModel per vector name. Failures are appended to the caller's errMsg builder and
 * signalled by a false or null return.
 */
package com.dorrerio.monitoring.generic_monitor;

import com.dorrerio.monitoring.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import monitor.common.CmonLog;
import monitor.common.CmonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds one parsed configuration at a time. errMsg and standConfig come from init as shared
 * references, so text appended to errMsg and settings written to standConfig are seen outside this
 * object.
 */
public class StringDataParser implements GenericDataParser, GenericMonitorConstants
{
  private String className = "StringDataParser";
  private CmonLog cmonLog;
  private StringConfiguration configObj = null;
  private StringBuilder errMsg;
  private GenericStandardConfiguration standConfig;
  /**
   * True until the header row has been mapped to column numbers; parseConfigFile sets it back to
   * true so that a reloaded configuration maps its own header.
   */
  private boolean isFirstTime = true;
  private CmonUtils cmonUtils;

  @Override
  public void init(CmonLog cmonLog, CmonUtils cmonUtils, StringBuilder errMsg, GenericStandardConfiguration standConfig)
  {
    this.cmonLog = cmonLog;
    this.errMsg = errMsg;
    this.standConfig = standConfig;
    this.cmonUtils = cmonUtils;
  }
  
  @Override
  public boolean parseConfigFile(String fileData)
  {
    // A new StringConfiguration replaces any earlier one, so a field missing from the new JSON
    // does not keep a value from a previous load.
    configObj = new StringConfiguration();
    isFirstTime = true;
    
    try {
      JSONParser parser = new JSONParser();
      JSONObject jConfigObj = (JSONObject) parser.parse(fileData); 
      
      JSONObject jObjInput;
      if(jConfigObj.get("input") != null)
        jObjInput = (JSONObject) jConfigObj.get("input");
      else {
        errMsg.append("parseConfigFile : Input is not configured. JSON = ").append(jConfigObj);
        return false;
      }
      // An action string already set on standConfig, such as one from -A/--actionStr, takes
      // priority; the JSON "actionStr" is used only when none was given, and having neither is an
      // error.
      if(standConfig.getActionString() == null && jObjInput.get("actionStr") == null) {
        errMsg.append("parseConfigFile : Action String is not configured. JSON = ").append(jConfigObj).
          append(", Action String can be configure by using monitor argument -A/--actionStr");
        return false;
      } else if(standConfig.getActionString() == null && jObjInput.get("actionStr") != null)
        standConfig.setActionString(jObjInput.get("actionStr").toString());
      
      // Boolean.parseBoolean turns on script mode only for a case-insensitive "true"; any other
      // value turns it off.
      if(jObjInput.get("isScript") != null)
        standConfig.setScript(Boolean.parseBoolean(jObjInput.get("isScript").toString()));
      
      JSONObject jObjOutput = null;
      if(jConfigObj.get("output") != null)
        jObjOutput = (JSONObject) jConfigObj.get("output");
      else {
        errMsg.append("parseConfigFile : Output is not configured. JSON = ").append(jConfigObj);
        return false;
      }
      
      if(jObjOutput.get("delimiter") != null)
        configObj.setDelimiter(jObjOutput.get("delimiter").toString());
      
      JSONObject jDataObject;
      if(jObjOutput.get("skipline") != null) {
        jDataObject = (JSONObject) jObjOutput.get("skipline"); //getting top and bottom skip line value
        if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "parseConfigFile", "", "", "Skipline Json = " + jDataObject);
        
        // Skip counts are parsed as byte, so a value above 127 throws NumberFormatException and
        // the outer catch rejects the whole configuration.
        if(jDataObject.get("top") != null)//get top skip line value
          configObj.setTopSkipLine(Byte.parseByte(jDataObject.get("top").toString()));
        
        if(jDataObject.get("bottom") != null)//get bottom skip line
          configObj.setBottomSkipLine(Byte.parseByte(jDataObject.get("bottom").toString()));
        
        // When these command strings are set, getParsedData runs them on every call and replaces
        // the fixed top or bottom count with the first line of their output.
        if(jDataObject.get("topActionStr") != null)//get top skip line action string
            configObj.setTopSkipLineActionStr(jDataObject.get("topActionStr").toString());
        
        if(jDataObject.get("bottomActionStr") != null)//get bottom skip line action string
            configObj.setBottomSkipLineActionStr(jDataObject.get("bottomActionStr").toString());
      }
      
      if(jObjOutput.get("vecConf") != null) {
        jDataObject = (JSONObject) jObjOutput.get("vecConf");
        if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "parseConfigFile", "", "", "Vector Configuration = " + jDataObject);
        
        if(jDataObject.get("repl") != null)
          configObj.setVecReplaceChar(jDataObject.get("repl").toString());
          
        // 1-based line number of the header row in the command output; with 0 or less no header
        // mapping happens, so keys must already be column numbers.
        if(jDataObject.get("header") != null)//set Index Line Number
          configObj.setHeaderLine(Integer.parseInt(jDataObject.get("header").toString()));
      
        // Each array entry becomes one VectorConfiguration kept in JSON order, and that order sets
        // the order of the parts in the vector name.
        if(jDataObject.get("vectors") != null) {
          JSONArray jDataLevelArray = (JSONArray) jDataObject.get("vectors");
          ArrayList<VectorConfiguration> vecConfigList = new ArrayList<VectorConfiguration>();
          for(Iterator iterator = jDataLevelArray.iterator(); iterator.hasNext();) {
            JSONObject jLevelObj = (JSONObject) iterator.next();
            VectorConfiguration vecConfigObj = new VectorConfiguration();
            if(jLevelObj.get("sep") != null)//get Vector separator
              vecConfigObj.setSeparator(Byte.parseByte(jLevelObj.get("sep").toString()));
            if(jLevelObj.get("metadata") != null)//get metadata
              vecConfigObj.setMetadata(jLevelObj.get("metadata").toString());
            if(jLevelObj.get("key") != null)//get key
              vecConfigObj.setKey(jLevelObj.get("key").toString());
            if(jLevelObj.get("defVal") != null)//get default value
              vecConfigObj.setDefaultValue(jLevelObj.get("defVal").toString());
            // A filter needs both "type" and "val"; if either is missing, toString on null throws
            // and the outer catch rejects the configuration.
            if(jLevelObj.get("filter") != null) {
              JSONObject jFilterObj = (JSONObject) jLevelObj.get("filter");
              vecConfigObj.setFilterType(jFilterObj.get("type").toString());
              vecConfigObj.setFilterValue(jFilterObj.get("val").toString());
            }
            vecConfigList.add(vecConfigObj);
          } 
          configObj.setVecConfigList(vecConfigList);
        }
      }else
        if(cmonLog.debugLevel >= CmonLog.INFO)
          cmonLog.debugLog(className, "parseConfigFile", "", "", "Vector Configuration is not present so marking it as Custom Monitor.");

      // Metrics are required: a missing "metricConf" fails parsing, while a missing "vecConf" only
      // falls back to a custom monitor.
      if(jObjOutput.get("metricConf") != null) {
        JSONArray jMetricArray = (JSONArray) jObjOutput.get("metricConf");
        if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "parseConfigFile", "", "", "Metric Configuration = " + jMetricArray);
        
        ArrayList<MetricConfiguration> metricConfigList = new ArrayList<MetricConfiguration>();
        for(Iterator iterator = jMetricArray.iterator(); iterator.hasNext();) {
          JSONObject jMetricObj = (JSONObject) iterator.next();
          MetricConfiguration metric = new MetricConfiguration();
          
          if(jMetricObj.get("name") != null)//get metric name
            metric.setMetricName(jMetricObj.get("name").toString());
          if(jMetricObj.get("key") != null)//get default metric key
            metric.setKey(jMetricObj.get("key").toString());
          if(jMetricObj.get("defVal") != null)//get metric default value
            metric.setDefaultValue(Double.parseDouble(jMetricObj.get("defVal").toString()));
          
          if(jMetricObj.get("formula") != null) {
            JSONObject jFormulaObj = (JSONObject) jMetricObj.get("formula");
            
            if(jFormulaObj.get("opt") != null)//get formula operator
              metric.setFormulaOpt(jFormulaObj.get("opt").toString());
            if(jFormulaObj.get("val") != null)//get formula value
              metric.setFormulaValue(Double.parseDouble(jFormulaObj.get("val").toString()));
          }
          
          // The "pattern" object is stored as it is; the cast works because json-simple's
          // JSONObject extends HashMap.
          if(jMetricObj.get("pattern") != null)
            metric.setPatternMap((HashMap<String, String>) jMetricObj.get("pattern"));
          metricConfigList.add(metric);
        }
        configObj.setMetricConfigList(metricConfigList);
      } else {
        errMsg.append("parseConfigFile : Metric Configuration is not present.");
        return false;
      }
        
      return true; 
    } catch (Exception e) {
      cmonLog.stackTraceLog(className, "parseConfigFile", "", "", "Exception occured.", e);
      errMsg.append("Unable to parse monitor config. Exception occured. " + e);
      return false;
    }
  }

  @Override
  public LinkedHashMap<String, Model> getParsedData(String outputData)
  { 
    // Insertion-ordered, so vectors come out in the order their first line appeared in the output.
    LinkedHashMap<String, Model> mapGraphData = new LinkedHashMap<String, Model>();
    
    try {     
      // Runs the command and takes the first line of its output as the top skip count; empty or
      // non-numeric output throws, and this call then returns null.
      if(configObj.getTopSkipLineActionStr() != null){
        String response = cmonUtils.getRunCommandOutput(configObj.getTopSkipLineActionStr(), standConfig.getSession());
        String[] buffArr = response.split("\n");
        configObj.setTopSkipLine(Byte.parseByte(buffArr[0]));
        if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "getParsedData", "", "", "Set top skip line = "+configObj.getTopSkipLine());
      }
      if(configObj.getBottomSkipLineActionStr() != null){
        String response = cmonUtils.getRunCommandOutput(configObj.getBottomSkipLineActionStr(), standConfig.getSession());
        String[] buffArr = response.split("\n");
        configObj.setBottomSkipLine(Byte.parseByte(buffArr[0]));
        if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "getParsedData", "", "", "Set bottom skip line = "+configObj.getBottomSkipLine());
      }
      
      //getting vector value from the metadata line and replacing the key field from metadata line number
      int lineNo = 0;
      String lineData[] = outputData.split("\n");
      
      int totalLines = lineData.length;
      // The header row is resolved only once per parsed configuration. Column names in vector and metric "key"
      // fields are replaced by 1-based column numbers. For example, with header "name cpu mem",
      // key "cpu" becomes "2". Later polls reuse these numbers and never read the header again.
      if(isFirstTime && standConfig.getOutputType() == 2 && configObj.getHeaderLine() > 0) {
        // The header row is taken from this same output, trimmed and split with the delimiter used
        // for data rows.
        String head[] = lineData[configObj.getHeaderLine() - 1].trim().split(configObj.getDelimiter());
        
        if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "getParsedData", "", "", "Before evaluting index, VectorConfiguration = " + configObj.getVecConfigList() +
              ", Metric Configuration = " + configObj.getMetricConfigList());
        // Update vector and metrics configration
        for (int i = 0; i < head.length; i++) {
          // Header names are compared with keys ignoring case. The break lets a column renumber at
          // most one vector and one metric. Keys that match no header name stay as they are, so
          // numeric keys still work.
          if (configObj.getVecConfigList() != null) {
            for (VectorConfiguration vecConfObj : configObj.getVecConfigList()) {
              if (vecConfObj.getKey().equalsIgnoreCase(head[i])) {
                vecConfObj.setKey((i + 1) + "");
                break;
              }
            }
          }

          //for metric configuration
          for (MetricConfiguration metricConfObj : configObj.getMetricConfigList()) {
            if (metricConfObj.getKey().equalsIgnoreCase(head[i])) {
              metricConfObj.setKey((i + 1) + "");
              break;
            }
          }
        }
          
        if(cmonLog.debugLevel > CmonLog.INFO)
          cmonLog.debugLog(className, "getParsedData", "", "", "After evaluting index, VectorConfiguration = " + configObj.getVecConfigList() +
            ", Metric Configuration = " + configObj.getMetricConfigList());
        
        // Cleared only after mapping finishes; if an exception happens earlier, the flag stays
        // true and the next call tries again.
        isFirstTime = false;
      }
      for(String line : lineData)
      {
        lineNo++;
        
        if(lineNo <= configObj.getTopSkipLine())
          continue;
        
        if((totalLines - configObj.getBottomSkipLine()) < lineNo)
          continue;
        
        // The delimiter is a regular expression for String.split. Trimming first stops leading
        // spaces from creating an empty first column.
        String[] values = line.trim().split(configObj.getDelimiter());
        
        // prepare vector
        StringBuilder vector = new StringBuilder();
        // When tier and server are set, they prefix every vector name, each followed by ">".
        if(standConfig.getTier() != null)
          vector.append(standConfig.getTier()).append(">");
        if(standConfig.getServer() != null)
          vector.append(standConfig.getServer()).append(">");
        
        if(configObj.getVecConfigList() != null && configObj.getVecConfigList().size() > 0){
          StringBuilder buildVector = new StringBuilder();
          for(int i = 0; i < configObj.getVecConfigList().size(); i++) {
            VectorConfiguration vecConfObj = configObj.getVecConfigList().get(i);
            
            String vecValue = "";
            try {              
              // Keys are 1-based column numbers. A non-numeric key or a column past the end of the
              // row is logged and leaves the value empty, and the default value is used instead.
              vecValue = values[Integer.parseInt(vecConfObj.getKey()) - 1];
            } catch (Exception e) {
              cmonLog.errorLog(className, "getParsedData", "", "", "Error to get vector value from configured key = " + vecConfObj.getKey() +
                ", metadata = " + vecConfObj.getMetadata());
            }

            // Only non-empty values are filtered. If getVecFilterStatus returns true, buildVector
            // is cleared and the loop stops, so the check below drops the whole line. An empty
            // value skips the filter and takes defVal.
            if(!vecValue.equals("") && vecConfObj.getFilterType() != null)
            {
              if(getVecFilterStatus(vecValue, vecConfObj.getFilterType(), vecConfObj.getFilterValue())){
                buildVector.setLength(0);
                break;
              }
            } else if(vecValue.equals(""))
              vecValue = vecConfObj.getDefaultValue();
            
            if(i == 0)
              buildVector.append(vecValue);
            else
              buildVector.append(vecConfObj.getSeparator()).append(vecValue);
          }
        
          // An empty part here means the line was filtered out, so it adds no metrics.
          if(buildVector.length() == 0)
            continue;
          vector.append(buildVector.toString());
        }
        
        // With no tier, server or vector configuration, every line gets the name "custom_monitor"
        // and all values go into one model.
        if(vector.length() == 0)
          vector.append("custom_monitor");
        
        String vecStr = vector.toString();
        //prepare data model for the vector value
        StringDataModel stringDataModel = null; 
        // Lines that produce the same vector name share one StringDataModel, so addGraphValue
        // receives values from each of them.
        if(mapGraphData.get(vecStr) == null)
          stringDataModel = new StringDataModel(cmonLog);
        else
          stringDataModel = (StringDataModel) mapGraphData.get(vecStr);

        //prepare metric value for the vector value
        for(int i = 0; i < configObj.getMetricConfigList().size(); i++) 
        {
          MetricConfiguration metConfObj = configObj.getMetricConfigList().get(i);
          
          String value = "";
          try {
            // Same lookup as for vectors: a bad key or a short row leaves the value empty, and
            // that empty string is still passed to addGraphValue.
            value = values[Integer.parseInt(metConfObj.getKey()) - 1];
          } catch (Exception e) {
            cmonLog.errorLog(className, "getParsedData", "", "", "Error to get metric value from configured key = " + metConfObj.getKey() +
                ", metric name = " + metConfObj.getMetricName() + ", Vector = " + vecStr);
          }
          
          stringDataModel.addGraphValue(metConfObj, value, vecStr);
          // Putting the same model on each metric pass is harmless; it also stores a newly created
          // model under its vector name.
          mapGraphData.put(vecStr, stringDataModel);
        }
      }
    } catch (Exception e) {
      // Any other exception discards everything parsed so far. The method returns null and copies
      // the full output into errMsg.
      cmonLog.stackTraceLog(className, "getParsedData", "", "", "Exception occured to parse response = " + outputData, e);
      errMsg.append("getParsedData: Exception occured to parse response = " + outputData + ", Exception = " + e);
      return null;
    }

    return mapGraphData;
  }

  /**
   * Returns true when the value must be excluded. Type "+" is an include list: the value is
   * excluded unless it matches one of the filter values. Any other type is an exclude list: the
   * value is excluded when it matches one. For example, with "+" and no match, the result is true
   * and the line is dropped.
   */
  private boolean getVecFilterStatus(String vecValue, String filterType, String[] filterValue)
  {
    if(filterType.equals("+"))
    {
      for(String value : filterValue)
        if(CmonUtils.stringMatch(vecValue, value))
          return false;
      return true;
    } else {
      for(String value : filterValue)
        if(CmonUtils.stringMatch(vecValue, value))
          return true;
      return false;
    }
  }
  
  @Override
  public String getVecReplaceChar()
  {
    // Reads from configObj, so parseConfigFile must have run first.
    return configObj.getVecReplaceChar();
  }

  @Override
  public int getMetricCount()
  {
    // Counts configured metrics, not values found in the output; metricConf is required, so the
    // list exists after a successful parse.
    return configObj.getMetricConfigList().size();
  }

  @Override
  public boolean closeResources()
  {
    // No resources are held here, so there is nothing to release and the result is always true.
    return true;
  }
}

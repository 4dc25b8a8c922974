package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * Converts graph values between units and reads the shared unit-factor file. The static state
 * below is a cache shared by all callers.
 */
public class GenericRestGraphDataUtility
{
  static String className = "GenericRestGraphDataUtility";

  protected static File metricUnitConfigFile = null;
  /**
   * -1 is lower than any real modification time, so the first call always loads the file.
   */
  protected static volatile long lastModifiedTime = -1;
  /**
   * A reload fills a copy and then replaces the map. Entries are only added or replaced, never removed.
   */
  protected static volatile HashMap<String, HashMap<String, Double>> unitConfigMap = new HashMap<String, HashMap<String, Double>>();

  /**
   * Method for converting data from one unit to another.
   *
   * @param graphData Graph data value.
   * @param graphUnit Graph unit from graph unit config file to which data is
   * to be converted.
   * @param orgUnit Actual unit of data.
   * @param cmonLog CMONLog instance.
   * @return String Converted Data value.
   */
  public static String getConvertedData(String graphData, String graphUnit, String orgUnit, CmonLog cmonLog)
  {
    cmonLog.debugLog(className, "getConvertedData", "", "", "Method called.");
    try
    {
      cmonLog.debugLog(className, "getConvertedData", "", "", "Created pattern to get first occurence of number in a string.");
      String[] convertFromUnits = orgUnit.split(",");
      String[] convertToUnits = graphUnit.split(",");
      
      if(convertFromUnits.length > 2 || convertToUnits.length > 2)
      {
        cmonLog.errorLog(className, "getConvertedData", "", "", "A maximum of 2 unit conersion is valid.");
        return null;
      }
      
      
      // Takes the first number with its sign, e.g. "-12.5 KB" gives "-12.5".
      Pattern pattern = Pattern.compile("-?[0-9]*\\.?[0-9]+");
      Matcher match = pattern.matcher(graphData);

      // No numeric value present in graph data.
      if (!match.find())
      {
        // Input with no digit at all gives the string "NaN", not null.
        graphData = String.valueOf(Double.NaN);
        return graphData;
      }
      
      cmonLog.debugLog(className, "getConvertedData", "", "", "Pattern matched successfully.");
      String value = match.group(); // Get matched value
      int index = value.length();
      // The cut is at the length of the number, so this assumes the number starts the string. For
      // example, "12.5 KB" gives value "12.5" and suffix "KB".
      String graphUnitData = graphData.substring(index).trim(); // Remove number from string and keep only string as we are using string as unit key in map for unit conversion from graph units.
      graphData = value;
      
      if(!graphUnitData.equalsIgnoreCase("") || graphUnitData.length() > 0)
      {
        HashMap<String, HashMap<String, Double>> unitConfigMap = getUnitConfigMap(cmonLog);
        
        // Unit conversion from configured graph units.
        if(unitConfigMap != null && unitConfigMap.get(convertFromUnits[0]) != null)
        {
          HashMap<String, Double> convFromUnitData = unitConfigMap.get(convertFromUnits[0]);
          if (convFromUnitData.get(graphUnitData) != null)
          {
              double convFrObj = convFromUnitData.get(graphUnitData);
              graphData = Double.toString(Double.parseDouble(value) * convFrObj);
              cmonLog.debugLog(className, "getConvertedData", "", "", "Unit conversion for graphUnit = " + graphUnitData);
          }
        }
      }
      // Converting to double value always as values of graph value is double.
      double retGraphVal = Double.parseDouble(graphData);
      // Sizes rank bits=1, bytes/size=2, KB..TB=3..6. Times rank ns=1 up to h=6. An unrecognised
      // unit keeps rank 1. "size" is accepted only as a from-unit.
      for(int i = 0; i < convertFromUnits.length; i++)
      {
        int convertFrom = 1; // Default is bits
        int convertTo = 1; // Default is bits
        int timeFrom = 1; //default is ns
        int timeTo = 1; //default is ns;
      // Check unit of data to be converted and assign value of it.
        if (convertFromUnits[i].equalsIgnoreCase("ns"))
        {
          timeFrom = 1;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("us"))
        {
          timeFrom = 2;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("ms"))
        {
          timeFrom = 3;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("s"))
        {
          timeFrom = 4;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("m"))
        {
          timeFrom = 5;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("h"))
        {
          timeFrom = 6;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("bits"))
        {
          convertFrom = 1;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("bytes") || convertFromUnits[i].equalsIgnoreCase("size"))
        {
          convertFrom = 2;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("KB"))
        {
          convertFrom = 3;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("MB"))
        {
          convertFrom = 4;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("GB"))
        {
          convertFrom = 5;
        }
        else if (convertFromUnits[i].equalsIgnoreCase("TB"))
        {
          convertFrom = 6;
        }
        // Check unit of data to be converted to and assign value of it.
        if (convertToUnits[i].equalsIgnoreCase("ns"))
        {
          timeTo = 1;
        }
        else if (convertToUnits[i].equalsIgnoreCase("us"))
        {
          timeTo = 2;
        }
        else if (convertToUnits[i].equalsIgnoreCase("ms"))
        {
          timeTo = 3;
        }
        else if (convertToUnits[i].equalsIgnoreCase("s"))
        {
          timeTo = 4;
        }
        else if (convertToUnits[i].equalsIgnoreCase("m"))
        {
          timeTo = 5;
        }
        else if (convertToUnits[i].equalsIgnoreCase("h"))
        {
          timeTo = 6;
        }
        else if (convertToUnits[i].equalsIgnoreCase("bits"))
        {
          convertTo = 1;
        }
        else if (convertToUnits[i].equalsIgnoreCase("bytes"))
        {
          convertTo = 2;
        }
        else if (convertToUnits[i].equalsIgnoreCase("KB"))
        {
          convertTo = 3;
        }
        else if (convertToUnits[i].equalsIgnoreCase("MB"))
        {
          convertTo = 4;
        }
        else if (convertToUnits[i].equalsIgnoreCase("GB"))
        {
          convertTo = 5;
        }
        else if (convertToUnits[i].equalsIgnoreCase("TB"))
        {
          convertTo = 6;
        }
        
        cmonLog.debugLog(className, "getConvertedData", "", "", "Convert from = " + convertFrom + ", Convert to = " + convertTo + ", timeFrom = " + timeFrom + ", timeTo = " + timeTo);
        // Convert data.
        if (convertFrom < convertTo) // If converting data from low to high value like KB to MB
        {
          for(int x = convertFrom; x < convertTo; x++)
          {
            if(x == 1)
              retGraphVal = retGraphVal/(8);
            else
              retGraphVal = retGraphVal/(1024);
          }
        }
        else if (convertFrom > convertTo) // If converting data from high to low value like MB to KB
        {
          // Each step down multiplies. Only the step leaving rank 2 (bytes→bits) uses 8.
          for(int x = convertFrom; x > convertTo; x--)
          {
            if(x == 2)
              retGraphVal = retGraphVal *(8);
            else
              retGraphVal = retGraphVal *(1024);
          }
        }
        // Convert time to be matched with input time.
        if (timeFrom < timeTo)
        {
          for(int x = timeFrom; x < timeTo; x++)
          {
            if(x == 1 || x == 2 || x == 3)
            {
              if(convertFromUnits.length == 2)
                retGraphVal = retGraphVal * 1000;
              else
                retGraphVal = retGraphVal/1000; // Convert data from ms to s.
            }
            else
            {
              if(convertFromUnits.length == 2)
                retGraphVal = retGraphVal * 60;
              else
                retGraphVal = retGraphVal/60; // Convert data from min to hr.
            }
          }
        }
        else if (timeFrom > timeTo)
        {
          for(int x = timeFrom; x > timeTo; x--)
          {
            if(x == 2 || x == 3 || x == 4)
            {
              if(convertFromUnits.length == 2)
                retGraphVal = retGraphVal /1000; // Convert data from ms to s.
              else
                retGraphVal = retGraphVal * 1000;
            }
            else
            {
              if(convertFromUnits.length == 2)
                retGraphVal = retGraphVal /60; // Convert data from min to hr.
              else
                retGraphVal = retGraphVal * 60;
            }
          }
        }
      }
      // Always three decimals, e.g. 2.0 becomes "2.000".
      String retGraphData = String.format("%.3f", retGraphVal); // Limit unit data to 3 decimal places for better visibility in graph.
      return retGraphData;
    }
    catch (Exception ex)
    {
      cmonLog.stackTraceLog(className, "getConvertedData", "", "", "Exception occured while converting data. Exception = ", ex);
    }
    // On an exception this returns graphData unformatted. It may already carry a config factor
    // from the lookup above.
    return graphData;
  }

  /**
   * Method used to get Unit Conversion Config map from global
   * Unit Conversion Config file.
   *
   * @param cmonLog CMONLog
   * @return HashMap<String, HashMap<String, Double>>
   */
  public static HashMap<String, HashMap<String, Double>> getUnitConfigMap(CmonLog cmonLog)
  {
    try
    {
      cmonLog.debugLog(className, "getUnitConfigMap", "", "", "Method called.");
      // The path is resolved once, from the work path at the first call.
      if(metricUnitConfigFile == null)
        metricUnitConfigFile = new File(CmonConfig.getCmonWorkPath() + "/bin/UnitConversionConfig.json");
      if (metricUnitConfigFile.exists() && metricUnitConfigFile.lastModified() > lastModifiedTime)
      {
        synchronized (GenericRestGraphDataUtility.class)
        {
          if (metricUnitConfigFile.lastModified() > lastModifiedTime)
          {
          
            // Expects "conversion" to be an object of from-unit → {suffix → factor}.
            LinkedHashMap<String, Object> fromMap = JsonPath.read(metricUnitConfigFile, "$.conversion");
            HashMap<String, HashMap<String, Double>> newUnitConfigMap = new HashMap<String, HashMap<String, Double>>(unitConfigMap);
            Iterator iterator = fromMap.keySet().iterator();

            while (iterator.hasNext())
            {
              HashMap<String, Double> HashMap = new HashMap<String, Double>();
              Object obj = iterator.next();

              Iterator iteratorValue = ((LinkedHashMap) fromMap.get(obj)).keySet().iterator();
              while (iteratorValue.hasNext())
              {
              
                Object object = iteratorValue.next();
                // Goes through toString, so factors may be JSON numbers or numeric strings.
                HashMap.put(String.valueOf(object), Double.parseDouble(((LinkedHashMap) fromMap.get(obj)).get(object).toString()));
              }
              newUnitConfigMap.put(String.valueOf(obj), HashMap);
            }
            unitConfigMap = newUnitConfigMap;
            // Set only after every entry is stored. A parse that throws earlier leaves it
            // unchanged, so the next call retries.
            lastModifiedTime = metricUnitConfigFile.lastModified();
          }
        }
      }
    }
    catch (IOException ie)
    {
      cmonLog.errorLog(className, "getUnitConfigMap", "", "", "Exception occur while getting unitConfigMap for metricUnitConfigFile = " + metricUnitConfigFile + ", unitConfigMap = " + unitConfigMap);
      return null;
    }
    return unitConfigMap;
  }
  
  
  /**
   * Patterns are tried in list order and the first hit wins. With no hit, jsonVal itself is
   * parsed. Any non-numeric result falls back to graphVal. A null jsonVal or any other exception
   * gives NaN.
   */
  public static double getDataFromPattern(List<DataPattern> lstPattern, String jsonVal, double graphVal, CmonLog cmonLog)
  {
    cmonLog.debugLog(className, "getDataFromPattern", "", "", "Method called.");
    double updatedVal = Double.NaN;
    try
    {
      for (DataPattern pattern : lstPattern)
      {
        cmonLog.debugLog(className, "getDataFromPattern", "", "", "Data pattern object = " + pattern);
        if (pattern.getUseAsRegex()) // Regular expression is to be used.
        {
          cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pattern is applied using regular expression.");
          Pattern regularPattern = Pattern.compile(pattern.getPValue());
          Matcher match = regularPattern.matcher(jsonVal);
          int index = pattern.getPickIndex();
          // pickIndex is 1-based and returns that match parsed as a number. For example, "[0-9]+"
          // with index 2 on "a=1,b=7" gives 7. Too few matches exhaust the matcher, so the find
          // below fails and the next pattern is tried.
          if(index > 0)
          {
            cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pick index value for pattern is = " + index);
            while (match.find())
            {
              if (--index == 0)
                return Double.parseDouble(match.group());
            }
          }
          if (match.find()) // Value matched
          {
            cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pattern matched successfully.");
            // Without a pick index, any match maps to the pattern's fixed replacement value.
            return Double.valueOf(pattern.getUpdatedValue());
          }
          cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pattern not match going to check for next pattern.");
        }
        else // Apply pattern using string comparison
        {
          cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pattern is applied using string matching.");
          // Exact, case-sensitive comparison of the whole value.
          if (pattern.getPValue().equals(jsonVal))
          {
            return Double.valueOf(pattern.getUpdatedValue());
          }
          cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pattern not match going to check for next pattern.");
        }
      }
      cmonLog.debugLog(className, "getDataFromPattern", "", "", "Going to parse graph data val as no pattern matched.");
      if (jsonVal != null)
        return Double.valueOf(Double.parseDouble(jsonVal));
    }
    catch (NumberFormatException nfe)
    {
      cmonLog.debugLog(className, "getDataFromPattern", "", "", "Going to set default value as graph value.");
      return graphVal;
    }
    catch(Exception e)
    {
      cmonLog.stackTraceLog(className, "getDataFromPattern", "", "", "Exception = ", e);
      return updatedVal;
    }
    return updatedVal;
  }
  
}

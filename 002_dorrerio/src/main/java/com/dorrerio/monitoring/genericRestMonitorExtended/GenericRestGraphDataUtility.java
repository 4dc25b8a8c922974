package com.dorrerio.monitoring.genericRestMonitorExtended;

import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import monitor.common.CmonConfig;
import monitor.common.CmonLog;

/**
 * This will take care of converting graph data 
 * as well as finding graph data using data pattern provided 
 * in graph configuration.
 *
 */
public class GenericRestGraphDataUtility {
  static String className = "GenericRestGraphDataUtility";
    
  // Key is unit e.g m and value is another map having all its sub unit and its scale e.g key = s, val = 60
  protected static volatile HashMap<String, HashMap<String, Double>> unitConfigMap = new HashMap<String, HashMap<String, Double>>();
  protected static File metricUnitConfigFile = null;
  /**
   * Starts at -1 so the first call with an existing file always loads it. It is set only after a
   * reload finishes, so a reload that throws is tried again on the next call.
   */
  protected static volatile long lastModifiedTime = -1;
  
  /**
   * Converts graph data from the comma separated convertFrom units to the convertTo units.
   * @return converted value with 3 decimal places, "NaN" if graph data has no number
   */
  public static String  getConvertedData(String graphData, String convertTo, String convertFrom, CmonLog cmonLog) {
    
    if(cmonLog.debugLevel >= cmonLog.DEBUG)
      cmonLog.debugLog(className, "getConvertedData", "", "", "Method called." );

    
    try {
      String graphDataWithoutUnit = "";
      Pattern pattern = null;
      Matcher matcher = null;
      
      // Matches the first number with its sign, e.g. "12.5 ms" gives "12.5" and "-2 s" gives "-2".
      pattern = Pattern.compile("-?[0-9]*\\.?[0-9]+"); // pattern to get first occurence of number in a string

      if(cmonLog.debugLevel >= cmonLog.DEBUG)
        cmonLog.debugLog(className, "getConvertedData", "", "", "Created pattern to get first occurence of number in a string." );
      
      
      String[] uCF = convertFrom.split(",");
      String[] uCT = convertTo.split(",");
      
      // One unit converts a plain value. Two units (e.g. "bytes,s") are converted slot by slot.
      // uCT must have at least as many entries as uCF, because it is indexed by the uCF position.
      if(uCF.length > 2 || uCT.length > 2){
        cmonLog.errorLog(className, "getConvertedData", "", "", "A maximum of 2 unit conersion is valid.");
        return null;
      }
      matcher = pattern.matcher(graphData);
      
      if(matcher.find()) {
        if(cmonLog.debugLevel >= cmonLog.DEBUG)
          cmonLog.debugLog(className, "getConvertedData", "", "", "Pattern matched successfully." );
        
        graphDataWithoutUnit = matcher.group(); // Get number out of graph data as we are finding unit from it by substring
        // The unit is the text after the number's length, so graphData is expected to start with
        // the number, e.g. "2 h" gives unit "h".
        String graphUnit = graphData.substring(graphDataWithoutUnit.length()).trim(); //Get graph unit
        
        if(graphUnit.length() > 0){
          // get unit conversion config from UnitConversionConfig.json file
          HashMap<String, HashMap<String, Double>> unitConversionHashMap = getUnitConfigMap(cmonLog);
          // Only the first convertFrom unit selects the config scales. The graph value is
          // multiplied by the scale listed for its own unit, e.g. "2 h" with a scale of 60 becomes
          // "120.0", which is now a plain number.
          if(unitConversionHashMap != null && unitConversionHashMap.get(uCF[0]) != null){
            HashMap<String, Double> uCScaleHashMap = unitConversionHashMap.get(uCF[0]);
              if(uCScaleHashMap.get(graphUnit) != null){
                graphData = Double.toString(Double.parseDouble(graphDataWithoutUnit) * uCScaleHashMap.get(graphUnit));
                if(cmonLog.debugLevel >= cmonLog.DEBUG)
                  cmonLog.debugLog(className, "getConvertedData", "", "", 
                      "Unit conversion for graphUnit = " + graphUnit );
            }
          }
        }
      }
      else {
        return String.valueOf(Double.NaN); // no number present in graph data
      }
      
        
      
      // When a unit was found but no config scale applied, graphData still carries its unit. This
      // parse then throws, and the catch returns graphData unchanged.
      double convertedValue = Double.parseDouble(graphData); //Take graph data value into convertedValue variable
      
      // Ranks run from 1 (ns or bits) to 6 (h or TB). A name not listed keeps rank 1, the same as
      // ns or bits, and "size" is accepted only as a source unit.
      for (int i = 0; i < uCF.length; i++) {
        // scales are reset for every unit pair
        int convertFromScale = 1, convertToScale = 1, timeFrom = 1, timeTo= 1;
        
        //Convert from and to attribute handling by using uCF and uCT
        if(uCF[i].equalsIgnoreCase("ns")) // nano second
          timeFrom = 1;
        else if(uCF[i].equalsIgnoreCase("us")) // micro second
          timeFrom = 2;
        else if (uCF[i].equalsIgnoreCase("ms")) // milli second
          timeFrom = 3; 
        else if(uCF[i].equalsIgnoreCase("s")) //  second
          timeFrom = 4;
        else if (uCF[i].equalsIgnoreCase("m")) // minute
          timeFrom = 5; 
        else if(uCF[i].equalsIgnoreCase("h")) //  hour
          timeFrom = 6;
        else if(uCF[i].equalsIgnoreCase("bits")) // bit
          convertFromScale = 1;
        else if(uCF[i].equalsIgnoreCase("bytes") || uCF[i].equalsIgnoreCase("size")) // byte
          convertFromScale = 2;
        else if (uCF[i].equalsIgnoreCase("KB")) // kilo byte
          convertFromScale = 3;
        else if(uCF[i].equalsIgnoreCase("MB")) // mega byte
          convertFromScale = 4;
        else if (uCF[i].equalsIgnoreCase("GB")) // giga byte
          convertFromScale = 5;
        else if(uCF[i].equalsIgnoreCase("TB")) // tera byte
          convertFromScale = 6;
        
        if(uCT[i].equalsIgnoreCase("ns")) // nano second
          timeTo = 1;
        else if(uCT[i].equalsIgnoreCase("us")) // micro second
          timeTo = 2;
        else if (uCT[i].equalsIgnoreCase("ms")) // milli second
          timeTo = 3; 
        else if(uCT[i].equalsIgnoreCase("s")) //  second
          timeTo = 4;
        else if (uCT[i].equalsIgnoreCase("m")) // minute
          timeTo = 5; 
        else if(uCT[i].equalsIgnoreCase("h")) //  hour
          timeTo = 6;
        else if(uCT[i].equalsIgnoreCase("bits")) // bit
          convertToScale = 1;
        else if(uCT[i].equalsIgnoreCase("bytes")) // byte
          convertToScale = 2;
        else if (uCT[i].equalsIgnoreCase("KB")) // kilo byte
          convertToScale = 3;
        else if(uCT[i].equalsIgnoreCase("MB")) // mega byte
          convertToScale = 4;
        else if (uCT[i].equalsIgnoreCase("GB")) // giga byte
          convertToScale = 5;
        else if(uCT[i].equalsIgnoreCase("TB")) // tera byte
          convertToScale = 6;
        
        if(cmonLog.debugLevel >= cmonLog.DEBUG)
          cmonLog.debugLog(className, "getConvertedData", "", "", 
              "Convert from = " + convertFromScale + ", Convert to = " + convertToScale + ", timeFrom = " + timeFrom + 
              ", timeTo = " + timeTo );
        
        //Now check convert Fromm and Convert to and depending on it  get converted value
        
        if(convertFromScale < convertToScale) { //In convertFromScale unit is smaller / to big unit scale in kb,mb etc
          // Each step up divides: the bits-to-bytes step by 8, every other step by 1024. For
          // example, 16384 bits to KB is /8 then /1024 = 2.
          for (int k = convertFromScale; k < convertToScale; k++) {
            if (k == 1) //Case : from bits to bytes
              convertedValue = convertedValue / 8;
            else  //Case : from KB to MB
              convertedValue = convertedValue / 1024;
          }
        }
        else if(convertFromScale > convertToScale) { //In convertFromScale unit is bigger / to small unit scale in from GB,MB etc
          // Each step down multiplies: the step from bytes to bits by 8, every other step by 1024.
          // For example, 2 MB to bytes is 2 * 1024 * 1024 = 2097152.
          for (int b = convertFromScale; b > convertToScale; b--) {
            if (b == 2) //Case : from bytes to bits 
              convertedValue = convertedValue * 8;
            else  //Case : from MB to KB
              convertedValue = convertedValue * 1024;
          }
        }
        
        // Steps starting at ns, us or ms use 1000, and steps from s or m use 60. With one unit a
        // step up divides (120 s to m = 2). With two units the direction is inverted, as for a
        // value per time unit (2 KB per s to per m = 120), and this holds in both slots.
        if(timeFrom < timeTo){ //In timeFrom unit is smaller / to big unit scale in sec,mins etc
          for(int i2 = timeFrom; i2 < timeTo; i2++){
            if(i2 != 1 && i2 != 2 && i2 != 3){ //Check of nano, micro , milli seconds coz they are not in multiple of 60
              if(uCF.length == 2){
              convertedValue = convertedValue * 60;
              }else{
                convertedValue = convertedValue / 60;
              }
            }
            else{
              if(uCF.length == 2){
                convertedValue = convertedValue * 1000;
                }else{
                  convertedValue = convertedValue / 1000;
                }
            }
            
          }
        }
        else if (timeFrom > timeTo){//In timeFrom unit is bigger / to small unit scale in in hours,mins etc
          // Going down, steps from h or m use 60 and steps from s, ms or us use 1000. For example,
          // h to s multiplies by 3600 for one unit and divides by 3600 for two.
          for(int i2 = timeFrom; i2 > timeTo; i2--){
            if(i2 != 2 && i2 != 3 && i2 != 4){
              if(uCF.length == 2){
              convertedValue = convertedValue / 60;
              }else{
                convertedValue = convertedValue * 60;
              }
            }
            else{
              if(uCF.length == 2){
                convertedValue = convertedValue / 1000;
                }else{
                  convertedValue = convertedValue * 1000;
                }
            }
            
          }
        }
      }
      
      // Rounded to 3 decimals, e.g. 2.0 gives "2.000".
      return String.format("%.3f", convertedValue); //return 3 decimal places     

    }catch(Exception e) {
      cmonLog.stackTraceLog(className, "getConvertedData", "", "", 
          "Exception occured while converting data. Exception = ", e);
    }
    // Reached only after an exception. graphData may already hold the config-scaled number rather
    // than the input text.
    return graphData;
  }
  
  /**
   * This method update unitConfigMap if metricUnitConfigFile is updated
   * @param cmonLog
   * @return
   */
  public static HashMap<String, HashMap<String, Double>> getUnitConfigMap(CmonLog cmonLog) {
    try{
      if(cmonLog.debugLevel >= cmonLog.DEBUG)
        cmonLog.debugLog(className, "getUnitConfigMap", "", "", "Method called." );
      
      // The path is resolved once and reused by every later call.
      if(metricUnitConfigFile == null)
        metricUnitConfigFile = new File(CmonConfig.getCmonWorkPath() + "/bin/UnitConversionConfig.json");
      
      //First time will always be called and if file is updated
      if(metricUnitConfigFile.exists() && metricUnitConfigFile.lastModified() > lastModifiedTime) {
         // Checked again under the lock, so when several threads see a newer file only one of them
         // reloads it.
         synchronized(GenericRestGraphDataUtility.class) {
           if(metricUnitConfigFile.lastModified() > lastModifiedTime) { // check again

             // An unreadable file throws IOException, handled below. Other failures, such as a
             // missing "conversion" key or a non-numeric scale, are not caught here and reach the
             // caller.
             LinkedHashMap<String,Object> conversionObj = JsonPath.read(metricUnitConfigFile, "$.conversion");
             HashMap<String, HashMap<String, Double>> newUnitConfigMap = new HashMap<String, HashMap<String, Double>>(unitConfigMap);
             
             
             for(Object unit : conversionObj.keySet()) {
                HashMap<String, Double> scalePair = new HashMap<String, Double>();
                for(Object subUnit : ((LinkedHashMap)conversionObj.get(unit)).keySet())
                  scalePair.put(subUnit.toString(), Double.parseDouble(((LinkedHashMap)conversionObj.get(unit)).get(subUnit).toString()));
                
                // Entries are put over a copy of the existing map, which is never cleared. A unit removed
                // from the file keeps its previous scales, and a unit still present gets a fresh
                // sub-unit map.
                newUnitConfigMap.put(unit.toString(), scalePair);
             }
             
             unitConfigMap = newUnitConfigMap;
             lastModifiedTime = metricUnitConfigFile.lastModified();
           }
        }
      }
      
      // Also returned when the file does not exist, holding whatever was loaded before, possibly
      // nothing.
      return unitConfigMap;
    }catch(IOException io){
      cmonLog.errorLog(className, "getUnitConfigMap", "", "", 
          "Exception occur while getting unitConfigMap for metricUnitConfigFile = " + metricUnitConfigFile + ", unitConfigMap = " + unitConfigMap );
      // A null return makes getConvertedData skip the config scaling.
      return null;
    }
  }
  
  /**
   * Finds graph data value by applying the data patterns, otherwise parses graph data itself.
   * @return matched or parsed value, defaultValue if parsing fails
   */
  public static double getDataFromPattern(List<DataPattern> patternList, String graphData, double defaultValue , CmonLog cmonLog) {
    if(cmonLog.debugLevel >= CmonLog.DEBUG)
      cmonLog.debugLog(className, "getDataFromPattern", "", "", "Method called.");
    
    Double parsedValue = Double.NaN;
    
    try {
      // Patterns are tried in list order, and the first one that matches decides the value.
      for (DataPattern pattern : patternList) {
        if(cmonLog.debugLevel >= CmonLog.DEBUG)
          cmonLog.debugLog(className, "getDataFromPattern", "", "", "Data pattern object = " + pattern);

        if(pattern.getUseAsRegex()) {
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getDataFromPattern", "", "","Pattern is applied using regular expression.");
          
          Matcher matcher = Pattern.compile(pattern.getPValue(), Pattern.CASE_INSENSITIVE).matcher(graphData);
          int pickIndex = pattern.getPickIndex();
          
          // With pickIndex n, the n-th match itself is parsed, e.g. pickIndex 2 with "\d+" on "a
          // 10 b 20" returns 20.
          if(pickIndex > 0) { //pick the value of the pickIndex-th match
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pick index value for pattern is = " + pickIndex);

            while (matcher.find()) {
              pickIndex--;
              
              if(pickIndex == 0)
                return Double.parseDouble(matcher.group());
            }
          }
          
          // After the pickIndex loop the matcher is exhausted. With fewer than pickIndex matches
          // this find fails and the next pattern is tried, so updatedValue is returned only when
          // pickIndex is 0 or less.
          if(matcher.find()) {
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pattern matched successfully.");
            
            return Double.valueOf(pattern.getUpdatedValue()); 
          }
          else{
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getDataFromPattern", "", "",
                  "Pattern not match going to check for next pattern.");
          }
        }
        else {
          //use pattern value to compare with graph data
          if(cmonLog.debugLevel >= CmonLog.DEBUG)
            cmonLog.debugLog(className, "getDataFromPattern", "", "", "Pattern is applied using string matching.");

          // A plain pattern must equal the whole graph data, ignoring case.
          if(pattern.getPValue().equalsIgnoreCase(graphData)){
            return Double.valueOf(pattern.getUpdatedValue());
          }
          else{
            if(cmonLog.debugLevel >= CmonLog.DEBUG)
              cmonLog.debugLog(className, "getDataFromPattern", "", "",
                  "Pattern not match going to check for next pattern.");
          }
        }
      }
      
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getDataFromPattern", "", "",
            "Going to parse graph data val as no pattern matched.");
      
      if(graphData != null)
        parsedValue = Double.parseDouble(graphData);
      else
        parsedValue = Double.NaN;
      
    }catch (NumberFormatException e) {
      if(cmonLog.debugLevel >= CmonLog.DEBUG)
        cmonLog.debugLog(className, "getDataFromPattern", "", "", "Going to set default value as graph value.");
      
     // A NumberFormatException from a picked match, an updatedValue or the graph data yields
     // defaultValue.
     return defaultValue;
    }catch (Exception e) {
      // Other failures, such as null graph data with a regex pattern, fall through and return NaN.
      cmonLog.stackTraceLog(className, "getDataFromPattern", "", "", "Exception = ", e);
    }
  
    return parsedValue;
  }
}
